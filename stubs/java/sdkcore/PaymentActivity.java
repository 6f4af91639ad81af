// Stand-in for the payment SDK's activity base class that app activities extend.
package sdkcore;

import android.app.Activity;

/**
 * Activity base class for activities that can start payments.
 */
public class PaymentActivity extends Activity {
}
