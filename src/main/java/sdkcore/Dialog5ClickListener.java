/*
 * Handles clicks in dialog 5. It closes that dialog. For id 4 it picks dialog 1, 7 or 3 from
 * operator, status and payment texts; for id 5 it goes back to dialog 4.
 */
package sdkcore;

import android.text.TextUtils;
import android.view.View;

/**
 * User interface OnClickListener.
 */
final class Dialog5ClickListener
    implements View.OnClickListener {

    private MpActivity activity;

    Dialog5ClickListener(MpActivity mpActivity) {
        activity = mpActivity;
    }

    @Override
    public final void onClick(View src) {
        int id = src.getId();

        activity.dismissDialog(5);
        // Any other id just closes the dialog.
        switch (id) {
            case 4: {
                // The operator and status check runs first, so a payment with text still goes to
                // dialog 1 when the check passes.
                if ((activity.operator != null) && (activity.payment.getStatus() == 4)) {
                    activity.showDialog(1);
                } else if (!TextUtils.isEmpty(activity.payment.getPrimaryText())
                    || !TextUtils.isEmpty(activity.payment.getSecondaryText())) {
                    activity.showDialog(7);
                } else {
                    activity.showDialog(3);
                    activity.proceed();
                }
            }
            break;
            case 5: {
                activity.showDialog(4);
            }
            break;
        }
    }
}
