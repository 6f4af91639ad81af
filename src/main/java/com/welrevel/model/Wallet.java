package com.welrevel.model;

import android.content.SharedPreferences;
import android.util.Log;

import com.welrevel.model.event.EventDispatcher;
import com.welrevel.model.event.WalletEvent;

/**
 * The player's coin balance, kept in the shared preferences. Every change triggers a WalletEvent
 * with the signed amount: positive for an addition, negative for spending.
 */
public class Wallet {

    private static final String TAG = "Wallet";
    private static final String PROP_COINS = "wallet_coins";

    private EventDispatcher mDispatcher;
    private SharedPreferences mPrefs;
    private int mCoins = 0;

    public Wallet(EventDispatcher dispatcher, SharedPreferences prefs) {
        mDispatcher = dispatcher;
        mPrefs = prefs;
    }

    public void loadSavedState() {
        mCoins = mPrefs.getInt(PROP_COINS, 0);
    }

    public int getCoins() {
        return mCoins;
    }

    public boolean canAfford(int price) {
        return mCoins >= price;
    }

    public void addCoins(int coins, String description) {
        change(coins, description);
    }

    public void spendCoins(int coins, String description) {
        change(-coins, description);
    }

    /**
     * The balance is saved before the event goes out, so listeners read the new balance.
     */
    private void change(int coins, String description) {
        mCoins += coins;
        mPrefs.edit().putInt(PROP_COINS, mCoins).commit();
        Log.d(TAG, "Balance " + mCoins + " after " + coins + " (" + description + ")");
        mDispatcher.trigger(new WalletEvent(coins, description));
    }
}
