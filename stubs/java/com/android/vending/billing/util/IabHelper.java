// Stand-in for the Play Store in-app billing helper: no store is reachable here, so every purchase
// answers unpaid unless a test has armed one with approveNextPurchase().
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class IabHelper {
    private static final String TAG = "IabHelper";

    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_ERROR = 6;

    /** Purchases armed by tests; each launchPurchaseFlow uses up one. */
    private static int sApprovedPurchases = 0;

    private boolean mDebugLog = false;
    private String mDebugTag = TAG;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** The key is neither kept nor checked: no store is reached here. */
    public IabHelper(Context context, String key) {
    }

    /** Test hook: the next launchPurchaseFlow succeeds. Each call arms one purchase. */
    public static void approveNextPurchase() {
        sApprovedPurchases++;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("Setup finished");
        listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        logDebug("Inventory queried; nothing has been bought");
        return new Inventory();
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        if (sApprovedPurchases > 0) {
            sApprovedPurchases--;
            logDebug("Purchase of " + sku + " approved by test");
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Success"), new Purchase(sku));
        } else {
            logDebug("Purchase of " + sku + " not paid");
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, "Purchase not paid"), null);
        }
    }

    /** No purchase flow of its own is ever pending, so no result is handled here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        logDebug("Consumed " + purchase);
        listener.onConsumeFinished(purchase, new IabResult(RESPONSE_OK, "Successful consume"));
    }

    /** Nothing runs asynchronously here, so there is nothing to end. */
    public void flagEndAsync() {
    }

    /** No billing service is bound here, so there is no connection to end. */
    public void dispose() {
        logDebug("Disposed");
    }

    private void logDebug(String message) {
        if (mDebugLog) {
            Log.d(mDebugTag, message);
        }
    }
}
