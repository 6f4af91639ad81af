/*
 * Home screen. It wires the coin counter, avatar, username and game pager to their listeners, sets
 * up in-app billing, AdColony video rewards and GameAnalytics, and observes the shared game list
 * so the pager refreshes. onCreate builds everything. onResume/onPause and onStart/onStop switch
 * the analytics, ad and wallet display on and off, and onDestroy undoes onCreate's registrations.
 * Coins come from billing through PaymentListener, from finished reward videos and from the random
 * bonuses drawn in onStart. In right-to-left locales the pager is mirrored, so its last page acts
 * as the first.
 */
package com.welrevel.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.welrevel.app.adapter.GameListPagerAdapter;
import com.welrevel.app.listener.AvatarThemer;
import com.welrevel.app.listener.GetCoinsClickListener;
import com.welrevel.app.listener.PaymentListener;
import com.welrevel.app.listener.UsernameSelector;
import com.welrevel.model.GameList;
import com.crashlytics.android.Crashlytics;
import com.facebook.AppEventsLogger;
import com.gameanalytics.android.GameAnalytics;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.util.Observable;
import java.util.Observer;
import java.util.Random;

public class MainActivity extends FragmentActivity implements Observer {
    private static final String TAG = "MainActivity";
    private Application mApp;
    private AvatarThemer mThemer;
    private ViewPager mPager;
    private IabHelper mBillingHelper;
    private PaymentListener mPaymentListener;
    private GameListPagerAdapter mPagerAdapter;
    private AdColonyV4VCListener mV4VCListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts first so failures later in onCreate are captured.
        Crashlytics.start(this);
        setContentView(R.layout.activity_main);
        mApp = (Application)getApplication();
        mBillingHelper = new IabHelper(mApp, AppProperties.DEFINITELY_NOT_A_KEY);

        // The same PaymentListener is the billing setup callback, the purchase handler behind Get
        // Coins and a receiver of activity results.
        mPaymentListener = new PaymentListener(this, mApp.getAppUser(), mBillingHelper,
                mApp.getWallet());
        mBillingHelper.startSetup(mPaymentListener);
        mBillingHelper.enableDebugLogging(true, TAG);

        // Listeners
        LayoutInflater inflater = getLayoutInflater();
        SharedPreferences preferences = mApp.getPreferences();

        // Avatar Theme
        mThemer = new AvatarThemer(this, inflater, preferences);
        mThemer.init((ImageView) findViewById(R.id.avatar), findViewById(R.id.root_view));

        // Get Coins 
        findViewById(R.id.get_coins).setOnClickListener(new GetCoinsClickListener(this,
                getLayoutInflater(), mApp.getChallengeBoard(), mApp.getWallet(), mPaymentListener));

        // User Avatar
        findViewById(R.id.avatar).setOnClickListener(mThemer);

        // Username
        UsernameSelector usernameSelector = new UsernameSelector(this, getLayoutInflater() ,
                mApp.getPreferences(), mApp.getWallet());
        usernameSelector.init((TextView) findViewById(R.id.username));
        findViewById(R.id.username).setOnClickListener(usernameSelector);

        // Game List
        GameList gameList = mApp.getGameList();
        mPager = (ViewPager)findViewById(R.id.pager);
        FragmentManager mgr = getSupportFragmentManager();
        LinearLayout paginator = (LinearLayout) findViewById(R.id.paginator);
        // The RTL flag lets the adapter mirror page order; the paginator is built before the
        // adapter is attached to the pager.
        mPagerAdapter = new GameListPagerAdapter(gameList, mgr, paginator,
                Application.isRTL());
        mPagerAdapter.buildPaginator();
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(mPagerAdapter);
        // In right-to-left mode the last index is the starting page; the count check avoids
        // setCurrentItem(-1) on an empty list.
        if (mPagerAdapter.getCount() > 0 && Application.isRTL())
            mPager.setCurrentItem(mPagerAdapter.getCount() - 1);
        // Started only after the pager and adapter exist, so an update notification finds them
        // ready.
        gameList.initialize(this);

        try {
            // Failures here are reported to Crashlytics and leave mV4VCListener null, which
            // onDestroy still passes to removeV4VCListener.
            AdColony.configure(this, "version:1.0.4,store:google", "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
            mV4VCListener = new AdColonyV4VCListener() {
                @Override
                public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
                    // Only successful rewards credit the wallet, with the amount AdColony reports.
                    if (reward.success()) {
                        mApp.getWallet().addCoins(reward.amount(), "Enjoy your reward for watching the video!");
                    }
                }
            };
            AdColony.addV4VCListener(mV4VCListener);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        GameAnalytics.initialise(mApp, "YOUR_GAMEANALYTICS_GAME_KEY", "YOUR_GAMEANALYTICS_SECRET_KEY");
        // onResume, which always follows onCreate, starts a session again.
        GameAnalytics.startSession(mApp);
        Log.d(TAG, "onCreate wallet balance is " + mApp.getWallet().getCoins());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the user if needed and fires OpenAppEvent on every return to this screen.
        mApp.onResume();

        try {
            Log.d(TAG, "onResume wallet balance is " + mApp.getWallet().getCoins());
            AppEventsLogger.activateApp(mApp);
            AdColony.resume(this);
            GameAnalytics.startSession(mApp);
        } catch(Exception e) {
            // Exceptions from the logging, ad and analytics calls are logged so resuming carries
            // on.
            Log.e(TAG, "Chartboost error", e);
        }
    }

    @Override 
    public void onPause() {
        super.onPause();
        try {
            AppEventsLogger.deactivateApp(mApp);
            AdColony.pause();
            GameAnalytics.stopSession();
        } catch(Exception e) {
            Log.e(TAG, "Chartboost error", e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            Log.d(TAG, "onStart wallet balance is " + mApp.getWallet().getCoins());
            // Posting defers the work until the view's queue runs it, after onStart has returned.
            findViewById(R.id.coins).post(new Runnable() {
                @Override
                public void run() {
                    mApp.getWalletListener().setVisible((TextView) findViewById(R.id.coins),
                        getLayoutInflater());
            
                    // At most one bonus per start: randInt(0, 1000) spans 1001 values, so 1000
                    // coins come with odds 1 in 1001; failing that, 50000 with odds 1 in 1000000;
                    // failing that, 5000000 with odds 1 in 1000000000.
                    if (randInt(0, 1000) == 1)
                        mApp.getWallet().addCoins(1000, "Random act of kindness!");
                    else if (randInt(1, 1000000) == 1337)
                        mApp.getWallet().addCoins(50000, "You just won a one in a MILLION secret jackpot!");
                    else if (randInt(1, 1000000000) == 1337)
                        mApp.getWallet().addCoins(5000000, "WOW!! You won a 1 in a BILLION lottery! WHAT!?!? WOW!!!");
                }
            });
        } catch(Exception e) {
            Log.e(TAG, "Chartboost error", e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // Pairs with setVisible in onStart, so the wallet display is only active while this
            // screen is visible.
            mApp.getWalletListener().setNotVisible();
        } catch(Exception e) {
            Log.e(TAG, "Chartboost error", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each onCreate adds its own list observer, reward listener and billing connection; they
        // end with it.
        mApp.getGameList().deleteObserver(this);
        AdColony.removeV4VCListener(mV4VCListener);
        mBillingHelper.dispose();
    }

    @Override
    public void onBackPressed() {
        // Back exits only on the first logical page (index 0 normally, the last index in RTL);
        // otherwise it moves one page toward it, e.g. page 2 to 1 normally, or with 5 pages from 2
        // to 3 in RTL.
        if (mPager == null) {
            super.onBackPressed();
        } else if ((Application.isRTL() && mPager.getCurrentItem() == mPagerAdapter.getCount() - 1)
                    || (!Application.isRTL() && mPager.getCurrentItem() == 0)) {
            super.onBackPressed();
        } else {
            if (Application.isRTL())
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            else
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both payment handlers get to look at the result.
        mBillingHelper.handleActivityResult(requestCode, resultCode, data);
        mPaymentListener.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void update(Observable o, Object arg) {
        Log.d(TAG, "Observer notified");

        // Refresh the pager; in RTL mode jump to the last page, which is the first one shown.
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();

            if (Application.isRTL() && mPager != null) {
                mPager.setCurrentItem(mPagerAdapter.getCount() - 1);
            }
        }
    }

    public static int randInt(int min, int max) {
        Random rand = new Random();
        // Returns a value from min to max inclusive: randInt(1, 1000000) is nextInt(1000000) + 1,
        // giving 1 to 1000000. It needs min <= max, and a span wider than Integer.MAX_VALUE wraps
        // to a non-positive bound, which makes nextInt throw.
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }
}
