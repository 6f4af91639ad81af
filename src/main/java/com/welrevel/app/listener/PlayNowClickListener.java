/*
 * Starts the GamePlayer activity for one game once the game service has fetched it. A click
 * registers this listener as an observer of the GameService and requests an async fetch. update
 * then unregisters the listener and dismisses the popup. It launches the player with the fetched
 * game's id, or shows a short toast when the data is not a Game.
 */
package com.welrevel.app.listener;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.welrevel.app.GamePlayer;
import com.welrevel.model.Game;
import com.welrevel.model.GameService;

import java.util.Observable;
import java.util.Observer;

public class PlayNowClickListener implements View.OnClickListener, Observer {

	private static final String TAG = "PlayNowClickListener";

	private Context mContext;
	private GameService mGameService;
	private Game mGame;
	private PopupWindow mPopupWindow;
	/**
	 * Set on the first launch so that one listener starts the player at most once, even after
	 * several clicks.
	 */
	private boolean mLaunched = false;

	public PlayNowClickListener(Context context, GameService gameService, Game game, PopupWindow popupWindow) {
		this.mContext = context;
		this.mGameService = gameService;
		this.mGame = game;
		this.mPopupWindow = popupWindow;
	}

	@Override
	public void onClick(View v) {

		Log.d(TAG, "Clicked play now for game " + mGame.getId() + "/" + mGame.getName());

		// Registered before the fetch starts so that a quick answer is not missed.
		mGameService.addObserver(this);
		mGameService.asyncFetchGame(mGame);
	}

	@Override
	public void update(Observable observable, Object data) {
		// One answer per click: the service keeps no hold on this listener after it.
		mGameService.deleteObserver(this);
		if (data != null) {
			Log.d(TAG, "PlayNow observer fired with data " + data.toString());
		}

		if (data instanceof Game && mContext != null) {

			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}

			if (!mLaunched) {
				mLaunched = true;

				Intent i = new Intent(mContext, GamePlayer.class);
				i.putExtra("game", ((Game) data).getId());
				mContext.startActivity(i);
			}
		} else if (mContext != null) {
			Toast.makeText(mContext, ":(", Toast.LENGTH_SHORT).show();
		}
	}
}
