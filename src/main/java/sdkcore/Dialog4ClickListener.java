/*
 * Handles clicks in dialog 4. It closes that dialog, then uses the clicked view's id to open the
 * next one: dialog 5, or one chosen from the payment's texts and status.
 */
package sdkcore;

import android.text.TextUtils;
import android.view.View;

/**
 * User interface OnClickListener.
 */
final class Dialog4ClickListener
    implements View.OnClickListener {

    private MpActivity activity;

    Dialog4ClickListener(MpActivity mpActivity) {
        activity = mpActivity;
    }

    @Override
    public final void onClick(View src) {
        int id = src.getId();

        activity.dismissDialog(4);
        // Ids other than 4 and 6 only close the dialog.
        switch (id) {
            case 4: {
                // Here text is checked before operator and status; Dialog5ClickListener checks
                // them the other way round. So when both hold, this shows 7 and that one shows 1.
                if (!TextUtils.isEmpty(activity.payment.getPrimaryText())
                    || !TextUtils.isEmpty(activity.payment.getSecondaryText())) {
                    activity.showDialog(7);
                } else if ((activity.operator != null) && (activity.payment.getStatus() == 4)) {
                    activity.showDialog(1);
                } else {
                    activity.showDialog(3);
                    activity.proceed();
                }
            }
            break;
            case 6: {
                activity.showDialog(5);
            }
            break;
        }
    }
}
