/*
 * Builds and holds a fixed set of four challenges and wires them to the event dispatcher. The
 * constructor only stores the collaborators. The list is created in init, so getChallenges returns
 * null and getVisibleChallenges throws until init has run. All challenges share the Wallet,
 * preferences and Resources passed in here.
 */
package com.welrevel.model.challenge;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.welrevel.model.GameList;
import com.welrevel.model.Wallet;
import com.welrevel.model.event.EventDispatcher;

import java.util.ArrayList;

public class ChallengeBoard {

    private Wallet mWallet;
    private EventDispatcher mDispatcher;
    private SharedPreferences mPrefs;
    private Resources mResources;
    private GameList mGameList;
    private ArrayList<Challenge> mChallenges;

    public ChallengeBoard(Wallet wallet, EventDispatcher dispatcher, SharedPreferences prefs, Resources resources, GameList gameList) {
        mWallet = wallet;
        mDispatcher = dispatcher;
        mPrefs = prefs;
        mResources = resources;
        mGameList = gameList;
    }

    /**
     * Each call creates fresh challenge objects and registers them with the dispatcher through
     * setupListeners.
     */
    public void init() {
        mChallenges = new ArrayList<Challenge>();
        mChallenges.add(new DailyChallenge(mWallet, mPrefs, mResources));
        mChallenges.add(new MonthlyChallenge(mWallet, mPrefs, mResources));
        mChallenges.add(new TimeChallenge(mWallet, mPrefs, mResources));
        mChallenges.add(new UnlockChallenge(mWallet, mPrefs, mResources, mGameList));
        setupListeners();
    }

    public ArrayList<Challenge> getChallenges() {
        return mChallenges;
    }

    /**
     * Builds a new list on each call, keeping board order and only the challenges whose isVisible
     * is true. Changing the returned list does not change the board.
     */
    public ArrayList<Challenge> getVisibleChallenges() {
        ArrayList<Challenge> visibleChallenges = new ArrayList<Challenge>();
        for(Challenge c: mChallenges) {
            if(c.isVisible()) {
                visibleChallenges.add(c);
            }
        }
        return visibleChallenges;
    }

    /**
     * Public, so it can be called again; each call asks every current challenge to register with
     * the stored dispatcher once more.
     */
    public void setupListeners() {
        for(Challenge c: mChallenges) {
            c.setupListeners(mDispatcher);
        }
    }


}
