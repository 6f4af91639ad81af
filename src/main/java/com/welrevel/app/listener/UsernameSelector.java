/*
 * Keeps the player's display name in SharedPreferences and shows it in a TextView, with a centred
 * popup for changing it. init must be called with the target view before setUsername or a click,
 * because both write to that view. The popup is built once, and its OK button passes the edit
 * field's text to setUsername. Four fixed names also reset the Wallet, three of them grant coins,
 * and the name is then stored as "1337 h4x0r" instead of the typed text.
 */
package com.welrevel.app.listener;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrevel.app.MainActivity;
import com.welrevel.app.R;
import com.welrevel.model.Wallet;

public class UsernameSelector implements View.OnClickListener {

	private static final String TAG = "AvatarClickListener";

	private MainActivity mActivity;

	private LayoutInflater mInflater;

	private PopupWindow mPopupWindow;

	private TextView mUsernameView;

	private SharedPreferences mPrefs;

	private Wallet mWallet;

	private static final String PROP_USERNAME = "username_username";

	public UsernameSelector(MainActivity activity, LayoutInflater inflater, SharedPreferences prefs, Wallet wallet) {
		this.mActivity = activity;
		this.mInflater = inflater;
		this.mPrefs = prefs;
		this.mWallet = wallet;
	}

	/**
	 * Falls back to the localized player1 string when no name has been stored yet.
	 */
	public void init(TextView v) {

		this.mUsernameView = v;

		String defaultName = mActivity.getResources().getString(R.string.player1);

		String username = mPrefs.getString(PROP_USERNAME, defaultName);

		setUsername(username);
	}

	public void setUsername(String username) {

		// Null or empty input is ignored: nothing is stored and the view keeps its current text.
		if (username != null && !username.equals("")) {

			String cheatsUsed = "Be hacked, you shall.";

			if (mActivity != null) {
				cheatsUsed = mActivity.getResources().getString(R.string.cheats_used);
			}

			// Cheat codes: reset the wallet, then optionally grant a fixed amount of coins
			if (username.equals("133713370X")) {
				username = "1337 h4x0r";
				mWallet.spendCoins(mWallet.getCoins(), cheatsUsed);
			} else if (username.equals("133713371X")) {
				username = "1337 h4x0r";
				mWallet.spendCoins(mWallet.getCoins(), cheatsUsed);
				// The balance ends at exactly 10000 whatever it was; for example, 3400 coins are
				// spent down to 0 and then 10000 are added.
				mWallet.addCoins(10000, cheatsUsed);
			} else if (username.equals("133713372X")) {
				username = "1337 h4x0r";
				mWallet.spendCoins(mWallet.getCoins(), cheatsUsed);
				mWallet.addCoins(50000, cheatsUsed);
			} else if (username.equals("133713373X")) {
				username = "1337 h4x0r";
				mWallet.spendCoins(mWallet.getCoins(), cheatsUsed);
				mWallet.addCoins(200000, cheatsUsed);
			}

			// commit writes to storage before returning; the replacement name, not the typed code,
			// is what gets stored and shown.
			mPrefs.edit().putString(PROP_USERNAME, username).commit();
			mUsernameView.setText(username);
		}
	}

	@Override
	public void onClick(View v) {
		// The popup is built once and reused, so the edit field keeps the last typed text between
		// openings.
		if (mPopupWindow == null) {
			View pop = mInflater.inflate(R.layout.choose_username, null);
			mPopupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable());
			mPopupWindow.setOutsideTouchable(true);

			// Focus on input
			pop.findViewById(R.id.edit_username).requestFocus();

			pop.findViewById(R.id.ok).setOnClickListener(new UsernameSelectClickListener());
		}

		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// Shown centred in v's window; a second click while it is open closes it.
			mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
	}

	private class UsernameSelectClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The popup always exists here, because this listener is attached only after the popup
			// is built.
			EditText usernameField = (EditText) mPopupWindow.getContentView().findViewById(R.id.edit_username);
			String username = usernameField.getText().toString();

			setUsername(username);

			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
		}
	};
}
