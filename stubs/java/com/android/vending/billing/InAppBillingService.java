package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the Play billing service (in-app billing, version 3). It answers unpaid: a buy request
 * comes back USER_CANCELED, as when nobody pays, unless a test's own call sets paying. A paid
 * request gives the purchase screen's intent, which carries the purchase that the screen returns;
 * the service then owns that purchase until it is consumed.
 */
public class InAppBillingService {

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private static final InAppBillingService service = new InAppBillingService();

	public boolean paying = false;
	public boolean subscriptions = true;

	private final Map<String, String> owned = new HashMap<String, String>();

	public static InAppBillingService bind(Context context) {
		return service;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "subs".equals(type) && !subscriptions ? RESULT_BILLING_UNAVAILABLE : RESULT_OK;
	}

	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (!paying) {
			answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
			return answer;
		}
		String token = UUID.randomUUID().toString();
		String data;
		try {
			data = new JSONObject().put("orderId", UUID.randomUUID().toString()).put("packageName", packageName)
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", developerPayload).put("purchaseToken", token).toString();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		owned.put(token, sku);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", RESULT_OK)
				.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data));
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putParcelable("BUY_INTENT", screen);
		return answer;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	private static String sign(String data) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
