// Stand-in for an AdColony rewarded-video outcome: whether it succeeded and how many coins.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
    private boolean mSuccess;
    private int mAmount;

    AdColonyV4VCReward(boolean success, int amount) {
        mSuccess = success;
        mAmount = amount;
    }

    public boolean success() {
        return mSuccess;
    }

    public int amount() {
        return mAmount;
    }
}
