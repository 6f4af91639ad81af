/*
 * Holds one catalogue entry built from a server JSON object, with getters only. Each field is set
 * once in the constructor, and nothing changes it afterwards.
 */
package com.welrevel.model;

import org.json.JSONObject;

/**
 * One game of the server's catalogue, read from its JSON object. Keys the server leaves out read
 * as null (orientation, cinema) or 0 (price).
 */
public class Game {

    private String mId;
    private String mName;
    private String mDescription;
    private int mPrice;
    private String mThumbnail;
    private String mUrl;
    private String mOrientation;
    private String mCinema;

    public Game(JSONObject json) {
        mId = json.optString("id", null);
        mName = json.optString("name", null);
        mDescription = json.optString("description", null);
        // A missing price reads as 0, so the entry counts as free; any balance of 0 or more can
        // afford it.
        mPrice = json.optInt("price", 0);
        mThumbnail = json.optString("thumbnail", null);
        mUrl = json.optString("url", null);
        mOrientation = json.optString("orientation", null);
        mCinema = json.optString("cinema", null);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getPrice() {
        return mPrice;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getOrientation() {
        return mOrientation;
    }

    public String getCinema() {
        return mCinema;
    }

    @Override
    public String toString() {
        // Used in log and assertion messages: id "g1" with name "Blocks" prints "g1/Blocks", and a
        // missing field prints "null".
        return mId + "/" + mName;
    }
}
