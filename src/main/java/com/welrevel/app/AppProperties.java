package com.welrevel.app;

public class AppProperties {
    /**
     * Passed to IabHelper in MainActivity as the billing public key.
     */
    public static final String DEFINITELY_NOT_A_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * The app's server (game catalogue, games, user registration). It points at this machine,
     * where the server stand-in in stubs/server runs.
     */
    public static final String SERVER_URL = "http://localhost:8080/";
}
