/*
 * Wraps the billing service in three steps. startSetup binds it and checks support,
 * launchPurchaseFlow gets a buy intent and starts it for a result, and handleActivityResult turns
 * that result into a GoogleIapResult and, on success, a GoogleIapPurchase. The request code, item
 * type and listener are held between the last two steps, so only one purchase can be pending at a
 * time and a new launch replaces it. consumeAsync runs a consume on a new thread and reports back
 * on the main thread.
 */
package com.zenritra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

/**
 * In-app billing helper: sets up the Play billing service, runs purchase flows through the purchase
 * screen and consumes purchases.
 */
public class GoogleIapHelper {
	private static final String TAG = "GoogleIapHelper";
	private static final int API_VERSION = 3;

	/**
	 * Zero is the billing service's own success code; the negative codes below are made by this
	 * helper for outcomes that carry no service code.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(GoogleIapResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(GoogleIapResult result, GoogleIapPurchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(GoogleIapPurchase purchase, GoogleIapResult result);
	}

	private final Context context;
	private InAppBillingService service;
	private boolean debugLog = false;
	private boolean subscriptionsSupported = false;

	private int requestCode;
	private String purchasingItemType;
	private OnIabPurchaseFinishedListener purchaseListener;

	public GoogleIapHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		service = InAppBillingService.bind(context);
		String packageName = context.getPackageName();
		// Subscriptions are checked only when in-app billing works. With any other response
		// subscriptionsSupported keeps its earlier value, false on a fresh helper, and the
		// listener gets that response with the error message.
		int response = service.isBillingSupported(API_VERSION, packageName, "inapp");
		if (response == BILLING_RESPONSE_RESULT_OK)
			subscriptionsSupported = service.isBillingSupported(API_VERSION, packageName, "subs") == BILLING_RESPONSE_RESULT_OK;
		logDebug("billing response " + response + ", subscriptions " + subscriptionsSupported);
		// The listener is called before startSetup returns, on the caller's thread.
		listener.onIabSetupFinished(new GoogleIapResult(response,
				response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
	}

	public boolean subscriptionsSupported() {
		return subscriptionsSupported;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, "inapp", requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, "subs", requestCode, listener, extraData);
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Needs startSetup first, because service is set only there and is cleared by dispose.
		Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
		int response = buyIntentBundle.getInt("RESPONSE_CODE");
		// On a refused buy intent nothing is stored: the pending request code, type and listener
		// stay as they were, and this listener hears the refusal at once with no purchase.
		if (response != BILLING_RESPONSE_RESULT_OK) {
			logDebug("unable to buy " + sku + ": response " + response);
			listener.onIabPurchaseFinished(new GoogleIapResult(response, "Unable to buy item"), null);
			return;
		}
		// Stored before the purchase screen starts, because handleActivityResult matches the
		// returned request code against this value and needs the listener and the item type.
		this.requestCode = requestCode;
		purchasingItemType = itemType;
		purchaseListener = listener;
		act.startActivityForResult((Intent) buyIntentBundle.getParcelable("BUY_INTENT"), requestCode);
	}

	/**
	 * Takes the purchase screen's result. Returns false for a result that belongs to no purchase flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for another request code, or a second result after the listener was used,
		// returns false so the caller can handle it elsewhere.
		if (requestCode != this.requestCode || purchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before calling back, so each flow reports exactly once.
		purchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new GoogleIapResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE extra counts as success, so resultCode alone decides the outcome
		// then.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			try {
				GoogleIapPurchase purchase = new GoogleIapPurchase(purchasingItemType,
						data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
				listener.onIabPurchaseFinished(new GoogleIapResult(response, "Success"), purchase);
			} catch (JSONException | NullPointerException e) {
				listener.onIabPurchaseFinished(new GoogleIapResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// For example, resultCode RESULT_OK with RESPONSE_CODE 7 reports 7 with this message.
			listener.onIabPurchaseFinished(new GoogleIapResult(response, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Cancelling reports -1005 whatever RESPONSE_CODE says.
			listener.onIabPurchaseFinished(new GoogleIapResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			// Any other resultCode, such as a custom one set by the purchase screen, reports
			// -1006.
			listener.onIabPurchaseFinished(new GoogleIapResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * Consumes the purchase on a thread of its own; the listener hears the result on the main thread.
	 */
	public void consumeAsync(final GoogleIapPurchase purchase, final OnConsumeFinishedListener listener) {
		// The handler is bound to the main looper rather than to the caller's, so consumeAsync can
		// be called from any thread.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// A blocking call, kept off the main thread; it uses the token read from the
				// purchase JSON.
				int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
				final GoogleIapResult result = new GoogleIapResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				main.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}.start();
	}

	public void dispose() {
		// After dispose, a pending purchase result makes handleActivityResult return false, and
		// every call that uses service needs a new startSetup.
		service = null;
		purchaseListener = null;
	}

	private void logDebug(String message) {
		if (debugLog)
			Log.d(TAG, message);
	}
}
