package com.welrevel.model.event;

/**
 * Wallet event
 */
public class WalletEvent extends Event {

    private int mCoins;
    private String mDescription;

    /**
     * A negative amount is a subtraction and a positive one an addition; zero is neither.
     */
    public WalletEvent(int coins, String description) {
        this.mCoins = coins;
        this.mDescription = description;
    }

    /**
     * Returns true if there was an addition
     * @return boolean
     */
    public boolean isAddition(){
        return mCoins > 0;
    }

    /**
     * Returns true if there was a subtraction.
     *
     * @return boolean
     */
    public boolean isSubtraction(){
        return mCoins < 0;
    }

    /**
     * Returns the number of coins.
     *
     * @return int
     */
    public int getCoins(){
        return mCoins;
    }

    /**
     * Returns the number of coins (absolute value).
     *
     * @return int
     */
    public int getAbsCoins(){
        // Math.abs(Integer.MIN_VALUE) overflows and stays negative.
        return Math.abs(mCoins);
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
