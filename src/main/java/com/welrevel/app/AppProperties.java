package com.welrevel.app;

public class AppProperties {
    /**
     * Passed to IabHelper in MainActivity as the billing public key.
     */
    public static final String DEFINITELY_NOT_A_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
