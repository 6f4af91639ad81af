/*
 * Opens a centred popup that lists the challenges the board currently reports as visible. Each row
 * shows the challenge's name, description, formatted reward and a progress bar. The popup and its
 * list adapter are built on the first click and kept. Every click reloads the list from the board
 * before it toggles the popup open or closed.
 */
package com.welrevel.app.listener;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrevel.app.R;
import com.welrevel.model.challenge.Challenge;
import com.welrevel.model.challenge.ChallengeBoard;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Listens for click on challenges menu item and
 * displays visible challenges.
 *
 */
public class ChallengesClickListener implements View.OnClickListener {
	private PopupWindow mPopupWindow;
	private ChallengesAdapter mChallengesAdapter;
	private ChallengeBoard mChallengeBoard;
	private PopupWindow mParentWindow;
	private View mParentView;
	private LayoutInflater mInflater;

	/**
	 * Sets parent view and windows.
	 * @param cb  Challenge board to access current challenges.
	 * @param parent  Parent view.
	 * @param parentWindow  Parent window.
	 * @param inflater  Inflater object (used for inflater)
	 */
	public ChallengesClickListener(ChallengeBoard cb,
		View parent, 
		PopupWindow parentWindow,
		LayoutInflater inflater) {
		mChallengeBoard = cb;
		mParentWindow = parentWindow;
		mParentView = parent;
		mInflater = inflater;
	}

	@Override
	public void onClick(View v) {
		// Built once; later clicks reuse the same popup and adapter.
		if (mPopupWindow == null) {
			mChallengesAdapter = new ChallengesAdapter();
			View challenges = mInflater.inflate(R.layout.challenges, null);
			ListView list = (ListView)challenges.findViewById(R.id.challenges);
			list.setAdapter(mChallengesAdapter);

			// Full width and as tall as its content; focusable, so it takes touch and key input
			// while shown.
			mPopupWindow = new PopupWindow(challenges, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable());
			mPopupWindow.setOutsideTouchable(true);
		}
		
		// Reloads from the board on every click, so reopening shows current progress; it also runs
		// when the click closes the popup.
		mChallengesAdapter.notifyDataSetChanged();

		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// Centred on the window of the parent view.
			mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * Lists the visible challenges.
	 */
	private class ChallengesAdapter extends BaseAdapter {
		/**
		 * Starts empty, so getCount is valid even before the first refresh.
		 */
		private ArrayList<Challenge> mVisible = new ArrayList<Challenge>();
		
		@Override
		public void notifyDataSetChanged() {
			// The list is replaced before observers are notified, so they read the new count.
			mVisible = mChallengeBoard.getVisibleChallenges();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mVisible.size();
		}

		@Override
		public Object getItem(int position) {
			return mVisible.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions are used as ids, so they refer to different challenges once the list is
			// replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Challenge c = (Challenge) getItem(position);
			View result = convertView;
			
			// A recycled row is reused, and every field is set below, so no text from an earlier
			// challenge is left behind.
			if (result == null) {
				result = mInflater.inflate(R.layout.challenges_listitem, null);
			}
			
			((TextView)result.findViewById(R.id.title)).setText(c.getName());
			((TextView)result.findViewById(R.id.description)).setText(c.getDescription());
			((TextView)result.findViewById(R.id.reward)).setText(
					NumberFormat.getInstance().format(c.getRewardAmount()));
			((ProgressBar)result.findViewById(R.id.progress)).setProgress(c.getProgress());
			
			return result;
		}
	}
}
