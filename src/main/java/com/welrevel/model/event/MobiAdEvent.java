package com.welrevel.model.event;

/**
 * Mobi ad points changing event
 */
public class MobiAdEvent extends Event{

    private int mPoints;
    private String mDescription;


    /**
     * The sign of the points gives the direction.
     */
    public MobiAdEvent(int points, String description){
        this.mPoints = points;
        this.mDescription = description;
    }

    /**
     * Returns true if there was an addition
     * @return boolean
     */
    public boolean isAddition(){
        // Zero points make both isAddition and isSubtraction false.
        return mPoints > 0;
    }

    /**
     * Returns true if there was a subtraction.
     *
     * @return boolean
     */
    public boolean isSubtraction(){
        return mPoints < 0;
    }

    /**
     * Returns the number of points.
     *
     * @return int
     */
    public int getPoints(){
        return mPoints;
    }

    /**
     * Returns the number of points (absolute value).
     *
     * @return int
     */
    public int getAbsPoints(){
        // Math.abs(Integer.MIN_VALUE) overflows and stays negative.
        return Math.abs(mPoints);
    }

    /**
     * Returns the description.
     *
     * @return String
     */
    public String getDescription(){
        return mDescription;
    }
}
