package com.zenritra;

import android.app.Activity;

/**
 * The portal's shared state: the web view's presence and the state of the current purchase.
 */
class Global {
	static volatile boolean isWebViewShown = false;
	static Activity appLauncher = null;

	static volatile boolean isSubscriptionProcessActif = false;
	static volatile boolean didSubscriptionFail = false;
	static volatile boolean subscriptionRenewable = false;
	static String googlePurchaseInfos;
	static String googlePurchaseSignature;
	static String purchaseToken;
	static String amazonUserId;
}
