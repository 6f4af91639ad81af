/*
 * Registers the device once with the server and remembers the id the server returns. register
 * sends a form POST built from device and SIM details. Only a readable answer stores the id; a
 * failed or unreadable answer leaves isRegistered false, so a caller can call register again
 * later.
 */
package com.welrevel.model;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welrevel.app.AppProperties;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's registration with the server. The id the server answers is kept in the shared
 * preferences; until there is one, the user counts as not registered.
 */
public class User {

    private static final String TAG = "User";
    private static final String PROP_USER_ID = "user_id";

    private RequestQueue mQueue;
    private ContentResolver mResolver;
    private SharedPreferences mPrefs;
    private TelephonyManager mTelephony;

    public User(RequestQueue queue, ContentResolver resolver, SharedPreferences prefs,
                TelephonyManager telephony) {
        mQueue = queue;
        mResolver = resolver;
        mPrefs = prefs;
        mTelephony = telephony;
    }

    public boolean isRegistered() {
        // Any stored id counts as registered, whatever its value; only a missing key returns
        // false.
        return mPrefs.getString(PROP_USER_ID, null) != null;
    }

    /**
     * Posts the device's ANDROID_ID and its SIM operator, country and network operator name.
     */
    public void register() {
        // The map is final so the anonymous request below can hand it back from getParams.
        final Map<String, String> params = new HashMap<String, String>();
        putKnown(params, "device", Settings.Secure.getString(mResolver, Settings.Secure.ANDROID_ID));
        putKnown(params, "operator", mTelephony.getSimOperator());
        putKnown(params, "country", mTelephony.getSimCountryIso());
        putKnown(params, "network", mTelephony.getNetworkOperatorName());

        // A POST StringRequest form-encodes the map from getParams as the body.
        mQueue.add(new StringRequest(Request.Method.POST, AppProperties.SERVER_URL + "users",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // getString throws JSONException when "id" is missing, so an answer
                            // without it stores nothing.
                            String id = new JSONObject(response).getString("id");
                            // commit writes before returning, so isRegistered is true as soon as
                            // the answer is handled.
                            mPrefs.edit().putString(PROP_USER_ID, id).commit();
                            Log.d(TAG, "Registered as " + id);
                        } catch (JSONException e) {
                            Log.e(TAG, "Registration answer unreadable", e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Nothing is retried here; the user simply stays unregistered.
                        Log.e(TAG, "Registration failed", error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }

    /**
     * Leaves out what the device does not tell, so no null reaches the form encoding.
     */
    private static void putKnown(Map<String, String> params, String key, String value) {
        // A value the device cannot supply leaves its key out of the form entirely, rather than
        // sending it empty.
        if (value != null) {
            params.put(key, value);
        }
    }
}
