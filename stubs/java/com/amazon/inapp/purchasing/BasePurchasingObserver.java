package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Stand-in for the Amazon in-app purchasing SDK: receives the store's answers; each does nothing
 * until a subclass overrides it.
 */
public class BasePurchasingObserver {

	public BasePurchasingObserver(Context context) {
	}

	public void onGetUserIdResponse(String requestId, String userId) {
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}
}
