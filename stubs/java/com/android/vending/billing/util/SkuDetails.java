// Stand-in for a billing product's details: only its display price.
package com.android.vending.billing.util;

public class SkuDetails {
    private String mPrice;

    SkuDetails(String price) {
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }
}
