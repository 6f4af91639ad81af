/*
 * Pays a rising reward as the number of unlocked games passes five thresholds. It listens for
 * GameUnlockEvent. On each event it takes the unlock count from GameList, adds one, and compares
 * the result with the threshold of the level stored in preferences. On a match it pays the reward
 * and raises the level. The stored level selects both the threshold and the reward, and
 * getProgress shows the count against the current level's threshold.
 */
package com.welrevel.model.challenge;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.welrevel.app.R;
import com.welrevel.model.GameList;
import com.welrevel.model.Wallet;
import com.welrevel.model.event.Event;
import com.welrevel.model.event.EventDispatcher;
import com.welrevel.model.event.GameUnlockEvent;

public class UnlockChallenge extends Challenge {

    private static final String TAG = "UnlockChallenge";
    private static final String PROP_UNLOCKED = "challenge_unlock_games";
    private static final String PROP_LEVEL = "challenge_unlock_level";

    /**
     * Unlock count thresholds are 1, 3, 5, 10 and 20.
     */
    private static final int LEVEL1 = 1;
    private static final int LEVEL2 = 3;
    private static final int LEVEL3 = 5;
    private static final int LEVEL4 = 10;
    private static final int LEVEL5 = 20;

    /**
     * Each amount pays for the level with the same number; levels 1 and 2 pay the same amount.
     */
    private static final int LEVEL1_REWARD = 2000;
    private static final int LEVEL2_REWARD = 2000;
    private static final int LEVEL3_REWARD = 3000;
    private static final int LEVEL4_REWARD = 4000;
    private static final int LEVEL5_REWARD = 5000;

    /**
     * Source of the unlock count, held by this subclass and not by the base class.
     */
    private GameList mGameList;

    public UnlockChallenge(Wallet wallet, SharedPreferences prefs, Resources resources, GameList gameList) {
        super(wallet, prefs, resources);

        mGameList = gameList;
    }

    @Override
    public void setupListeners(EventDispatcher dispatcher) {
        dispatcher.addListener(this, GameUnlockEvent.class);
    }

    @Override
    public void trigger(Event event) {

        Log.d(TAG, "Listened to event " + event.getClass().toString());

        int unlocked = getUnlockedGames();

        // The incremented value is used only for this check and is not saved anywhere. Example: a
        // count of 0 from GameList gives 1, which meets the first threshold.
        unlocked++;

        // Check for next level
        if(getLevel() == 1 && unlocked >= LEVEL1) {
            // Only one level is paid per event. Example: at level 2 with 5 after the increment,
            // level 2 is paid and the level becomes 3. Level 3's threshold of 5 is checked only on
            // the next unlock. grantReward reads the level, so it runs before the level is raised.
            grantReward();
            getPreferences().edit().putInt(PROP_LEVEL, 2).commit();
        } else if(getLevel() == 2 && unlocked >= LEVEL2) {
            grantReward();
            getPreferences().edit().putInt(PROP_LEVEL, 3).commit();
        } else if(getLevel() == 3 && unlocked >= LEVEL3) {
            grantReward();
            getPreferences().edit().putInt(PROP_LEVEL, 4).commit();
        } else if(getLevel() == 4 && unlocked >= LEVEL4) {
            grantReward();
            getPreferences().edit().putInt(PROP_LEVEL, 5).commit();
        } else if(getLevel() == 5 && unlocked >= LEVEL5) {
            grantReward();
            getPreferences().edit().putInt(PROP_LEVEL, 6).commit();
        }

    }

    private int getUnlockedGames() {
        return mGameList.getUnlockCount();
    }

    private int getLevel() {
        // Returns 1 when nothing is stored; 6 means all five thresholds have been passed.
        return getPreferences().getInt(PROP_LEVEL, 1);
    }


    @Override
    public boolean isNew() {
        return false;
    }

    @Override
    public boolean isRecentlyAchieved() {
        return getLevel() > 1;
    }

    @Override
    public int grantReward() {
        getWallet().addCoins(getRewardAmount(), getResources().getString(R.string.for_unlocking_game));
        return getRewardAmount();
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getRewardAmount() {
        // Level 6 falls to the default and reports the level 5 amount, although trigger pays
        // nothing at level 6.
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
            default:
                return LEVEL5_REWARD;
        }
    }

    @Override
    public String getName() {
        return getResources().getString(R.string.the_unlocker);
    }

    @Override
    public String getDescription() {
        return getResources().getString(R.string.unlock_games_rewarded);
    }

    public int getProgress() {
        double progress;
        // Uses the count without the +1 that trigger adds. Example: level 3 with 4 games unlocked
        // gives 4/5, which is 80.
        switch(getLevel()) {
            case 1:
                progress = getUnlockedGames() / (double)LEVEL1;
                break;
            case 2:
                progress = getUnlockedGames() / (double)LEVEL2;
                break;
            case 3:
                progress = getUnlockedGames() / (double)LEVEL3;
                break;
            case 4:
                progress = getUnlockedGames() / (double)LEVEL4;
                break;
            case 5:
                progress = getUnlockedGames() / (double)LEVEL5;
                break;
            default:
                // Level 6, past every threshold, shows as 100.
                progress = 1;
                break;
        }
        Log.d(TAG, "Progress is " + progress);
        progress *= 100;
        Log.d(TAG, "Percentage " + progress);
        return (int)Math.round(progress);
    }


}
