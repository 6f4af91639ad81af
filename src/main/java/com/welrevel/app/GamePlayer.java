/*
 * Full-screen activity that plays one game from the shared game list inside a Crosswalk XWalkView.
 * onCreate looks the game up by the "game" intent extra, picks the orientation and layout from the
 * game's fields, and loads its URL. The lifecycle methods then pass pause, resume, destroy,
 * activity results and new intents on to the view. They also fire GamePauseEvent and GamePlayEvent
 * through the application's dispatcher and stop and start a GameAnalytics session to match.
 */
package com.welrevel.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.welrevel.model.Game;
import com.welrevel.model.event.GamePauseEvent;
import com.welrevel.model.event.GamePlayEvent;
import com.gameanalytics.android.GameAnalytics;

import sdkcore.PaymentActivity;

import org.xwalk.core.XWalkView;

public class GamePlayer extends PaymentActivity {

    private String TAG = "GamePlayer";
    private XWalkView mXWalkView;
    private Game mGame;
    private Application mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (Application)getApplication();
        // An intent without extras throws here; when getGame returns null the check below closes
        // the activity.
        mGame = mApp.getGameList().getGame(getIntent().getExtras().getString("game"));

        // Calling finish inside onCreate makes Android skip onStart, onResume and onPause, so the
        // later callbacks never see a null game from this path.
        if (mGame == null) {
            finish();
            return;
        }

        // A missing orientation or "portrait" gives portrait; any other value gives landscape.
        if (mGame.getOrientation() == null || mGame.getOrientation().equals("portrait"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Window features must be requested before setContentView, which runs inside the try
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.d(TAG, "Loading game " + mGame.getUrl());
        int layout = R.layout.game_support;
        try {
            // Only the exact string "true" picks the cinema layout; a null cinema value throws
            // here and reaches the catch, which closes the activity.
            if(mGame.getCinema().equals("true"))
                layout = R.layout.game_cinema;
            setContentView(layout);
            mXWalkView = (XWalkView) findViewById(R.id.game);
            mXWalkView.load(mGame.getUrl(), null);
        } catch(Throwable e) {
            Log.e(TAG, e.getMessage(), e);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.quit_game)
                .setMessage(R.string.quit_game_text)
                .setPositiveButton(R.string.quit_game_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The blank page replaces the game's page so it stops running before the
                        // activity finishes.
                        mXWalkView.load("about:blank", null);
                        finish();
                    }

                })
                .setNegativeButton(R.string.quit_game_cancel, null)
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause fires GamePauseEvent and ends the analytics session; onResume fires the
        // matching GamePlayEvent and starts a new one, so the two alternate.
        mApp.getEventDispatcher().trigger(new GamePauseEvent(mGame));
        GameAnalytics.stopSession();
        // mXWalkView is null when the game view could not be set up
        if (mXWalkView != null) {
            // Timers are paused and the view hidden while in the background; onResume reverses
            // both.
            mXWalkView.pauseTimers();
            mXWalkView.onHide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mXWalkView != null) {
            mXWalkView.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the view; the superclass handler is not called here, and without a
        // view the result is dropped.
        if (mXWalkView != null) {
            mXWalkView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (mXWalkView != null) {
            mXWalkView.onNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mApp.getEventDispatcher().trigger(new GamePlayEvent(mGame));
        GameAnalytics.startSession(this);

        if (mXWalkView != null) {
            mXWalkView.resumeTimers();
            mXWalkView.onShow();
        }
    }
}
