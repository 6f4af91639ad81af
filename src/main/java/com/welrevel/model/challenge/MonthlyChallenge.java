/*
 * Tracks a streak of consecutive days on which the app was opened and pays a reward when the
 * streak reaches DAYS_TO_WIN. It listens for OpenAppEvent. On each event, trigger reads the last
 * counted day and the streak length from preferences. It then either ignores a repeat on the same
 * day, starts a new streak at 1, or extends the streak by one. getProgress, isNew and
 * isRecentlyAchieved all derive from the same stored day count.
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

public class MonthlyChallenge extends Challenge {

    public static final int REWARD = 10000;
    public static final int DAYS_TO_WIN = 30;

    private static final String TAG = "MonthlyChallenge";

    private static final String PROP_DAYS = "challenge_monthly_days";
    private static final String PROP_LAST_DAY = "challenge_monthly_last_day";

    public MonthlyChallenge(Wallet wallet, SharedPreferences prefs, Resources resources) {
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
        String lastDay = getPreferences().getString(PROP_LAST_DAY, "none");

        // The checks run in this order. A second open on the same day changes nothing. A missing
        // date, or a gap of more than one day, starts over at 1. A streak that has already reached
        // 30 also starts over at 1. Only when yesterday was the last counted day and the streak is
        // below 30 does it grow.
        if(lastDay.equals(getToday())) {

            Log.d(TAG, "Ignoring event, because today was handled already");

        } else if(lastDay.equals("none")) {

            Log.d(TAG, "Resetting because date was not set yet");
            resetCounter(today);

        } else if(!lastDay.equals(getYesterday())) {

            Log.d(TAG, "Resetting because last open date was not yesterday");
            resetCounter(today);

        } else if(isRecentlyAchieved()) {

            // Example: after the winning day the stored count is 30, so an open on the next day
            // resets it to 1 instead of reaching 31. The reward is therefore paid once per streak.
            Log.d(TAG, "Resetting because challenge was won yesterday");
            resetCounter(today);

        } else {

            // Increase counter
            int days = getPreferences().getInt(PROP_DAYS, 0);
            // Example: if the last day was yesterday and 5 is stored, this gives 6, which is saved
            // together with today's date in one commit.
            days++;

            Log.d(TAG, "Open streak of " + days + " days");

            // Set last played date to today's
            getPreferences().edit()
                    .putString(PROP_LAST_DAY, today)
                    .putInt(PROP_DAYS, days).commit();

            // Did we win?
            if(days >= DAYS_TO_WIN) {
                // Paid on the open that brings the count to 30; the next consecutive open resets
                // the streak.
                Log.d(TAG, "Challenge won!");
                grantReward();
            }

        }
    }

    @Override
    public boolean isNew() {
        // True only on the first day of a streak, including the day after a win, because that day
        // resets the count to 1.
        return getPreferences().getInt(PROP_DAYS, 0) == 1;
    }

    @Override
    public boolean isRecentlyAchieved() {
        return getPreferences().getInt(PROP_DAYS, 0) >= DAYS_TO_WIN;
    }

    @Override
    public int grantReward() {
        getWallet().addCoins(getRewardAmount(), getResources().getString(R.string.for_monthly_loyalty));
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
        return getResources().getString(R.string.monthly_challenge);
    }

    @Override
    public String getDescription() {
        return getResources().getString(R.string.play_game_month_straight);
    }

    public int getProgress() {
        // Defaults to 1 here instead of 0, and a stored 0 is also raised to 1, so progress never
        // shows less than one day. Example: 15 days gives 15/30 = 0.5, which is 50; 1 day gives
        // 3.33, which rounds to 3.
        int days = getPreferences().getInt(PROP_DAYS, 1);
        if(days == 0) {
            days = 1;
        }

        double divider = (double)days / DAYS_TO_WIN;
        double percentage = divider * 100;
        int progress = (int)Math.round(percentage);

        Log.d(TAG, "Progress is " + progress + ", percentage is " + percentage + " , divider is " + divider);

        return progress;
    }

    private void resetCounter(String today) {
        // Starts a new streak that counts today as day 1.
        getPreferences().edit()
                .putString(PROP_LAST_DAY, today)
                .putInt(PROP_DAYS, 1)
                .commit();
    }


}
