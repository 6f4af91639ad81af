// Stand-in for the billing helper's result: a response code (0 is success) and a message.
package com.android.vending.billing.util;

public class IabResult {
    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult " + mResponse + ": " + mMessage;
    }
}
