// Stand-in for a billing purchase: only the SKU that was bought.
package com.android.vending.billing.util;

public class Purchase {
    private String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase " + mSku;
    }
}
