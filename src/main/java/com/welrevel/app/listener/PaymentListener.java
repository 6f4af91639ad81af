/*
 * Drives Google Play in-app billing for the coin packages through an IabHelper. When the helper's
 * setup callback arrives, onIabSetupFinished queries the eight package SKUs into mInventory, which
 * GetCoinsClickListener reads for prices. A click on a package row turns the row's tag into a SKU
 * and calls purchaseItem. That method first consumes any still-owned purchase of the SKU, then
 * launches the purchase flow with this object as the callback. On success, the SKU suffix picks a
 * coin amount to credit to the Wallet, and the purchase is consumed so it can be bought again.
 */
package com.welrevel.app.listener;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.welrevel.app.MainActivity;
import com.welrevel.app.R;
import com.welrevel.model.User;
import com.welrevel.model.Wallet;

import java.util.ArrayList;
import java.util.List;

public class PaymentListener implements View.OnClickListener, IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {

	private static final String TAG = "PaymentListener";

	private IabHelper mBillingHelper;

	private User mUser;

	public static final int MP_REQUEST_CODE = 15739;

	private Activity mActivity;

	private Wallet mWallet;

	private Inventory mInventory;

	public PaymentListener(MainActivity activity, User user, IabHelper billingHelper, Wallet wallet) {
		this.mBillingHelper = billingHelper;
		this.mUser = user;
		this.mActivity = activity;
		this.mWallet = wallet;
	}

	public IabHelper getBillingHelper() {
		return mBillingHelper;
	}

	@Override
	public void onClick(View v) {

		// The view tag must be the package suffix; for example, the tag "package_small" gives the
		// SKU "com.welrevel.test.package_small".
		Log.d(TAG, "Clicked payment item " + v.getTag());

		purchaseItem("com.welrevel.test." + v.getTag());

	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		Log.d(TAG, "IAB finished");
		if (result != null) {
			Log.d(TAG, "IAB " + result.toString());
		}
		if (purchase != null) {
			Log.d(TAG, "IAB " + purchase.toString());
		}
		// flagEndAsync marks the helper's current async operation as finished so that the next
		// consume or purchase flow can start.
		if (result.isFailure()) {
			mBillingHelper.flagEndAsync();
		} else {
			dealWithPurchaseSuccess(result, purchase);
		}
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		Log.d(TAG, "IAB setup finished");
		mBillingHelper.flagEndAsync();
		if (result.isSuccess()) {
			Log.d(TAG, "IAB setup success");

			try {
				List<String> moreSkus = new ArrayList<String>();
				moreSkus.add("com.welrevel.package_tiny");
				moreSkus.add("com.welrevel.package_small");
				moreSkus.add("com.welrevel.package_medium");
				moreSkus.add("com.welrevel.package_large");
				moreSkus.add("com.welrevel.test.package_tiny");
				moreSkus.add("com.welrevel.test.package_small");
				moreSkus.add("com.welrevel.test.package_medium");
				moreSkus.add("com.welrevel.test.package_large");
				// Passing true makes queryInventory also fetch SKU details such as prices, not
				// just owned purchases, and it runs on the calling thread. If it fails, mInventory
				// stays null and purchaseItem queries again.
				mInventory = getBillingHelper().queryInventory(true, moreSkus);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
		} else {
			Log.d(TAG, "IAB setup fail");
		}
	}

	/**
	 * Reached only for a non-failure result, so purchase is expected to be non-null here.
	 */
	protected void dealWithPurchaseSuccess(IabResult result, Purchase purchase) {
		Log.d(TAG, "IAB Successful purchase " + purchase.toString());
		mBillingHelper.flagEndAsync();

		String successfulPurchase = "Thanks for your purchase";

		if (mActivity != null) {
			successfulPurchase = mActivity.getResources().getString(R.string.successful_purchase);
		}

		// Matching by suffix gives the real and the "test." SKUs the same amount; for example,
		// "com.welrevel.test.package_medium" adds 20000 coins. An unrecognised SKU adds nothing
		// but is still consumed.
		if (purchase.getSku().endsWith("package_tiny")) {
			mWallet.addCoins(2000, successfulPurchase);
		} else if (purchase.getSku().endsWith("package_small")) {
			mWallet.addCoins(5000, successfulPurchase);
		} else if (purchase.getSku().endsWith("package_medium")) {
			mWallet.addCoins(20000, successfulPurchase);
		} else if (purchase.getSku().endsWith("package_large")) {
			mWallet.addCoins(75000, successfulPurchase);
		}

		// Consuming lets the same item be bought again; the coins have already been credited,
		// whatever the consume result turns out to be.
		mBillingHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {

			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				Log.d(TAG, "Consuming done");
			}
		});
	}

	/**
	 * Does nothing when no billing helper was supplied.
	 */
	protected void purchaseItem(final String sku) {

		if (mBillingHelper != null) {

			List<String> moreSkus = new ArrayList<String>();
			moreSkus.add("com.welrevel.package_tiny");
			moreSkus.add("com.welrevel.package_small");
			moreSkus.add("com.welrevel.package_medium");
			moreSkus.add("com.welrevel.package_large");
			moreSkus.add("com.welrevel.test.package_tiny");
			moreSkus.add("com.welrevel.test.package_small");
			moreSkus.add("com.welrevel.test.package_medium");
			moreSkus.add("com.welrevel.test.package_large");

			try {
				// The inventory is queried here only if setup's query failed or has not run; an
				// IabException from it falls through to launching the purchase directly.
				if (mInventory == null) {
					mInventory = mBillingHelper.queryInventory(true, moreSkus);
				}

				if (mInventory != null && mInventory.hasPurchase(sku)) {

					// An unconsumed earlier purchase of this item blocks a new one, so consume it first
					Purchase p = mInventory.getPurchase(sku);

					mBillingHelper.consumeAsync(p, new IabHelper.OnConsumeFinishedListener() {

						@Override
						public void onConsumeFinished(Purchase purchase, IabResult result) {

							// The purchase starts only in the consume callback, whatever its
							// result, so it does not begin while the consume is still running.
							mBillingHelper.flagEndAsync();

							// PaymentListener.this is needed because this here refers to the
							// anonymous consume listener.
							mBillingHelper.launchPurchaseFlow(mActivity, sku, 1337, PaymentListener.this);
						}
					});
				} else {
					mBillingHelper.flagEndAsync();
					mBillingHelper.launchPurchaseFlow(mActivity, sku, 1337, this);
				}
			} catch (IabException e) {
				Log.e(TAG, e.getMessage(), e);
				mBillingHelper.flagEndAsync();
				mBillingHelper.launchPurchaseFlow(mActivity, sku, 1337, this);
			} catch (Exception e) {
			}
		}
	}

	public Inventory getInventory() {
		return mInventory;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
