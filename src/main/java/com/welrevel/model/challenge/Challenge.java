/*
 * Defines the shared base for reward challenges. Each subclass registers with an EventDispatcher
 * through setupListeners, reacts to the events it receives in trigger, and pays coins into the
 * shared Wallet through grantReward. Progress state lives in SharedPreferences under keys that
 * each subclass chooses, and display text comes from Resources. The date helpers return yyyyMMdd
 * strings, so subclasses can compare calendar days by plain string equality.
 */
package com.welrevel.model.challenge;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.welrevel.model.Wallet;
import com.welrevel.model.event.Event;
import com.welrevel.model.event.EventDispatcher;
import com.welrevel.model.event.EventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class Challenge implements EventListener {

    protected Wallet mWallet;
    protected SharedPreferences mPrefs;
    protected Resources mResources;

    public Challenge(Wallet wallet, SharedPreferences prefs, Resources resources) {
        mWallet = wallet;
        mPrefs = prefs;
        mResources = resources;
    }

    public abstract boolean isNew();
    public abstract boolean isRecentlyAchieved();
    public abstract int grantReward();
    public abstract boolean isVisible();
    public abstract void setupListeners(EventDispatcher dispatcher);
    public abstract int getRewardAmount();
    public abstract String getName();
    public abstract String getDescription();
    /**
     * Returns 0 for challenges that track no progress; the shown subclasses override this with a
     * whole-number percentage.
     */
    public int getProgress() {
        return 0;
    }

    @Override
    public abstract void trigger(Event event);

    protected Wallet getWallet() {
        return mWallet;
    }

    protected SharedPreferences getPreferences() {
        return mPrefs;
    }

    protected Resources getResources() {
        return mResources;
    }

    /**
     * Uses the device's default time zone, so a new day starts at local midnight.
     */
    protected String getToday() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    protected String getYesterday() {
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls the month and year back as needed, so on the first of a month this
        // gives the last day of the month before.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return df.format(cal.getTime());
    }
}
