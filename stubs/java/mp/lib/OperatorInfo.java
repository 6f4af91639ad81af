// Stand-in for the payment SDK's mobile operator codes.
package mp.lib;

/**
 * Mobile country code and mobile network code of the SIM operator. Both are null when unknown.
 */
public final class OperatorInfo {

    private String mcc;
    private String mnc;

    public OperatorInfo(String mcc, String mnc) {
        this.mcc = mcc;
        this.mnc = mnc;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }
}
