/*
 * Bridges script in a WebView to the native side: the hosting InfinitWebViewActivity exposes these
 * annotated methods so page script can show messages, read and update the user and account fields
 * held by the ZenriTra singleton, switch between Wi-Fi and mobile data, check for and launch
 * installed apps, drive a subscription purchase, show an ad or close the page. State lives in
 * ZenriTra.getInstance(), in static Global fields and in the activity, not here. The network and
 * login methods block the calling bridge thread with one-second sleep loops. Subscription works in
 * two calls: one starts the purchase, then repeated status calls return null until
 * Global.isSubscriptionProcessActif is cleared.
 */
package com.zenritra;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InfinitWebViewInterface {
	/**
	 * Log tag for every message below; messages are written only while ZenriTra.debug is set.
	 */
	private static final String IGTAG = "ZenriTra";

	/**
	 * Hosting activity, used for system services, the package manager, the spinner, starting
	 * activities and finishing the page.
	 */
	InfinitWebViewActivity	mContext;

	InfinitWebViewInterface(InfinitWebViewActivity c) {
		mContext = c;
	}

	/**
	 * Bridge methods run off the UI thread, so the toast is posted to the UI thread of ZenriTra's
	 * context.
	 */
	@JavascriptInterface
	public void showToast(final String message) {
		ZenriTra.getInstance().getContext().runOnUiThread(new Runnable() {
			public void run() {
				ZenriTra.getInstance().showCustomToastMessage(message);
			}
		});
	}
	
	/**
	 * Posted to the UI thread like the toast; message and title are passed through in that order.
	 */
	@JavascriptInterface
	public void showDialog(final String message, final String dialogTitle) {
		ZenriTra.getInstance().getContext().runOnUiThread(new Runnable() {
			public void run() {
				ZenriTra.getInstance().showCustomAlertMessage(message, dialogTitle);
			}
		});
	}

	/**
	 * With a null consumerId, waits for login and returns the user fields as a JSON string, or
	 * null on timeout; with a non-null consumerId, stores it, restarts login, closes the page and
	 * returns "".
	 */
	@JavascriptInterface
	public String getUserInformations(String consumerId) {
		if (ZenriTra.debug)
			Log.d(IGTAG, "Try to retrive user informations from JS start.");
		
		if (ZenriTra.debug)
			Log.d(IGTAG, "ConsumerId: " + consumerId);
		
		if (consumerId == null) {
			//wait for user to login
			int maxTime = 30;
			int time = 0;
			
			// Checks login, then sleeps a second, so there are at most 31 checks and 30 sleeps
			// (about 30 s) before null is returned; an interrupted sleep still counts as a tick.
			// Example: login completes at 4.5 s, so the check at time 5 passes.
			while (!ZenriTra.getInstance().isUserLogged()) {
				if (time >= maxTime) {
					if (ZenriTra.debug)
						Log.e(IGTAG, "Unable to retrive user informations for javascript after " + maxTime + "sec");
					
					return null;
				}
					
				
				++time;
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					//nothing to do here
				}
			}
			
			Map<String, String> userInfos = new HashMap<String, String>();
			userInfos.put("user_name", ZenriTra.getInstance().getUserName());
			userInfos.put("user_email", ZenriTra.getInstance().getUserEmail());
			userInfos.put("user_age", ZenriTra.getInstance().getUserAge());
			// Gender, id and the subscription dates are turned from null into "", while name,
			// email, age and status are put as returned.
			userInfos.put("user_gender", ZenriTra.getInstance().getUserGender() == null
					? "" : ZenriTra.getInstance().getUserGender());
			userInfos.put("user_id", ZenriTra.getInstance().getUserID() == null
					? "" : ZenriTra.getInstance().getUserID());
			userInfos.put("user_locale", Locale.getDefault().toString());
			userInfos.put("user_start_sub", ZenriTra.getInstance().getUserStartSubscription() == null
					? "" : ZenriTra.getInstance().getUserStartSubscription());
			userInfos.put("user_end_sub", ZenriTra.getInstance().getUserEndSubscription() == null
					? "" : ZenriTra.getInstance().getUserEndSubscription());
			userInfos.put("user_status", ZenriTra.getInstance().getUserStatus());
			// The flag is stored as "1" or "0", so every value in the object is a string.
			userInfos.put("user_renewable", ZenriTra.getInstance().isUserRenewable()? "1" : "0");
			userInfos.put("game_id", ZenriTra.getGameId());

			JSONObject json = new JSONObject(userInfos);

			if (ZenriTra.debug)
				Log.d(IGTAG, "User informations for javascript retrived successfully; json returned:\n" + json.toString());
		
			return  json.toString();
		}
		else {
			if (ZenriTra.debug)
				Log.d(IGTAG, "Retry quiet login and close webview");
			
			ZenriTra.getInstance().setConsumerId(consumerId);
			ZenriTra.getInstance().startUserLogin();
			ZenriTra.getInstance().setUserStatus("C");
			mContext.finish();
			return "";
		}
	}

	/**
	 * Returns true when Wi-Fi is already the active network or internet becomes reachable after
	 * enabling it. The spinner is shown only when isDialogNeeded is false, and each exit turns it
	 * off under the same condition.
	 */
	@JavascriptInterface
	public boolean setUpWifiConnection(boolean isDialogNeeded) {
		try {
			if (!isDialogNeeded)
				mContext.startSpinner(true);

			if (ZenriTra.debug)
				Log.d(IGTAG, "Called from JS: setupWifi");

			ConnectivityManager connManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			connManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);

			// getActiveNetworkInfo is null when no network is up, so it is checked before reading
			// its type.
			if (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
				if (ZenriTra.debug)
					Log.d(IGTAG, "Wifi is already ON");

				if (!isDialogNeeded)
					mContext.startSpinner(false);

				return true;
			}

			WifiManager wifi = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			wifi.setWifiEnabled(true);

			boolean test = true;
			int nbTests = 0;

			// Polls once a second; each failed checkInternet counts a try, so it gives up after 20
			// failures (about 20 s). On success it waits 3 more seconds. Example: internet at the
			// third check gives about 3 + 3 = 6 s.
			while (test) {
				if (nbTests >= 20) {
					if (ZenriTra.debug)
						Log.d(IGTAG, "Failed after toomuch trys");
					
					if (!isDialogNeeded)
						mContext.startSpinner(false);
					
					return false;
				}

				Thread.sleep(1000);

				if (ZenriTra.getInstance().checkInternet(mContext)) {
					Thread.sleep(3000);
					test = false;
				} else {
					++nbTests;
				}
			}

			if (!isDialogNeeded)
				mContext.startSpinner(false);

			return true;
		} catch (Exception ex) {
			if (ZenriTra.debug)
				Log.d(IGTAG, "Error while turning on WIFI: " + ex.getMessage());
			
			if (!isDialogNeeded)
				mContext.startSpinner(false);
		}

		return false;
	}

	/**
	 * Returns "okWIFI", "ok3G" or "notOK". "okWIFI" comes back at once, before any spinner, when
	 * no mobile network is available.
	 */
	@JavascriptInterface
	public String setupMobileConnection(boolean isDialogNeeded) {
		if (!ZenriTra.getInstance().isMobileNetworkAvailable())
			return "okWIFI";

		try {
			if (!isDialogNeeded)
				mContext.startSpinner(true);

			if (ZenriTra.debug)
				Log.d(IGTAG, "Called from JS: setupMobileConnection");

			ConnectivityManager connManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			connManager.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);

			if (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
				if (ZenriTra.debug)
					Log.d(IGTAG, "3G is already ON");

				if (!isDialogNeeded)
					mContext.startSpinner(false);

				return "ok3G";
			}

			// Only when enabling mobile data reports success is Wi-Fi turned off and the same
			// 20-try poll run.
			if (ZenriTra.getInstance().setMobileDataEnabled(mContext, true)) {
				WifiManager wifi = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				wifi.setWifiEnabled(false);

				boolean test = true;
				int nbTests = 0;

				while (test) {
					if (nbTests >= 20) {
						if (ZenriTra.debug)
							Log.d(IGTAG, "Failed after toomuch trys");
						
						if (!isDialogNeeded)
							mContext.startSpinner(false);
						
						return "notOK";
					}

					Thread.sleep(1000);

					if (ZenriTra.getInstance().checkInternet(mContext)) {
						Thread.sleep(3000);
						test = false;
					} else {
						++nbTests;
					}
				}

				if (!isDialogNeeded)
					mContext.startSpinner(false);

				return "ok3G";
			} else {
				if (ZenriTra.debug)
					Log.d(IGTAG, "false sent ?");
				
				if (!isDialogNeeded)
					mContext.startSpinner(false);
				
				return "notOK";
			}
		} catch (Exception ex) {
			if (ZenriTra.debug)
				Log.d(IGTAG, "Error occured while turning off WIFI and turning on 3G: "
						+ ex.getMessage());

			if (!isDialogNeeded)
				mContext.startSpinner(false);
		}

		return "notOK";
	}
	
	/**
	 * Overwrites the four profile fields with whatever script passes; no value is checked.
	 */
	@JavascriptInterface
	public void updateCustomerInformations(String name, String email, String age, String gender) {
		if (ZenriTra.debug) {
			Log.d(IGTAG, "update customer with informations:");
			Log.d(IGTAG, "name: " + name);
			Log.d(IGTAG, "email:" + email);
			Log.d(IGTAG, "age:" + age);
			Log.d(IGTAG, "gender:" + gender);
		}
		
		ZenriTra.getInstance().setUserName(name);
		ZenriTra.getInstance().setUserEmail(email);
		ZenriTra.getInstance().setUserAge(age);
		ZenriTra.getInstance().setUserGender(gender);
	}
	
	/**
	 * status must be non-null since equalsIgnoreCase is called on it. The setters run before
	 * saveStatusAndEndSub, so the new status and end date are what gets saved.
	 */
	@JavascriptInterface
	public void updateAccountInformations(String status, String startDate, String endDate) {
		if (ZenriTra.debug) {
			Log.d(IGTAG, "update account with informations:");
			Log.d(IGTAG, "status: " + status);
			Log.d(IGTAG, "startDate:" + startDate);
			Log.d(IGTAG, "endDate:" + endDate);
		}
		
		ZenriTra.getInstance().setUserStartSubscription(startDate);
		ZenriTra.getInstance().setUserEndSubscription(endDate);
		ZenriTra.getInstance().setUserStatus(status);
		
		// Status "C" in any case sets renewable; other statuses leave the renewable flag
		// unchanged.
		if (status.equalsIgnoreCase("C")) {
			ZenriTra.getInstance().setUserRenewable(true);
		}
		
		ZenriTra.getInstance().saveStatusAndEndSub();
	}
	
	/**
	 * Linear scan of installed packages; a null packageName never matches, giving false.
	 */
	@JavascriptInterface
	public boolean isGameInstalled(String packageName) {
		boolean isInstalled = false;
		
		List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);		
		for (int j = 0; j < packages.size(); ++j) {
			if ((packages.get(j).packageName).equals(packageName)) {
				isInstalled = true;
				break;
			}
		}
		
		return isInstalled;
	}
	
	/**
	 * The input is a JSON object whose keys are package names; each installed key gets the value
	 * "true" and the others keep their value. Example: {"a":"false","b":"false"} with only a
	 * installed returns {"a":"true","b":"false"}. Malformed JSON returns null.
	 */
	@JavascriptInterface
	public String getInstalledGames(String jsonPackageNames) {
		if (ZenriTra.debug)
			Log.d(IGTAG, "call to getInstalledGames with json: " + jsonPackageNames);
		
		try {
			JSONObject packageNamesObj = new JSONObject(jsonPackageNames);
			// names() is null for an empty object, so {} is returned unchanged.
			JSONArray packageNames = packageNamesObj.names() == null ? new JSONArray() : packageNamesObj.names();
			
			List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < packages.size(); ++i) {
				for (int j = 0; j < packageNames.length(); ++j) {
					String packageName = packageNames.getString(j);
					if ((packages.get(i).packageName).equals(packageName)) {
						if (ZenriTra.debug)
							Log.d(IGTAG, "package found: " + packageName);
						
						packageNamesObj.put(packageName, "true");
					}
				}
			}
			
			if (ZenriTra.debug)
				Log.d(IGTAG, "successfully retrived installed games list. Returned Json: " + packageNamesObj.toString());
			
			return packageNamesObj.toString();
		} catch (JSONException ex) {
			if (ZenriTra.debug)
				Log.e(IGTAG, "JSON error during getInstalledGames; error: " + ex.toString());
		}
		
		return null;
	}
	
	/**
	 * Starts the named activity of another package; an unknown component makes startActivity throw
	 * ActivityNotFoundException.
	 */
	@JavascriptInterface
	public void launchGame(String packageName, String mainActivity) {
	    Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(packageName, mainActivity));
        // REORDER_TO_FRONT brings an existing instance forward, and NEW_TASK starts it in its own
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
	}
	
	/**
	 * With requestStatus false, marks a purchase active, stores the store name, launches the buy
	 * flow and returns null. With true, returns null while the purchase is still active, otherwise
	 * a JSON result.
	 */
	@JavascriptInterface
	public String subscribeUserWithStoreAndProduct(String storeName, boolean requestStatus) {
		if (!requestStatus) {
			if (ZenriTra.debug)
				Log.d(IGTAG, "Try to subscribe user with store: " + storeName);
			
			Global.isSubscriptionProcessActif = true;
			ZenriTra.getInstance().setStoreName(storeName);
			mContext.launchBuyProcess();
		} else {
			if (!Global.isSubscriptionProcessActif) {
				Map<String, String> userInfos = new HashMap<String, String>();
				
				// Success fields depend on the store: GooglePlay (matched ignoring case) adds
				// purchase data, with token, SKU and package only when renewable; AmazonAppStore
				// (exact match) adds the user id and token; any other store gets only the four
				// base fields.
				if (!Global.didSubscriptionFail) {
					userInfos.put("response_status", "ok");
					userInfos.put("sdkversion", "3.3");
					userInfos.put("store", ZenriTra.getInstance().getStoreName());
					userInfos.put("subscriber_id", ZenriTra.getInstance().getUserID());
					
					// getStoreName must be non-null here, so a status call needs a stored store
					// name.
					if (ZenriTra.getInstance().getStoreName().equalsIgnoreCase("GooglePlay")) {
						userInfos.put("game_id", ZenriTra.getGameId());
						userInfos.put("purchase_info", Global.googlePurchaseInfos == null
								? "" : Global.googlePurchaseInfos);
						userInfos.put("purchase_signature", Global.googlePurchaseSignature == null
								? "" : Global.googlePurchaseSignature);
						
						if (Global.subscriptionRenewable) {
							userInfos.put("renewable", "true");
							userInfos.put("product_sku", ZenriTra.getInstance().getProductSKU());
							userInfos.put("purchase_token", Global.purchaseToken == null
									? "" : Global.purchaseToken);
							userInfos.put("package_name", mContext.getPackageName());
						}
						else {
							// A non-renewable purchase always reports the fixed SKU instead of the
							// stored product SKU.
							userInfos.put("renewable", "false");
							userInfos.put("product_sku", "zenritra1month");
						}
					} else if (ZenriTra.getInstance().getStoreName().equals("AmazonAppStore")) {
						userInfos.put("renewable", "true");
						userInfos.put("amz_user_id", Global.amazonUserId);
						userInfos.put("purchase_token", Global.purchaseToken);
					}
				} else {
					userInfos.put("response_status", "error");
				}
				
				JSONObject json = new JSONObject(userInfos);
				
				if (ZenriTra.debug) {
					Log.d(IGTAG, "User subscription end with data:\n" + json.toString());
				}
				
				return json.toString();
			}
			else {
				return null;
			}
		}

		return null;
	}
	
	/**
	 * Delegates straight to the activity, which owns the ad flow.
	 */
	@JavascriptInterface
	public void launchAd() {
		mContext.launchAd();
	}
	
	/**
	 * Finishing the activity closes the WebView page that holds this bridge.
	 */
	@JavascriptInterface
	public void closeWebView() {
		mContext.finish();
	}
}
