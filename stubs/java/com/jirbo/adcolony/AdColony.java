// Stand-in for the AdColony video ads SDK: no ad can be shown here; only a test's call to
// deliverReward() hands the registered listeners a successful reward.
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdColony {
    private static final String TAG = "AdColony";

    private static List<AdColonyV4VCListener> sListeners = new ArrayList<AdColonyV4VCListener>();

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        Log.d(TAG, "configure " + clientOptions + " app " + appId + " zones " + String.join(",", zoneIds));
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        sListeners.add(listener);
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener) {
        sListeners.remove(listener);
    }

    public static void resume(Activity activity) {
        Log.d(TAG, "resume " + activity);
    }

    public static void pause() {
        Log.d(TAG, "pause");
    }

    /** Test hook: hands every registered listener a successful reward of the given amount. */
    public static void deliverReward(int amount) {
        notifyListeners(new AdColonyV4VCReward(true, amount));
    }

    static void notifyListeners(AdColonyV4VCReward reward) {
        for (AdColonyV4VCListener listener : sListeners) {
            listener.onAdColonyV4VCReward(reward);
        }
    }
}
