// Stand-in for the GameAnalytics SDK: logs initialisation and sessions, sends nothing.
package com.gameanalytics.android;

import android.content.Context;
import android.util.Log;

public class GameAnalytics {
    private static final String TAG = "GameAnalytics";

    /**
     * Ignores secretKey, which the real SDK uses to authenticate.
     */
    public static void initialise(Context context, String gameKey, String secretKey) {
        Log.d(TAG, "initialise " + context + " game key " + gameKey);
    }

    public static void startSession(Context context) {
        Log.d(TAG, "startSession " + context);
    }

    public static void stopSession() {
        Log.d(TAG, "stopSession");
    }
}
