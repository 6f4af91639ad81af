/*
 * Adds up total play time in seconds across sessions and pays a rising reward each time the total
 * passes the next of six thresholds. A GamePlayEvent stores the session start in memory. Any other
 * event it receives, registered here as GamePauseEvent, adds the elapsed seconds to the total in
 * preferences and checks the current level. The stored level picks both the threshold and the
 * reward amount, so grantReward must run before the level is raised.
 */
package com.welrevel.model.challenge;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.welrevel.app.R;
import com.welrevel.model.Wallet;
import com.welrevel.model.event.Event;
import com.welrevel.model.event.EventDispatcher;
import com.welrevel.model.event.GamePauseEvent;
import com.welrevel.model.event.GamePlayEvent;

public class TimeChallenge extends Challenge {

    private static final String TAG = "TimeChallenge";

    private static final String PROP_LEVEL = "challenge_time_level";
    private static final String PROP_PLAYTIME = "challenge_time_playtime";

    /**
     * Thresholds in seconds of total play time: 300, 1800, 3600, 14400, 28800 and 86400.
     */
    private static final long LEVEL1 = 5 * 60;
    private static final long LEVEL2 = 30 * 60;
    private static final long LEVEL3 = 60 * 60;
    private static final long LEVEL4 = 4 * 60 * 60;
    private static final long LEVEL5 = 8 * 60 * 60;
    private static final long LEVEL6 = 24 * 60 * 60;

    /**
     * Each amount pays for passing the threshold with the same number; getRewardAmount picks the
     * amount by the stored level.
     */
    private static final int LEVEL1_REWARD = 2000;
    private static final int LEVEL2_REWARD = 3000;
    private static final int LEVEL3_REWARD = 4000;
    private static final int LEVEL4_REWARD = 5000;
    private static final int LEVEL5_REWARD = 10000;
    private static final int LEVEL6_REWARD = 20000;


    /**
     * Start of the current session in epoch seconds, or 0 when no session is running. It is not
     * stored in preferences, so a new instance starts with no session running.
     */
    private long mStartCounter = 0;

    public TimeChallenge(Wallet wallet, SharedPreferences prefs, Resources resources) {
        super(wallet, prefs, resources);
    }

    @Override
    public void setupListeners(EventDispatcher dispatcher) {
        dispatcher.addListener(this, GamePlayEvent.class);
        dispatcher.addListener(this, GamePauseEvent.class);
    }

    @Override
    public void trigger(Event event) {

        Log.d(TAG, "Listened to event " + event.getClass().toString());
        if(event instanceof GamePlayEvent) {
            // A second play event without a pause in between overwrites the start, and the earlier
            // seconds are lost.
            mStartCounter = System.currentTimeMillis() / 1000L;
        } else {
            long nowCounter = System.currentTimeMillis() / 1000L;
            // Elapsed seconds of this session. For example, play at 1000 and pause at 1420 add
            // 420. A pause with no session running adds nothing.
            long time = (mStartCounter > 0) ? nowCounter - mStartCounter : 0;
            long playTime = getPlayTime();

            playTime += time;

            // The total is saved before the levels are checked, so the time counts even when no
            // level is reached.
            getPreferences().edit().putLong(PROP_PLAYTIME, playTime).commit();
            Log.d(TAG, "Counter = " + mStartCounter + ", time = " + time + ", playTime = " + playTime);
            // Cleared so that a repeated pause does not count the same session twice.
            mStartCounter = 0;

            // Check for next level
            if(getLevel() == 1 && playTime > LEVEL1) {
                // At most one level is paid per pause, because the chain stops at the first match.
                // Example: at level 1, a first session of 2000 seconds passes both 300 and 1800,
                // but only level 1's 2000 coins are paid and the level moves to 2. Level 2 is paid
                // on the next pause, because the total is already above 1800.
                grantReward();
                getPreferences().edit().putInt(PROP_LEVEL, 2).commit();
            } else if(getLevel() == 2 && playTime > LEVEL2) {
                grantReward();
                getPreferences().edit().putInt(PROP_LEVEL, 3).commit();
            } else if(getLevel() == 3 && playTime > LEVEL3) {
                grantReward();
                getPreferences().edit().putInt(PROP_LEVEL, 4).commit();
            } else if(getLevel() == 4 && playTime > LEVEL4) {
                grantReward();
                getPreferences().edit().putInt(PROP_LEVEL, 5).commit();
            } else if(getLevel() == 5 && playTime > LEVEL5) {
                grantReward();
                getPreferences().edit().putInt(PROP_LEVEL, 6).commit();
            } else if(getLevel() == 6 && playTime > LEVEL6) {
                grantReward();
                getPreferences().edit().putInt(PROP_LEVEL, 7).commit();
            }


        }
    }

    private long getPlayTime() {
        return getPreferences().getLong(PROP_PLAYTIME, 0L);
    }

    private int getLevel() {
        // Returns 1 when nothing is stored; 7 means all six thresholds have been passed.
        return getPreferences().getInt(PROP_LEVEL, 1);
    }

    @Override
    public boolean isNew() {
        return false;
    }

    @Override
    public boolean isRecentlyAchieved() {
        // True once the first threshold has been passed.
        return getLevel() > 1;
    }

    @Override
    public int grantReward() {
        getWallet().addCoins(getRewardAmount(), getResources().getString(R.string.for_playing_like_crazy));
        return getRewardAmount();
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getRewardAmount() {
        // Level 7 falls to the default and reports the top amount, although trigger pays nothing
        // more at level 7.
        switch(getLevel()) {
            case 1:
                return LEVEL1_REWARD;
            case 2:
                return LEVEL2_REWARD;
            case 3:
                return LEVEL3_REWARD;
            case 4:
                return LEVEL4_REWARD;
            case 5:
                return LEVEL5_REWARD;
            case 6:
            default:
                return LEVEL6_REWARD;
        }
    }

    @Override
    public String getName() {
        return getResources().getString(R.string.game_plays_challenge);
    }

    @Override
    public String getDescription() {
        return getResources().getString(R.string.play_time_rewarded);
    }

    public int getProgress() {
        Log.d(TAG, "Play time = " + getPlayTime());
        double progress;
        // Compares the total play time, not the time since the last level, with the current
        // level's threshold. Example: level 2 with 900 seconds gives 900/1800, which is 50. Level
        // 2 with 2000 seconds gives 111, so the result can exceed 100.
        switch(getLevel()) {
            case 1:
                progress = getPlayTime() / (double)LEVEL1;
                break;
            case 2:
                progress = getPlayTime() / (double)LEVEL2;
                break;
            case 3:
                progress = getPlayTime() / (double)LEVEL3;
                break;
            case 4:
                progress = getPlayTime() / (double)LEVEL4;
                break;
            case 5:
                progress = getPlayTime() / (double)LEVEL5;
                break;
            case 6:
                progress = getPlayTime() / (double)LEVEL6;
                break;
            default:
                // Level 7, past every threshold, shows as 100.
                progress = 1;
                break;
        }
        Log.d(TAG, "Progress = " + progress);
        progress *= 100;
        Log.d(TAG, "Percentage = " + progress);
        return (int)Math.round(progress);
    }

}
