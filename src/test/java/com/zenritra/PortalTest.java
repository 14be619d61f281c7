/*
 * Drives the ZenriTra portal end to end under Robolectric. Each test starts TestGame, waits for
 * the singleton to log the user in, and opens InfinitWebViewActivity from the intent that
 * openWebView queues. It then reads the activity's private web view and its InfinitAPI JavaScript
 * interface to check page URLs, wait screens, back handling, store purchases, ads and bridge
 * calls. Purchase state lives in statics of Global and PurchasingManager and in the billing
 * object's fields, which reset() restores after every test. waitFor is the shared way to let
 * background work land: it runs the main looper until a condition holds or five seconds pass.
 */
package com.zenritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt.ItemType;
import com.android.vending.billing.InAppBillingService;
import com.evsavex.game.base.activities.TestGame;
import com.its.View.R;
import com.pollfish.main.PollFish;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {

	/**
	 * Tests steer this billing object through its paying and subscriptions fields, and reset()
	 * restores them to false and true.
	 */
	private final InAppBillingService billing = InAppBillingService.bind(null);
	private TestGame game;
	private ZenriTra sdk;
	private InfinitWebViewActivity portal;

	/**
	 * Between checks it runs queued main-looper tasks, so UI work posted from background threads
	 * can complete. The 5 ms sleep gives those threads time to run. Past 5000 ms the test fails
	 * with "timed out" instead of hanging, and an interrupt also fails it.
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				fail();
			}
		}
	}

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(TestGame.class).setup().get();
		sdk = ZenriTra.getInstance();
		// Login finishes off the test thread, so every test starts only once isUserLogged is true.
		waitFor(sdk::isUserLogged);
	}

	@After
	public void reset() {
		// These values are static or shared, so leaving them changed would leak one test's
		// purchase state into the next.
		Global.isSubscriptionProcessActif = false;
		Global.didSubscriptionFail = false;
		billing.paying = false;
		billing.subscriptions = true;
		PurchasingManager.status = PurchaseRequestStatus.FAILED;
		PurchasingManager.userId = null;
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static NetworkInfo network(int type) {
		// Builds a connected, available NetworkInfo of the given type, with subtype 0.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	/**
	 * openWebView only records a started intent on the game. This helper builds and sets up the
	 * activity from that intent and keeps it in portal, which webView(), bridge() and text() read.
	 * Calling it again replaces portal. Flags seen here: 1 loads the portal root, 2 the account
	 * page, 3 the game's detail page with a leaderboard anchor.
	 */
	private InfinitWebViewActivity open(int flag) {
		sdk.openWebView(flag);
		portal = Robolectric.buildActivity(InfinitWebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		return portal;
	}

	private WebView webView() {
		try {
			// infinitWebView is private, so it is read by reflection. If the field is renamed, the
			// lookup surfaces as an AssertionError rather than a checked exception.
			Field field = InfinitWebViewActivity.class.getDeclaredField("infinitWebView");
			field.setAccessible(true);
			return (WebView) field.get(portal);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the portal's page to be loaded in its web view and gives the URL. */
	private String loadedUrl() {
		waitFor(() -> shadowOf(webView()).getLastLoadedUrl() != null);
		return shadowOf(webView()).getLastLoadedUrl();
	}

	/**
	 * It waits for a loaded page before looking up the interface registered under InfinitAPI, so
	 * callers get the object the page itself would call.
	 */
	private InfinitWebViewInterface bridge() {
		loadedUrl();
		return (InfinitWebViewInterface) shadowOf(webView()).getJavascriptInterface("InfinitAPI");
	}

	private String text(int id) {
		return ((TextView) portal.findViewById(id)).getText().toString();
	}

	private String poll(String store) throws Exception {
		// Passing true returns the current subscription status instead of starting a payment. A
		// JSON answer is parsed and serialised again so comparisons do not depend on the original
		// spacing, and a null answer, meaning still pending, passes through.
		String status = bridge().subscribeUserWithStoreAndProduct(store, true);
		return status == null ? null : new JSONObject(status).toString();
	}

	@Test
	public void withoutInternetTheWaitScreenShowsTheError() {
		// With no active network, the wait screen shows the error title and the no-internet
		// message, and no page is used.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		open(1);
		assertEquals(game.getString(R.string.zenritra_error), text(R.id.zenritra_wait_title));
		assertEquals(game.getString(R.string.zenritra_no_internet_message), text(R.id.zenritra_wait_message));
	}

	@Test
	public void portalAndGamePagesLoadWithTheQuietLogin() throws Exception {
		open(1);
		String url = loadedUrl();
		assertTrue(url, url.startsWith("https://url1.gameportal.example?webview=1&quietLogin="));
		// The quietLogin value is URL-safe Base64 JSON of the logged user. The 11 is the length of
		// "quietLogin=", so the substring starts at the encoded value.
		JSONObject user = new JSONObject(new String(Base64.decode(url.substring(url.indexOf("quietLogin=") + 11), Base64.URL_SAFE)));
		assertEquals(sdk.getUserID(), user.getString("user_id"));
		assertEquals("1501", user.getString("game_id"));
		// The web view stays hidden until the page reports full progress, as the progress test
		// below shows.
		assertEquals(View.GONE, webView().getVisibility());

		open(3);
		url = loadedUrl();
		assertTrue(url, url.startsWith("https://url1.gameportal.example/games/1501-detail.html?webview=1&quietLogin="));
		assertTrue(url.endsWith("#leaderboardGAME"));
	}

	@Test
	public void accountPageOnFirstLaunchWaitsForTheLogin() throws Exception {
		// On a first launch with no login yet, the account page must not load: after 200 ms and a
		// looper pass no URL is recorded. Only startUserLogin lets it load.
		sdk.appFirstLaunch = true;
		sdk.userLogged = false;
		open(2);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(webView()).getLastLoadedUrl());
		sdk.startUserLogin();
		assertTrue(loadedUrl().startsWith("https://url1.gameportal.example/account.html?webview=1&quietLogin="));
	}

	@Test
	public void accountPageClosesForOtherBtoBPartnersAndConsumers() {
		// Partner 4 with a consumer id closes the account page instead of loading it, and so does
		// partner 1 with user status "C".
		sdk.partnerId = 4;
		sdk.consumerId = "consumer-4";
		open(2);
		waitFor(portal::isFinishing);

		sdk.partnerId = 1;
		sdk.userStatus = "C";
		open(2);
		waitFor(portal::isFinishing);
	}

	@Test
	public void btobFirstLoginSynchronises() {
		sdk.partnerId = 4;
		// Partner 4 on mobile data loads the sync page and titles the wait screen for
		// synchronisation. Without the phone-state permission, the same path ends in the
		// no-mobile-data error. With no mobile network at all, the sync URL carries mobiledata=0.
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE));
		open(1);
		assertEquals("https://url4.gameportal.example/sync.html?webview=1", loadedUrl());
		assertEquals("Sychronisation", text(R.id.zenritra_wait_title));
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		open(1);
		waitFor(() -> text(R.id.zenritra_wait_title).equals(game.getString(R.string.zenritra_error)));
		assertEquals(game.getString(R.string.zenritra_no_mobile_data_message), text(R.id.zenritra_wait_message));

		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		open(1);
		assertEquals("https://url4.gameportal.example/sync.html?webview=1&mobiledata=0", loadedUrl());
		// The view found by id is the same object held in infinitWebView, so the reflective reads
		// match the layout.
		assertSame(portal.findViewById(R.id.zenritra_webview), webView());
	}

	@Test
	public void partnerFiveShowsItsSplashBehindThePortal() {
		sdk.partnerId = 5;
		open(1);
		// Partner 5 sets a per-game splash as the wait container's background, and game ids 1501
		// and 1502 give different top-left pixels.
		BitmapDrawable splash = (BitmapDrawable) portal.findViewById(R.id.zenritra_wait_container).getBackground();
		assertEquals(0xff1b5e20, splash.getBitmap().getPixel(0, 0));
		sdk.gameId = "1502";
		open(1);
		splash = (BitmapDrawable) portal.findViewById(R.id.zenritra_wait_container).getBackground();
		assertEquals(0xff0d47a1, splash.getBitmap().getPixel(0, 0));
	}

	@Test
	public void progressShowsThePageThenTheCentralSpinner() {
		open(1);
		loadedUrl();
		ProgressBar bar = portal.findViewById(R.id.infinit_webview_progressbar);
		ProgressBar spinner = portal.findViewById(R.id.zenritra_webview_progressbar2);
		// The chrome client is driven directly. Below 100, the top bar shows the value and the
		// page stays hidden. At 100, the page appears, the bar goes, and a launch-timing hit is
		// the tracker's first hit.
		shadowOf(webView()).getWebChromeClient().onProgressChanged(webView(), 40);
		assertEquals(40, bar.getProgress());
		assertEquals(View.GONE, webView().getVisibility());
		shadowOf(webView()).getWebChromeClient().onProgressChanged(webView(), 100);
		assertEquals(View.VISIBLE, webView().getVisibility());
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(sdk.getTracker().getHits().get(0).startsWith("timing|Launch times|"));

		// After the first full load, progress uses the central spinner instead: it is shown at 50
		// and hidden at 100.
		shadowOf(webView()).getWebChromeClient().onProgressChanged(webView(), 50);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		shadowOf(webView()).getWebChromeClient().onProgressChanged(webView(), 100);
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void backGoesBackOnlyOnDetailAndPaypalPages() {
		open(1);
		loadedUrl();
		// setCanGoBack(true) makes the result depend only on the URL. The game detail page and the
		// payment page each call goBack, two in all, while the games list page does not, so the
		// count stays 2.
		shadowOf(webView()).setCanGoBack(true);
		webView().loadUrl("https://url1.gameportal.example/games/1500-detail.html");
		assertTrue(portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		webView().loadUrl("https://www.paypal.example/pay");
		portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, shadowOf(webView()).getGoBackInvocations());
		webView().loadUrl("https://url1.gameportal.example/games.html");
		portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, shadowOf(webView()).getGoBackInvocations());
	}

	/**
	 * Starts a Google Play purchase from the bridge and returns the intent the portal launched for
	 * a result. That intent carries the purchase data, which the tests hand back as the result's
	 * extras.
	 */
	private Intent payOnThePurchaseScreen() {
		bridge().subscribeUserWithStoreAndProduct("GooglePlay", false);
		return shadowOf(portal).getNextStartedActivityForResult().intent;
	}

	@Test
	public void googlePlaySubscriptionUnpaidThenPaid() throws Exception {
		open(1);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// With paying false, the purchase fails at once, sets didSubscriptionFail and shows no new
		// alert, and polling then gives the error status.
		bridge().subscribeUserWithStoreAndProduct("GooglePlay", false);
		assertTrue(Global.didSubscriptionFail);
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("{\"response_status\":\"error\"}", poll("GooglePlay"));

		billing.paying = true;
		Intent screen = payOnThePurchaseScreen();
		// While the purchase screen is open the status is null. A RESULT_OK carrying the screen's
		// own extras completes it with renewable true, the subscription SKU and the token from
		// purchase_info.
		assertNull(poll("GooglePlay"));
		shadowOf(portal).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtras(screen));
		JSONObject status = new JSONObject(poll("GooglePlay"));
		assertEquals("ok", status.getString("response_status"));
		assertEquals("true", status.getString("renewable"));
		assertEquals("zenritra_subscription", status.getString("product_sku"));
		assertEquals(new JSONObject(status.getString("purchase_info")).getString("purchaseToken"), status.getString("purchase_token"));
	}

	@Test
	public void googlePlayInAppPurchaseIsConsumed() throws Exception {
		// With subscriptions off, the purchase uses the one-month in-app product. Once it is
		// recorded, the purchase has been consumed, so consuming the same token again answers
		// RESULT_ITEM_NOT_OWNED.
		billing.subscriptions = false;
		billing.paying = true;
		open(1);
		Intent screen = payOnThePurchaseScreen();
		assertEquals("zenritra1month", new JSONObject(screen.getStringExtra("INAPP_PURCHASE_DATA")).getString("productId"));
		shadowOf(portal).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtras(screen));
		waitFor(() -> !Global.isSubscriptionProcessActif);
		JSONObject status = new JSONObject(poll("GooglePlay"));
		assertEquals("false", status.getString("renewable"));
		assertEquals("zenritra1month", status.getString("product_sku"));
		String token = new JSONObject(screen.getStringExtra("INAPP_PURCHASE_DATA")).getString("purchaseToken");
		assertEquals(InAppBillingService.RESULT_ITEM_NOT_OWNED, billing.consumePurchase(3, game.getPackageName(), token));
	}

	@Test
	public void googlePlayRefusesAnotherUsersPurchaseAndReportsCancel() throws Exception {
		billing.paying = true;
		open(1);
		Intent screen = payOnThePurchaseScreen();
		String owner = sdk.userID;
		// Changing userID between purchase and result makes the purchase belong to another user,
		// so it is rejected with an authenticity alert and marked as failed.
		sdk.userID = "someone-else";
		shadowOf(portal).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtras(screen));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Authenticity verification failed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(Global.didSubscriptionFail);

		sdk.userID = owner;
		screen = payOnThePurchaseScreen();
		// A cancelled result shows the user-cancelled alert instead.
		shadowOf(portal).receiveResult(screen, Activity.RESULT_CANCELED, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("User canceled.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void amazonPurchaseEachStatus() throws Exception {
		// Partner 2 takes the AmazonAppStore path. A successful subscription reports the store's
		// user id and Global.purchaseToken, and logs a transaction hit.
		sdk.partnerId = 2;
		open(1);
		PurchasingManager.userId = "amzn1.account.kyo";
		PurchasingManager.status = PurchaseRequestStatus.SUCCESSFUL;
		PurchasingManager.itemType = ItemType.SUBSCRIPTION;
		bridge().subscribeUserWithStoreAndProduct("AmazonAppStore", false);
		waitFor(() -> !Global.isSubscriptionProcessActif);
		JSONObject status = new JSONObject(poll("AmazonAppStore"));
		assertEquals("amzn1.account.kyo", status.getString("amz_user_id"));
		assertEquals(Global.purchaseToken, status.getString("purchase_token"));
		assertTrue(sdk.getTracker().getHits().stream().anyMatch(hit -> hit.startsWith("transaction|")));

		// Each row is a status plus an item type, or null. A null type keeps the previous one, so
		// the first three rows still use SUBSCRIPTION. Every row, including success for a
		// consumable or entitled item, must end in the error status.
		Object[][] refused = { { PurchaseRequestStatus.FAILED, null }, { PurchaseRequestStatus.INVALID_SKU, null },
				{ PurchaseRequestStatus.ALREADY_ENTITLED, null }, { PurchaseRequestStatus.SUCCESSFUL, ItemType.CONSUMABLE },
				{ PurchaseRequestStatus.SUCCESSFUL, ItemType.ENTITLED } };
		for (Object[] answer : refused) {
			PurchasingManager.status = (PurchaseRequestStatus) answer[0];
			if (answer[1] != null)
				PurchasingManager.itemType = (ItemType) answer[1];
			bridge().subscribeUserWithStoreAndProduct("AmazonAppStore", false);
			waitFor(() -> !Global.isSubscriptionProcessActif);
			assertEquals("{\"response_status\":\"error\"}", poll("AmazonAppStore"));
		}
		// The refusals leave the purchase-error toast as the latest one.
		assertEquals(game.getString(R.string.zenritra_errorpurchase), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adsShowAReceivedSurveyElseAnInterstitial() {
		open(1);
		// With no survey received, launchAd shows a dialog. After a survey arrives, launchAd opens
		// no new dialog, and completing the survey leaves one free game. The next ad is then a
		// different dialog.
		bridge().launchAd();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		PollFish.surveyReceived();
		bridge().launchAd();
		assertSame(ad, ShadowDialog.getLatestDialog());
		PollFish.surveyCompleted();
		assertEquals(1, sdk.freeGamesLeft);
		bridge().launchAd();
		assertNotEquals(ad, ShadowDialog.getLatestDialog());
	}

	@Test
	public void javaScriptBridge() throws Exception {
		open(1);
		InfinitWebViewInterface js = bridge();
		js.showToast("Welcome back");
		js.showDialog("Your subscription ends soon", "Account");
		// The looper pass runs any posted UI work before the toast and dialog are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
		assertEquals("Account", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(sdk.getUserID(), new JSONObject(js.getUserInformations(null)).getString("user_id"));

		js.updateCustomerInformations("Kyo", "kyo@example.org", "19", "M");
		assertEquals("kyo@example.org", sdk.getUserEmail());
		// Status C makes the user renewable. Running init again reads the end date and status back
		// from the zenritra preferences, which shows these are stored and not only held in memory.
		js.updateAccountInformations("C", "2026-01-01", "2026-12-31");
		assertTrue(sdk.isUserRenewable());
		ZenriTra.init(game);
		assertEquals("2026-12-31", ZenriTra.getInstance().getUserEndSubscription());
		assertEquals("C", game.getSharedPreferences("zenritra", Context.MODE_PRIVATE).getString("user_status", null));

		WifiManager wifi = (WifiManager) portal.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is off and no network is active. The helper thread spins until setUpWifiConnection
		// turns Wi-Fi on, then publishes a Wi-Fi network, and the assert expects the call to
		// return true once that network exists.
		wifi.setWifiEnabled(false);
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		new Thread(() -> {
			while (!wifi.isWifiEnabled())
				Thread.onSpinWait();
			shadowOf(connectivity()).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
		}).start();
		assertTrue(js.setUpWifiConnection(true));
		// With no mobile network, setupMobileConnection(true) answers okWIFI. Once mobile is
		// present and active, setupMobileConnection(false) answers ok3G.
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals("okWIFI", js.setupMobileConnection(true));
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE));
		shadowOf(connectivity()).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
		assertEquals("ok3G", js.setupMobileConnection(false));

		PackageInfo kof97 = new PackageInfo();
		kof97.packageName = "com.evsavex.neogeo.kof97";
		// Only the kof97 package is installed, so getInstalledGames rewrites that key to "true"
		// and leaves the kof2002 key "false". launchGame then starts the named activity.
		shadowOf(game.getPackageManager()).installPackage(kof97);
		assertTrue(js.isGameInstalled("com.evsavex.neogeo.kof97"));
		JSONObject installed = new JSONObject(js.getInstalledGames("{\"com.evsavex.neogeo.kof97\":\"false\",\"com.evsavex.neogeo.kof2002\":\"false\"}"));
		assertEquals("true", installed.getString("com.evsavex.neogeo.kof97"));
		assertEquals("false", installed.getString("com.evsavex.neogeo.kof2002"));
		js.launchGame("com.evsavex.neogeo.kof97", "com.evsavex.neogeo.kof97.MainActivity");
		assertEquals("com.evsavex.neogeo.kof97.MainActivity", shadowOf(portal).getNextStartedActivity().getComponent().getClassName());

		// closeWebView finishes the portal. A fresh portal given a consumer id through
		// getUserInformations answers an empty string, finishes itself, and stores status C and
		// the consumer id.
		js.closeWebView();
		assertTrue(portal.isFinishing());
		open(1);
		assertEquals("", bridge().getUserInformations("consumer-7"));
		assertTrue(portal.isFinishing());
		assertEquals("C", sdk.getUserStatus());
		assertEquals("consumer-7", game.getSharedPreferences("zenritra", Context.MODE_PRIVATE).getString("consumer_id", null));
	}

	@Test
	public void purchaseMessagesSetTheSubscriptionState() {
		open(1);
		loadedUrl();
		Global.isSubscriptionProcessActif = true;
		// Message 2 ends the purchase process, sets didSubscriptionFail and shows the
		// purchase-error toast, while message 3 clears the failure flag.
		portal.handleMessage(Message.obtain(null, 2));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Global.didSubscriptionFail);
		assertFalse(Global.isSubscriptionProcessActif);
		assertEquals(game.getString(R.string.zenritra_errorpurchase), ShadowToast.getTextOfLatestToast());
		portal.handleMessage(Message.obtain(null, 3));
		assertFalse(Global.didSubscriptionFail);
	}
}
