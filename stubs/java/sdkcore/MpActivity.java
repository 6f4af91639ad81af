// Stand-in for the payment SDK's payment activity. It never pays: proceed() answers unpaid.
package sdkcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import mp.lib.DeviceInfo;
import mp.lib.OperatorInfo;

/**
 * Activity that shows the payment dialogs. It shows dialog 4 when it starts.
 */
public class MpActivity extends Activity {

    /**
     * Intent extras holding the payment texts (Strings) and status (int, default 0).
     */
    public static final String EXTRA_PRIMARY_TEXT = "primary_text";
    public static final String EXTRA_SECONDARY_TEXT = "secondary_text";
    public static final String EXTRA_STATUS = "status";

    // Payment texts and status, read by the dialog listeners.
    PaymentInfo payment;

    // SIM operator, or null when its code is unknown.
    OperatorInfo operator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Statistics.startSession(this);

        Intent intent = getIntent();
        payment = new PaymentInfo(intent.getStringExtra(EXTRA_PRIMARY_TEXT),
            intent.getStringExtra(EXTRA_SECONDARY_TEXT), intent.getIntExtra(EXTRA_STATUS, 0));

        operator = DeviceInfo.getOperatorInfo(this);
        if (operator.getMcc() == null) {
            operator = null;
        }

        showDialog(4);
    }

    @Override
    protected void onDestroy() {
        Statistics.endSession(this);
        super.onDestroy();
    }

    /**
     * Where a payment would be sent. As a billing stand-in it never pays and answers unpaid.
     */
    void proceed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1: {
                dialog = new AlertDialog.Builder(this)
                    .setMessage("Payment is not available with this operator (status " + payment.getStatus() + ").")
                    .create();
            }
            break;
            case 3: {
                dialog = new AlertDialog.Builder(this)
                    .setMessage("Processing, please wait...")
                    .create();
            }
            break;
            case 4: {
                dialog = new AlertDialog.Builder(this)
                    .setView(buttons(4, "Pay", 6, "Other options", new Dialog4ClickListener(this)))
                    .create();
            }
            break;
            case 5: {
                dialog = new AlertDialog.Builder(this)
                    .setView(buttons(4, "Pay", 5, "Back", new Dialog5ClickListener(this)))
                    .create();
            }
            break;
            case 7: {
                String text = "";
                if (!TextUtils.isEmpty(payment.getPrimaryText())) {
                    text = payment.getPrimaryText();
                }
                if (!TextUtils.isEmpty(payment.getSecondaryText())) {
                    text = text.isEmpty() ? payment.getSecondaryText() : text + "\n" + payment.getSecondaryText();
                }
                dialog = new AlertDialog.Builder(this)
                    .setMessage(text)
                    .create();
            }
            break;
            default:
                return super.onCreateDialog(id);
        }
        // Logs every showing of the dialog, also when showDialog reuses it (Robolectric calls
        // onPrepareDialog only when a dialog is first made).
        dialog.setOnShowListener(shown -> Statistics.logEvent("dialog_" + id));
        return dialog;
    }

    /**
     * Makes a layout with two buttons sharing one listener.
     */
    private LinearLayout buttons(int firstId, String firstText, int secondId, String secondText,
        View.OnClickListener listener) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        Button first = new Button(this);
        first.setId(firstId);
        first.setText(firstText);
        first.setOnClickListener(listener);
        layout.addView(first);

        Button second = new Button(this);
        second.setId(secondId);
        second.setText(secondText);
        second.setOnClickListener(listener);
        layout.addView(second);

        return layout;
    }
}
