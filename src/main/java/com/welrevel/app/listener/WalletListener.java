/*
 * Mirrors the Wallet's coin balance into a TextView and pops up a notification for wallet events.
 * While no view is attached, whether before the first setVisible or after setNotVisible, trigger
 * queues addition events. setVisible then refreshes the balance and shows only the newest queued
 * event. Otherwise trigger updates the label and shows a centred popup: received coins plus the
 * event's description for additions, or a game-unlocked message for other events. The popup is
 * built once per visible period, since setNotVisible drops it.
 */
package com.welrevel.app.listener;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrevel.app.R;
import com.welrevel.model.Wallet;
import com.welrevel.model.event.Event;
import com.welrevel.model.event.EventListener;
import com.welrevel.model.event.WalletEvent;

import java.text.NumberFormat;
import java.util.ArrayList;

public class WalletListener implements EventListener {

	private static final String TAG = "WalletListener";

	private Wallet mWallet;

	private TextView mView;

	private LayoutInflater mInflater;

	private PopupWindow mNotification;

	/**
	 * Holds only additions that arrived while hidden; it is cleared each time setVisible shows the
	 * last of them.
	 */
	private ArrayList<WalletEvent> mEventStack;

	private Resources mResources;

	public WalletListener(Wallet wallet, Resources resources) {
		this.mWallet = wallet;
		this.mResources = resources;
	}

	@Override
	public void trigger(Event e) {

		if (e instanceof WalletEvent) {

			WalletEvent evt = (WalletEvent) e;

			// Additions arriving while no view is attached are queued until setVisible
			if (mView == null && evt.isAddition()) {
				if (mEventStack == null) {
					mEventStack = new ArrayList<WalletEvent>();
				}
				mEventStack.add(evt);
			} else {
				// Non-additions arriving with no view still get here; updateView then does
				// nothing.
				updateView();
				showNotification(evt);
			}
		}
	}

	public void setVisible(TextView v, LayoutInflater inflater) {
		this.mView = v;
		this.mInflater = inflater;
		updateView();

		if (mEventStack != null && !mEventStack.isEmpty()) {
			// Only the last queued event is shown; for example, additions of 100, 200 and 500
			// while hidden show just the 500 message, while the label already reflects all three.
			showNotification(mEventStack.get(mEventStack.size() - 1));
			mEventStack.clear();
		}
	}

	public void setNotVisible() {
		mView = null;
		// Dropping the popup makes the next showNotification inflate a fresh one with the inflater
		// given to setVisible.
		mNotification = null;
	}

	public void updateView() {

		if (mView != null) {
			// Uses the default locale's grouping; for example, 75000 may appear as "75,000".
			String coins = NumberFormat.getInstance().format(mWallet.getCoins());
			mView.setText(coins);
		}
	}

	public void showNotification(WalletEvent event) {

		// No popup can be shown until setVisible has supplied an inflater.
		if (mInflater != null) {

			if (mNotification == null) {
				View pop = mInflater.inflate(R.layout.notification, null);
				mNotification = new PopupWindow(pop, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				mNotification.setBackgroundDrawable(new ColorDrawable());
				mNotification.setOutsideTouchable(true);
				View okButton = pop.findViewById(R.id.ok);
				okButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d(TAG, "Clicked notification away");
						if (mNotification != null) {
							Log.d(TAG, "Notification window is NOT null");
							mNotification.dismiss();
						} else {
							Log.d(TAG, "Notification window is null");
						}
					}
				});
			}

			String msg;

			if (event.isAddition()) {
				((TextView) mNotification.getContentView().findViewById(R.id.title)).setText(mResources.getString(R.string.notification_title));
				// The coin count is formatted for the locale into the received_coins string, then
				// a space and the description, if any, are appended.
				msg = String.format(mResources.getString(R.string.received_coins), NumberFormat.getInstance().format(event.getCoins())) + " ";

				if (event.getDescription() != null) {
					msg += event.getDescription();
				}
			} else {
				TextView title = ((TextView) mNotification.getContentView().findViewById(R.id.title));
				title.setText(mResources.getString(R.string.game_unlocked));
				msg = event.getDescription();
			}

			Log.d(TAG, msg);

			TextView tv = (TextView) mNotification.getContentView().findViewById(R.id.notification);
			tv.setText(msg);
			try {
				// Errors from showing, such as an anchor view that is not attached to a window,
				// are logged instead of thrown.
				mNotification.showAtLocation(mView, Gravity.CENTER, 0, 0);
			} catch (Exception ex) {
				Log.e(TAG, "Notification show error", ex);
			}
		}
	}

}
