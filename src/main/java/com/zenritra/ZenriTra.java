/*
 * Holds one SDK object per init call in a static field: the portal settings read from resources,
 * the user's fields, and values kept in the "zenritra" preferences. init must run first, because
 * getInstance returns null and getGameId needs the instance until then. A login thread fills in
 * the user ID and status and then sets userLogged. The portal screen, opened through openWebView,
 * reads the flag and settings through the getters.
 */
package com.zenritra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.google.analytics.tracking.android.Tracker;
import com.its.View.R;
import com.zenritra.portal.LoginServer;

/**
 * The ZenriTra portal SDK: its settings, the user and the connection, for the portal's screen.
 */
public class ZenriTra {
	public static boolean debug = false;

	private static final String PREFS = "zenritra";
	private static ZenriTra instance;

	private Activity context;
	private final Tracker tracker = new Tracker();
	/**
	 * Wall-clock milliseconds at init, from System.currentTimeMillis.
	 */
	private long sdkStartTime;
	private SharedPreferences prefs;

	String gameId;
	int partnerId;
	String productSKU;
	int[] btobPartners;
	/**
	 * Set by openWebView and read back by the portal screen once it has started.
	 */
	int webViewFlag;
	String storeName;
	boolean appFirstLaunch;
	/**
	 * Kept under "free_games_left"; init reads it back with 0 as the default.
	 */
	int freeGamesLeft;

	String consumerId;
	/**
	 * Volatile because the login thread sets it. That write comes after userID and userStatus, so
	 * a thread that reads true also sees those two fields.
	 */
	volatile boolean userLogged = false;
	String userName, userEmail, userAge, userGender, userID;
	String userStartSubscription, userEndSubscription;
	String userStatus;
	boolean userRenewable = false;

	/**
	 * Starts the SDK for the game's activity with the settings of res/values/zenritra.xml, and logs
	 * the user in quietly.
	 */
	public static void init(Activity activity) {
		ZenriTra sdk = new ZenriTra();
		sdk.context = activity;
		sdk.sdkStartTime = System.currentTimeMillis();
		Resources res = activity.getResources();
		sdk.gameId = res.getString(R.string.zenritra_game_id);
		sdk.partnerId = res.getInteger(R.integer.zenritra_partner_id);
		sdk.productSKU = res.getString(R.string.zenritra_product_sku);
		sdk.btobPartners = res.getIntArray(R.array.zenritra_btob_partners);
		sdk.prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Read before it is overwritten below, so appFirstLaunch is true only on a start with no
		// saved flag and false on every later start; commit writes synchronously.
		sdk.appFirstLaunch = sdk.prefs.getBoolean("first_launch", true);
		sdk.prefs.edit().putBoolean("first_launch", false).commit();
		sdk.userStatus = sdk.prefs.getString("user_status", "");
		sdk.userEndSubscription = sdk.prefs.getString("user_end_sub", null);
		sdk.consumerId = sdk.prefs.getString("consumer_id", null);
		sdk.freeGamesLeft = sdk.prefs.getInt("free_games_left", 0);
		// Published before startUserLogin, so getInstance already returns this object while the
		// login thread runs; a later init replaces it.
		instance = sdk;
		sdk.startUserLogin();
	}

	public static ZenriTra getInstance() {
		return instance;
	}

	public static String getGameId() {
		return instance.gameId;
	}

	/**
	 * Opens the portal: 1 its home, 2 the user's account, 3 this game's page.
	 */
	public void openWebView(int flag) {
		// Stored before the screen starts, because the screen reads it back through
		// getWebViewFlag.
		webViewFlag = flag;
		context.startActivity(new Intent(context, InfinitWebViewActivity.class));
	}

	public Activity getContext() {
		return context;
	}

	public int getWebViewFlag() {
		return webViewFlag;
	}

	public int getPartnerId() {
		return partnerId;
	}

	public String getProductSKU() {
		return productSKU;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public long getSdkStartTime() {
		return sdkStartTime;
	}

	public Tracker getTracker() {
		return tracker;
	}

	public boolean isAppFirstLaunch() {
		return appFirstLaunch;
	}

	public boolean isBtoBPartner() {
		// Scans the partner ids from resources in order; an empty array means no partner is BtoB.
		for (int partner : btobPartners)
			if (partner == partnerId)
				return true;
		return false;
	}

	// A BtoB partner's user is known by the consumer id that the partner's portal gives
	public boolean isBtoBFirstLogin() {
		return isBtoBPartner() && consumerId == null;
	}

	public boolean checkInternet(Context c) {
		NetworkInfo network = connectivity(c).getActiveNetworkInfo();
		// With no active network the info is null, so the result is false.
		return network != null && network.isConnected();
	}

	public boolean isMobileNetworkAvailable() {
		NetworkInfo mobile = connectivity(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mobile != null && mobile.isAvailable();
	}

	public boolean setUpMobileConnection(Context c) {
		return setMobileDataEnabled(c, true);
	}

	public boolean setMobileDataEnabled(Context c, boolean enabled) {
		TelephonyManager telephony = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			telephony.setDataEnabled(enabled);
			// Reports whether the data state now matches the request; a SecurityException, such as
			// from missing permission, gives false.
			return telephony.isDataEnabled() == enabled;
		} catch (SecurityException e) {
			return false;
		}
	}

	private static ConnectivityManager connectivity(Context c) {
		return (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean isUserLogged() {
		return userLogged;
	}

	/**
	 * Quiet login at the portal's login server, on a thread of its own.
	 */
	public void startUserLogin() {
		// Reset first, so callers do not see true from an earlier login while this one runs.
		userLogged = false;
		new Thread() {
			@Override
			public void run() {
				// Runs on the new thread with the consumer id, game id and partner id loaded by
				// init; the consumer id is null until one was set and saved.
				LoginServer.Account account = LoginServer.quietLogin(consumerId, gameId, partnerId);
				userID = account.userId;
				userStatus = account.status;
				userLogged = true;
			}
		}.start();
	}

	public void setConsumerId(String consumerId) {
		this.consumerId = consumerId;
		// Saved so that init reloads it on later starts, which keeps isBtoBFirstLogin false from
		// then on.
		prefs.edit().putString("consumer_id", consumerId).commit();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserAge() {
		return userAge;
	}

	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}

	public String getUserGender() {
		return userGender;
	}

	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}

	public String getUserID() {
		return userID;
	}

	public String getUserStartSubscription() {
		return userStartSubscription;
	}

	public void setUserStartSubscription(String userStartSubscription) {
		this.userStartSubscription = userStartSubscription;
	}

	public String getUserEndSubscription() {
		return userEndSubscription;
	}

	public void setUserEndSubscription(String userEndSubscription) {
		this.userEndSubscription = userEndSubscription;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public boolean isUserRenewable() {
		return userRenewable;
	}

	public void setUserRenewable(boolean userRenewable) {
		this.userRenewable = userRenewable;
	}

	/**
	 * Keeps the status and the end of the subscription for the next starts.
	 */
	public void saveStatusAndEndSub() {
		// Only the status and the end date are written; init reads them back with "" and null as
		// defaults. The start date, name and other user fields are not kept.
		prefs.edit().putString("user_status", userStatus).putString("user_end_sub", userEndSubscription).commit();
	}

	public void updateFreeGamesLeft() {
		// Raises the stored count by one on each call, for example from 2 to 3, and commits it at
		// once.
		freeGamesLeft++;
		prefs.edit().putInt("free_games_left", freeGamesLeft).commit();
	}

	public Bitmap getSplashScreen() {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.zenritra_splash);
	}

	public void displayAd() {
		Chartboost chartboost = Chartboost.sharedChartboost();
		// onStart with the game's activity comes before showInterstitial.
		chartboost.onStart(context);
		chartboost.showInterstitial();
	}

	public void showCustomToastMessage(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public void showCustomAlertMessage(String message, String title) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
