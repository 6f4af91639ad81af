// Stand-in for the payment SDK's device information helpers.
package mp.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Reads telephony, network and device details.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * Returns the SIM operator's codes. Never null; with no usable operator code, both codes are
     * null.
     */
    public static OperatorInfo getOperatorInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm.getSimOperator();
        if ((code != null) && (code.length() > 3)) {
            return new OperatorInfo(code.substring(0, 3), code.substring(3));
        }
        return new OperatorInfo(null, null);
    }

    /**
     * Returns the SIM operator name.
     */
    public static String getSimInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperatorName();
    }

    /**
     * Returns the phone number, or null when it is unknown or not permitted.
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.getLine1Number();
        } catch (SecurityException e) {
            // No READ_PHONE_STATE grant.
            return null;
        }
    }

    /**
     * Returns the user id, the device's ANDROID_ID.
     */
    public static String getUserId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the type name of the active network, or null with no active network.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return null;
        }
        return activeNetwork.getTypeName();
    }
}
