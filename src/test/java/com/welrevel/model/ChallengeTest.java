/*
 * Checks the coins the challenge board pays into the wallet for dispatched events: a daily open, a
 * 30-day opening streak, play-time tiers and game-unlock tiers. Each test seeds saved board state
 * by writing preference keys directly, fires events, then reads the balance and a challenge's
 * progress percentage. Robolectric gives each test a fresh application, so every balance starts at
 * zero.
 */
package com.welrevel.model;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.welrevel.app.Application;
import com.welrevel.model.challenge.Challenge;
import com.welrevel.model.event.GamePauseEvent;
import com.welrevel.model.event.GamePlayEvent;
import com.welrevel.model.event.OpenAppEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The challenge board's rules, on the app's own wallet, dispatcher and preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

    private final Application mApp = (Application) RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = mApp.getPreferences();

    private static String daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -days);
        // Gives the yyyyMMdd form of a local date, the form the tests store under the board's day
        // keys, so daysAgo(1) is yesterday.
        return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
    }

    private Challenge challenge(int index) {
        // As the tests below use them, index 1 is the monthly streak, 2 play time and 3 unlocks.
        return mApp.getChallengeBoard().getChallenges().get(index);
    }

    @Test
    public void dailyOpenPaysOncePerDay() {
        mApp.trigger(new OpenAppEvent());
        mApp.trigger(new OpenAppEvent());
        assertEquals(2000, mApp.getWallet().getCoins());

        // Marking yesterday as the last daily win makes today's open pay again: 2000 + 2000 =
        // 4000.
        mPrefs.edit().putString("challenge_daily_won", daysAgo(1)).commit();
        mApp.trigger(new OpenAppEvent());
        assertEquals(4000, mApp.getWallet().getCoins());
    }

    @Test
    public void monthlyStreakPaysOnTheThirtiethDayAndRestartsAfterAGap() {
        // Today is already won, so only the streak pays; a last day of yesterday with 29 days
        // makes this open day 30.
        mPrefs.edit().putString("challenge_daily_won", daysAgo(0))
                .putString("challenge_monthly_last_day", daysAgo(1))
                .putInt("challenge_monthly_days", 29).commit();
        mApp.trigger(new OpenAppEvent());
        assertEquals(10000, mApp.getWallet().getCoins());
        assertEquals(100, challenge(1).getProgress());

        // A last day two days back breaks the streak, so it restarts at 1, which is 3 percent of
        // 30 days, and pays nothing.
        mPrefs.edit().putString("challenge_monthly_last_day", daysAgo(2)).commit();
        mApp.trigger(new OpenAppEvent());
        assertEquals(1, mPrefs.getInt("challenge_monthly_days", 0));
        assertEquals(3, challenge(1).getProgress());
        assertEquals(10000, mApp.getWallet().getCoins());
    }

    @Test
    public void playTimePaysEachTierOnceItIsPassed() throws Exception {
        mPrefs.edit().putLong("challenge_time_playtime", 299).commit();
        mApp.trigger(new GamePlayEvent(null));
        // The stored 299 sits just short of a tier; the two seconds between play and pause carry
        // it past.
        Thread.sleep(2100);
        mApp.trigger(new GamePauseEvent(null));
        assertEquals(2000, mApp.getWallet().getCoins());
        // A second pause, with no play since, adds no time.
        mApp.trigger(new GamePauseEvent(null));
        assertEquals(2000, mApp.getWallet().getCoins());
        // The next tier's reward, against its 30 minutes.
        assertEquals(3000, challenge(2).getRewardAmount());
        // 17 percent is about 301 of the 1800 seconds in 30 minutes.
        assertEquals(17, challenge(2).getProgress());
    }

    @Test
    public void unlockTiersPayAtTheFirstAndThirdGame() throws Exception {
        GameList games = mApp.getGameList();
        for (int i = 1; i <= 3; i++) {
            games.unlock(new Game(new JSONObject().put("id", "game" + i)));
        }
        assertEquals(3, games.getUnlockCount());
        // Only the first and third unlocks pay, 4000 in all.
        assertEquals(4000, mApp.getWallet().getCoins());
        assertEquals(60, challenge(3).getProgress());
    }
}
