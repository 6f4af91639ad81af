// Stand-in for the payment SDK's payment details held by MpActivity.
package sdkcore;

/**
 * Texts and status of the payment shown by MpActivity.
 */
final class PaymentInfo {

    private String primaryText;
    private String secondaryText;
    private int status;

    PaymentInfo(String primaryText, String secondaryText, int status) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.status = status;
    }

    String getPrimaryText() {
        return primaryText;
    }

    String getSecondaryText() {
        return secondaryText;
    }

    int getStatus() {
        return status;
    }
}
