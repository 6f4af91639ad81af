/*
 * Application-wide object that builds the shared services once when the process starts and hands
 * them to activities through its getters. One private preferences file, one Volley request queue
 * and one event dispatcher are created first and passed into the game list, game service, user,
 * wallet and challenge board. Activities send events through trigger. MainActivity.onResume calls
 * onResume here on each return to the home screen.
 */
package com.welrevel.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welrevel.app.listener.WalletListener;
import com.welrevel.model.GameList;
import com.welrevel.model.GameService;
import com.welrevel.model.User;
import com.welrevel.model.Wallet;
import com.welrevel.model.challenge.ChallengeBoard;
import com.welrevel.model.event.Event;
import com.welrevel.model.event.EventDispatcher;
import com.welrevel.model.event.OpenAppEvent;
import com.welrevel.model.event.WalletEvent;

import java.util.Locale;

public class Application extends android.app.Application {
    private RequestQueue mQueue;
    private GameList mGameList;
    private User mUser;
    private Wallet mWallet;
    private SharedPreferences mPreferences;
    private WalletListener mWalletListener;
    private ChallengeBoard mChallengeBoard;
    private EventDispatcher mDispatcher;
    private GameService mGameService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every component built below reads this one private preferences file, so it has to exist
        // before any of them.
        mPreferences = getSharedPreferences(getString(R.string.shared_preferences),
                Context.MODE_PRIVATE);
        mQueue = Volley.newRequestQueue(this);
        // Created before the game list, wallet and challenge board, which all take the dispatcher
        // in their constructors.
        mDispatcher = new EventDispatcher();
        mGameList = new GameList(mQueue, mPreferences, getResources(), mDispatcher);
        mGameService = new GameService(mQueue, mPreferences, mGameList, getResources());
        mUser = new User(mQueue, getContentResolver(), mPreferences,
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        mWallet = new Wallet(mDispatcher, mPreferences);
        // Saved state is loaded before the challenge board and the wallet listener are handed this
        // wallet.
        mWallet.loadSavedState();
        mChallengeBoard = new ChallengeBoard(mWallet, mDispatcher, mPreferences, getResources(),
                mGameList);
        mChallengeBoard.init();
        mWalletListener = new WalletListener(mWallet, getResources());
        // Registered last, so the listener receives only WalletEvent instances triggered after
        // this point.
        mDispatcher.addListener(mWalletListener, WalletEvent.class);
    }

    public SharedPreferences getPreferences() {
        return mPreferences;
    }

    public WalletListener getWalletListener() {
        return mWalletListener;
    }

    public Wallet getWallet() {
        return mWallet;
    }

    public EventDispatcher getEventDispatcher() {
        return mDispatcher;
    }

    public ChallengeBoard getChallengeBoard() {
        return mChallengeBoard;
    }

    /**
     * Events triggered before onCreate has built the dispatcher are dropped without error.
     */
    public void trigger(Event event) {
        if (mDispatcher != null) {
            mDispatcher.trigger(event);
        }
    }

    /**
     * Not an Android callback: MainActivity calls it on every resume, so registration is retried
     * until the user reports as registered, and every resume fires one OpenAppEvent.
     */
    public void onResume() {
        if (!mUser.isRegistered())
            mUser.register();

        if (mDispatcher != null)
            mDispatcher.trigger(new OpenAppEvent());
    }

    public User getAppUser() {
        return mUser;
    }

    public GameList getGameList() {
        return mGameList;
    }

    public RequestQueue getRequestQueue() {
        return mQueue;
    }

    public GameService getGameService() {
        return mGameService;
    }

    public static boolean isRTL() {
        return isRTL(Locale.getDefault());
    }

    public static boolean isRTL(Locale locale) {
        // Judges direction from the first character of the locale's display name, written in the
        // default display locale; for example a Hebrew default gives a name starting with a Hebrew
        // letter, so true, while an English one starts with a Latin letter, so false. An empty
        // display name makes charAt(0) throw.
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
        	directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }
}
