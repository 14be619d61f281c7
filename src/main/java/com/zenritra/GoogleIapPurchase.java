/*
 * Parses the purchase JSON once in the constructor and keeps the raw string and the signature
 * beside the parsed SKU, payload and token.
 */
package com.zenritra;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its item type, its JSON and that JSON's signature.
 */
public class GoogleIapPurchase {
	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String developerPayload;
	private final String token;

	public GoogleIapPurchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		// productId is required: without it the constructor throws JSONException.
		sku = json.getString("productId");
		developerPayload = json.optString("developerPayload");
		// The token comes from "token", else from "purchaseToken", else is empty. For example,
		// {"productId":"coins","purchaseToken":"abc"} gives SKU coins, token abc and an empty
		// developer payload.
		token = json.optString("token", json.optString("purchaseToken"));
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}
