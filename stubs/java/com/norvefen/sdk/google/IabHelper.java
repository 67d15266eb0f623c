/*
 * Stand-in for Google Play in-app billing's IabHelper (the billing service can't be had here).
 * It answers unpaid: setup succeeds, the inventory is empty and a purchase ends as failed, unless a
 * test's own call puts a purchase in with setPendingPurchase.
 */
package com.norvefen.sdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int IABHELPER_NOT_SET_UP = -1008;

	/** Purchases the stand-in billing service holds, by SKU; only a test's own call adds one. */
	private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
	/** The purchase the next purchase flow ends with; null means the payment is refused. */
	private static Purchase pendingPurchase;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean setupDone = false;
	private boolean debug = false;
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Ignores the context and key, so no purchase is signature-checked, unlike Google's IabHelper,
	 * which keeps the key to verify purchases.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the next purchase flow succeeds with this purchase, and it is owned until consumed. */
	public static void setPendingPurchase(Purchase purchase) {
		pendingPurchase = purchase;
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Always succeeds and never refuses a second call; Google's helper binds the billing
		// service, can report it unavailable, and throws if set up twice.
		setupDone = true;
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory(owned);
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(result("Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("launchPurchaseFlow " + sku);
		this.requestCode = requestCode;
		this.purchaseListener = listener;
		act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
	}

	/** Ends the purchase flow that launchPurchaseFlow began: failed, unless a test set a purchase. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are never read; a refusal reports response 1, where Google's helper
		// turns a cancelled flow into -1005.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		Purchase purchase = pendingPurchase;
		pendingPurchase = null;
		if (purchase == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
					"Payment refused by the billing stand-in"), null);
		} else {
			owned.put(purchase.getSku(), purchase);
			listener.onIabPurchaseFinished(result("Success"), purchase);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean wasOwned = owned.remove(purchase.getSku()) != null;
		handler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, wasOwned ? result("Successful consume of sku " + purchase.getSku())
						: new IabResult(8, "Item not owned: " + purchase.getSku()));
			}
		});
	}

	public void dispose() {
		setupDone = false;
		purchaseListener = null;
	}

	private IabResult result(String message) {
		return setupDone ? new IabResult(BILLING_RESPONSE_RESULT_OK, message)
				: new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
	}

	private void logDebug(String msg) {
		if (debug) {
			Log.d("IabHelper", msg);
		}
	}
}
