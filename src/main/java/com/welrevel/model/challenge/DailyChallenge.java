/*
 * Pays a fixed coin reward at most once per calendar day when the app is opened. It listens only
 * for OpenAppEvent. On each event, trigger compares today's yyyyMMdd string with the last win date
 * kept in preferences. On a new day it records today's date and then pays the reward.
 */
package com.welrevel.model.challenge;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.welrevel.app.R;
import com.welrevel.model.Wallet;
import com.welrevel.model.event.Event;
import com.welrevel.model.event.EventDispatcher;
import com.welrevel.model.event.OpenAppEvent;

public class DailyChallenge extends Challenge {

    private static final String TAG = "DailyChallenge";
    private static final String PROP_DAILY = "challenge_daily_won";
    public static final int REWARD = 2000;

    public DailyChallenge(Wallet wallet, SharedPreferences prefs, Resources resources) {
        super(wallet, prefs, resources);
    }

    @Override
    public void setupListeners(EventDispatcher dispatcher) {
        dispatcher.addListener(this, OpenAppEvent.class);
    }

    @Override
    public void trigger(Event event) {
        Log.d(TAG, "Listened to event " + event.getClass().toString());

        String today = getToday();
        String lastWonDate = getPreferences().getString(PROP_DAILY, "none");

        // The "none" default covers the first run. Any stored date other than today, whether
        // earlier or later, counts as a new day and wins.
        if(lastWonDate.equals("none") || !lastWonDate.equals(today)) {
            Log.d(TAG, "Challenge won!");
            // commit writes synchronously, so an open event handled right after this one already
            // sees today's date and pays nothing.
            getPreferences().edit().putString(PROP_DAILY, today).commit();
            grantReward();
        } else {
            Log.d(TAG, "Challenge won earlier today");
        }
    }

    @Override
    public boolean isNew() {
        return false;
    }

    /**
     * Always true, and isNew is always false, so this challenge reports itself as achieved
     * whatever the stored date.
     */
    @Override
    public boolean isRecentlyAchieved() {
        return true;
    }

    @Override
    public int grantReward() {
        getWallet().addCoins(getRewardAmount(), getResources().getString(R.string.for_using_app));
        return getRewardAmount();
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getRewardAmount() {
        return REWARD;
    }

    @Override
    public String getName() {
        return getResources().getString(R.string.daily_challenge);
    }

    @Override
    public String getDescription() {
        return getResources().getString(R.string.just_open_app);
    }

    /**
     * Fixed at 100, so the challenge always shows as complete.
     */
    public int getProgress() {
        return 100;
    }

}
