/*
 * Toggles a coin-shop popup anchored under the clicked view. The popup is inflated on the first
 * click and reused after that. Its challenges block opens a ChallengesClickListener, and its video
 * block dismisses the popup and shows an AdColony V4VC ad. The four package rows forward to the
 * PaymentListener. On every click, if that listener already holds an inventory, each row's price
 * label is refreshed from the store's SKU details before the popup is shown or hidden.
 */
package com.welrevel.app.listener;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.util.SkuDetails;
import com.welrevel.app.R;
import com.welrevel.model.Wallet;
import com.welrevel.model.challenge.ChallengeBoard;
import com.jirbo.adcolony.AdColonyV4VCAd;

public class GetCoinsClickListener implements View.OnClickListener {

	private static final String TAG = "GetCoinsClickListener";

	private Activity mActivity;

	private ChallengeBoard mChallengeBoard;

	private LayoutInflater mInflater;

	private PopupWindow mPopupWindow;

	private Wallet mWallet;

	private PaymentListener mPaymentListener;

	/**
	 * Only stores the collaborators; the popup is created on the first click, so the inflater must
	 * still be usable then.
	 */
	public GetCoinsClickListener(Activity activity, LayoutInflater inflater, ChallengeBoard challengeBoard, Wallet wallet, PaymentListener paymentListener) {
		this.mActivity = activity;
		this.mInflater = inflater;
		this.mWallet = wallet;
		this.mChallengeBoard = challengeBoard;
		this.mPaymentListener = paymentListener;
	}

	@Override
	public void onClick(View v) {

		// The popup is built only once, and later clicks reuse it and its listeners, so
		// ChallengesClickListener keeps the anchor view v from the first click.
		if (mPopupWindow == null) {
			View pop = mInflater.inflate(R.layout.get_coins, null);
			// The last argument true makes the popup focusable so it takes touches; it spans the
			// full width and is as tall as its content.
			mPopupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A background drawable is set so that touches outside the popup and the back key can
			// dismiss it.
			mPopupWindow.setBackgroundDrawable(new ColorDrawable());
			mPopupWindow.setOutsideTouchable(true);

			pop.findViewById(R.id.challenges_block).setOnClickListener(new ChallengesClickListener(mChallengeBoard, v, mPopupWindow, mInflater));
			pop.findViewById(R.id.earn_coins_block).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any exception from dismissing the popup or showing the ad is logged and
					// swallowed, so this click never crashes the activity.
					try {
						Log.d(TAG, "Clicked video");
						// The popup is closed first so it does not stay over the ad.
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						AdColonyV4VCAd ad = new AdColonyV4VCAd();
						ad.show();
					} catch (Exception ex) {
						Log.e(TAG, "Chartboost error", ex);
					}
				}
			});

			// Packages
			RelativeLayout packageTiny = (RelativeLayout) pop.findViewById(R.id.package_tiny);
			RelativeLayout packageSmall = (RelativeLayout) pop.findViewById(R.id.package_small);
			RelativeLayout packageMedium = (RelativeLayout) pop.findViewById(R.id.package_medium);
			RelativeLayout packageLarge = (RelativeLayout) pop.findViewById(R.id.package_large);

			// All four rows share one PaymentListener, which tells them apart by each view's tag.
			packageTiny.setOnClickListener(mPaymentListener);
			packageSmall.setOnClickListener(mPaymentListener);
			packageMedium.setOnClickListener(mPaymentListener);
			packageLarge.setOnClickListener(mPaymentListener);

		}

		// Prices are refreshed on every click, not only when the popup is built, because the
		// inventory arrives after billing setup and may still be null on early clicks; until then
		// the layout's own price text stays.
		if (mPaymentListener != null && mPaymentListener.getInventory() != null) {
			View pop = mPopupWindow.getContentView();

			RelativeLayout packageTiny = (RelativeLayout) pop.findViewById(R.id.package_tiny);
			RelativeLayout packageSmall = (RelativeLayout) pop.findViewById(R.id.package_small);
			RelativeLayout packageMedium = (RelativeLayout) pop.findViewById(R.id.package_medium);
			RelativeLayout packageLarge = (RelativeLayout) pop.findViewById(R.id.package_large);

			// A SKU missing from the inventory gives null and leaves that row's price unchanged;
			// each package row must contain a TextView tagged "price".
			SkuDetails skuDetails = mPaymentListener.getInventory().getSkuDetails("com.welrevel.package_tiny");
			if (skuDetails != null) {
				TextView tag = (TextView) packageTiny.findViewWithTag("price");
				tag.setText(skuDetails.getPrice());
			}

			skuDetails = mPaymentListener.getInventory().getSkuDetails("com.welrevel.package_small");
			if (skuDetails != null) {
				TextView tag = (TextView) packageSmall.findViewWithTag("price");
				tag.setText(skuDetails.getPrice());
			}

			skuDetails = mPaymentListener.getInventory().getSkuDetails("com.welrevel.package_medium");
			if (skuDetails != null) {
				TextView tag = (TextView) packageMedium.findViewWithTag("price");
				tag.setText(skuDetails.getPrice());
			}

			skuDetails = mPaymentListener.getInventory().getSkuDetails("com.welrevel.package_large");
			if (skuDetails != null) {
				TextView tag = (TextView) packageLarge.findViewWithTag("price");
				tag.setText(skuDetails.getPrice());
			}
		}

		// A second click on the anchor closes the popup; otherwise it drops down below v, shifted
		// 50 px right and 30 px up.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			mPopupWindow.showAsDropDown(v, 50, -30);
		}
	}
}
