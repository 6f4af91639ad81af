// Stand-in for the billing helper's checked exception (declared by queryInventory).
package com.android.vending.billing.util;

public class IabException extends Exception {
    public IabException(String message) {
        super(message);
    }
}
