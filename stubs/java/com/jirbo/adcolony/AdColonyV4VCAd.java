// Stand-in for an AdColony rewarded video: nothing can be shown here, so show() reports a reward
// that did not succeed.
package com.jirbo.adcolony;

import android.util.Log;

public class AdColonyV4VCAd {
    private static final String TAG = "AdColonyV4VCAd";

    public void show() {
        Log.d(TAG, "No ad available; reporting no reward");
        AdColony.notifyListeners(new AdColonyV4VCReward(false, 0));
    }
}
