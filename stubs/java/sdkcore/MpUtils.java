// Stand-in for the payment SDK's utility methods.
package sdkcore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

/**
 * Utility methods.
 */
public final class MpUtils {

    private MpUtils() {
    }

    /**
     * Returns true if the app's manifest declares a permission whose name ends in
     * PAYMENT_BROADCAST_PERMISSION.
     */
    public static boolean isPaymentBroadcastEnabled(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.permissions != null) {
                for (PermissionInfo permission : info.permissions) {
                    if ((permission.name != null) && permission.name.endsWith("PAYMENT_BROADCAST_PERMISSION")) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }
}
