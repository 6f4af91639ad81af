// Stand-in for the Facebook app events logger: logs activation and deactivation, sends nothing.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context) {
        Log.d(TAG, "activateApp " + context);
    }

    public static void deactivateApp(Context context) {
        Log.d(TAG, "deactivateApp " + context);
    }
}
