/*
 * Holds the custom permission name string for payment broadcasts.
 */
package com.welrevel.app;

public final class Manifest {
    public static final class permission {
        public static final String PAYMENT_BROADCAST_PERMISSION="com.welrevel.PAYMENT_BROADCAST_PERMISSION";
    }
}
