package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the Amazon in-app purchasing SDK's store. No Amazon user is signed in and no purchase
 * is paid (FAILED), unless a test's own call sets userId, or status with itemType. Answers reach the
 * registered observer on the main thread, as from the store.
 */
public final class PurchasingManager {

	public static String userId = null;
	public static PurchaseResponse.PurchaseRequestStatus status = PurchaseResponse.PurchaseRequestStatus.FAILED;
	public static Receipt.ItemType itemType = Receipt.ItemType.SUBSCRIPTION;

	private static BasePurchasingObserver observer;
	private static final Handler main = new Handler(Looper.getMainLooper());

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = UUID.randomUUID().toString();
		final String user = userId;
		main.post(new Runnable() {
			public void run() {
				observer.onGetUserIdResponse(requestId, user);
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku) {
		final String requestId = UUID.randomUUID().toString();
		Receipt receipt = status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL
				? new Receipt(sku, itemType, UUID.randomUUID().toString()) : null;
		final PurchaseResponse response = new PurchaseResponse(requestId, userId, status, receipt);
		main.post(new Runnable() {
			public void run() {
				observer.onPurchaseResponse(response);
			}
		});
		return requestId;
	}
}
