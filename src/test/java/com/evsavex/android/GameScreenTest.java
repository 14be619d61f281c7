/*
 * Robolectric tests that build the game's OuyaActivity before each test and check what reaches the
 * engine, the dialogs, the toasts and the started intents. Engine calls are read back as system
 * properties named "Emulator." plus the method name. Each property holds the call's arguments
 * joined by commas, or an empty string for a call without arguments. Static feature flags and
 * device states are set inside tests and undone after each one, because statics outlive the
 * activity. Dialogs and posted work are driven through the main looper with idle.
 */
package com.evsavex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.bda.controller.Controller;
import com.chartboost.sdk.Chartboost;
import com.evsavex.multiplayer.MultiplayerAndroid;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.games.GamesClient;
import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import tv.ouya.console.api.OuyaController;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	private ActivityController<OuyaActivity> controller;
	private OuyaActivity game;

	/** Clears what the engine stand-in recorded. */
	static void clearEngine() {
		for (String key : System.getProperties().stringPropertyNames())
			if (key.startsWith("Emulator."))
				System.clearProperty(key);
	}

	/**
	 * Returns null for a method not called since the last clearEngine.
	 */
	static String engine(String method) {
		return System.getProperty("Emulator." + method);
	}

	/**
	 * Runs the tasks posted to the main looper, so work that the code under test posted has
	 * happened before the assertions.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a button of the newest dialog and then idles, so work posted by the click listener
	 * has run too; returns that dialog for later checks.
	 */
	static AlertDialog clickLatest(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		idle();
		return dialog;
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Registers a package with the shadow PackageManager, so the game's checks for installed
	 * clients find it.
	 */
	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(EvsaVexActivity.instance.getPackageManager()).installPackage(info);
	}

	private Intent nextStarted() {
		return shadowOf(game).getNextStartedActivity();
	}

	@Before
	public void start() {
		clearEngine();
		// setup runs create, start and resume, so every test begins with a resumed game.
		controller = Robolectric.buildActivity(OuyaActivity.class).setup();
		game = controller.get();
	}

	@After
	public void reset() {
		// Static flags outlive the activity; clearing them keeps one test's settings out of the
		// next test.
		EvsaVexActivity.USE_SL = false;
		EvsaVexActivity.USE_GOOGLE_PLAY_GAME_SERVICES = false;
		EvsaVexActivity.USE_AMAZON_GAMECIRCLE = false;
		EvsaVexActivity.USE_CHARTBOOST = false;
		EvsaVexActivity.T_STORE_BUILD = false;
		// Also resets the player account and the MOGA and OUYA states that the sign-in and
		// controller tests change.
		GamesClient.playerAccount = null;
		Controller.connectDevice(false, false);
		OuyaController.detach(0);
	}

	@Test
	public void startAndLifecycleReachTheEngineAndServices() {
		// The device string is the manufacturer and the model joined by one space.
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, engine("setDevice"));
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(game, EvsaVexActivity.instance);
		assertTrue(FlurryAgent.isSessionActive(game));
		assertEquals(game, MultiplayerAndroid.Singleton().activity);
		// No MOGA is connected at setup, so the resume reports neither connected nor Pro.
		assertEquals("false,false", engine("setMogaInfos"));
		// Back is consumed by the game, while volume up is left to the system.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(game.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));

		// The multiplayer layer gets Android's request and result codes in their places
		game.startActivityForResult(new Intent("pick"), 7);
		// The result is matched to the intent started above, so request code 7 comes back in its
		// place.
		shadowOf(game).receiveResult(new Intent("pick"), Activity.RESULT_OK, null);
		assertEquals(7, MultiplayerAndroid.Singleton().requestCode);
		assertEquals(Activity.RESULT_OK, MultiplayerAndroid.Singleton().resultCode);

		controller.pause();
		// A pause tells the engine that the card is gone.
		assertEquals("", engine("nativeUnmount"));
		// Destroy ends the analytics session and unregisters the SD card receiver.
		controller.stop().destroy();
		assertFalse(FlurryAgent.isSessionActive(game));
		for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(game.getApplication()).getRegisteredReceivers())
			assertFalse(wrapper.broadcastReceiver instanceof SDCardHandler);
	}

	@Test
	public void audioFocusIsRequestedOnResumeAndGivenUpOnPermanentLoss() {
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		// Resume requests audio focus with the game's own listener.
		assertEquals(game.afChangeListener, shadowOf(audio).getLastAudioFocusRequest().listener);
		assertNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
		// A transient loss keeps the focus request; only a permanent loss abandons it.
		game.afChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
		game.afChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertEquals(game.afChangeListener, shadowOf(audio).getLastAbandonedAudioFocusListener());
	}

	@Test
	public void backGoesToTheChartboostInterstitialFirst() {
		EvsaVexActivity.USE_CHARTBOOST = true;
		OuyaActivity shown = Robolectric.buildActivity(OuyaActivity.class).setup().get();
		// The first back is taken by the interstitial and leaves the screen open; the second
		// finishes it, and Chartboost then has nothing left to handle.
		shown.onBackPressed();
		assertFalse(shown.isFinishing());
		shown.onBackPressed();
		assertTrue(shown.isFinishing());
		assertFalse(Chartboost.sharedChartboost().onBackPressed());
	}

	@Test
	public void refusedLicenceShowsTheDialogWhoseButtonEndsTheScreen() {
		// The licence check runs during setup and is refused here, so its dialog is already the
		// latest one.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(LaunchActivity.strings.getString("unlicensed_message"), message(dialog));
		assertFalse(game.isFinishing());
		clickLatest(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void playGameServicesSignInAchievementsAndLeaderboards() {
		EvsaVexActivity.USE_GOOGLE_PLAY_GAME_SERVICES = true;
		// Without the Google Play services packages installed, social features are off and
		// starting shows the missing toast.
		assertFalse(EvsaVexActivity.socialIsEnabled());
		EvsaVexActivity.startPlayGameServices();
		idle();
		assertEquals(LaunchActivity.strings.getString("ggs_missing"), ShadowToast.getTextOfLatestToast());

		install("com.google.android.gms");
		install("com.google.android.gsf");
		// A new activity is built so that its checks see the packages just installed.
		game = Robolectric.buildActivity(OuyaActivity.class).setup().get();
		assertTrue(EvsaVexActivity.socialIsEnabled());
		EvsaVexActivity.startPlayGameServices();
		idle();
		// With no player account the sign-in fails, the engine hears false and showing
		// achievements gives the error toast.
		assertEquals("false", engine("nativeSetSignIn"));
		assertFalse(EvsaVexActivity.socialIsConnected());
		EvsaVexActivity.showAchievements();
		idle();
		assertEquals(LaunchActivity.strings.getString("ggs_error"), ShadowToast.getTextOfLatestToast());

		// Any account name makes the next connect succeed.
		GamesClient.playerAccount = "player@example.org";
		EvsaVexActivity.startPlayGameServices();
		idle();
		assertEquals("true", engine("nativeSetSignIn"));
		assertTrue(EvsaVexActivity.socialIsConnected());
		EvsaVexActivity.showAchievements();
		EvsaVexActivity.showLeaderBoards();
		idle();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", nextStarted().getAction());
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", nextStarted().getAction());
		// postAchievement maps the engine's key to the Play Games id through achievements_id_ht,
		// here FIRST_WIN to CgkI-first-win.
		game.achievements_id_ht = new Hashtable<String, String>();
		game.achievements_id_ht.put("FIRST_WIN", "CgkI-first-win");
		EvsaVexActivity.postAchievement("FIRST_WIN");
		idle();
		assertTrue(game.getGamesClient().isUnlocked("CgkI-first-win"));

		// Sign-out tells the engine false and shows a toast; posting an achievement after that
		// only shows the error toast.
		EvsaVexActivity.stopPlayGameServices();
		idle();
		assertEquals("false", engine("nativeSetSignIn"));
		assertFalse(EvsaVexActivity.socialIsConnected());
		assertEquals(LaunchActivity.strings.getString("ggs_signout"), ShadowToast.getTextOfLatestToast());
		EvsaVexActivity.postAchievement("FIRST_WIN");
		idle();
		assertEquals(LaunchActivity.strings.getString("ggs_error_show_achiev"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scoreloopAsksForTheTermsThenShowsItsScreens() {
		EvsaVexActivity.USE_SL = true;
		assertFalse(EvsaVexActivity.socialIsConnected());
		// The terms dialog is already posted by setup; accepting it connects Scoreloop.
		idle();
		clickLatest(DialogInterface.BUTTON_POSITIVE);
		assertTrue(EvsaVexActivity.socialIsConnected());
		assertTrue(EvsaVexActivity.socialIsEnabled());
		EvsaVexActivity.showAchievements();
		EvsaVexActivity.showLeaderBoards();
		assertEquals(LeaderboardsScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(AchievementsScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
		// With Scoreloop the key is passed through unchanged, so award.first_win is the Scoreloop
		// award id itself.
		EvsaVexActivity.postAchievement("award.first_win");
		idle();
		assertTrue(ScoreloopManagerSingleton.get().getAchievement("award.first_win").isAchieved());
		// A score submission opens the result overlay.
		game.onScoreSubmit(0, null);
		assertEquals(ShowResultOverlayActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void gameCircleStateComesFromItsFlag() {
		EvsaVexActivity.USE_AMAZON_GAMECIRCLE = true;
		assertFalse(EvsaVexActivity.socialIsConnected());
		// The connection state comes straight from b_connectedToGameCircle.
		game.b_connectedToGameCircle = true;
		assertTrue(EvsaVexActivity.socialIsConnected());
		assertTrue(EvsaVexActivity.socialIsEnabled());
	}

	@Test
	public void saveReplayDialogYesSavesInTheEngine() {
		EvsaVexActivity.SaveReplay();
		idle();
		assertEquals(LaunchActivity.strings.getString("save_replay"), message(ShadowAlertDialog.getLatestAlertDialog()));
		// Nothing reaches the engine until Yes is pressed.
		assertNull(engine("saveReplay"));
		clickLatest(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", engine("saveReplay"));
	}

	@Test
	public void moreGamesYesOpensThePublisherPageThroughOpenURL() {
		EvsaVexActivity.workerBeeMoreGames();
		idle();
		clickLatest(DialogInterface.BUTTON_POSITIVE);
		Intent opened = nextStarted();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// The app query value is the test app's package name.
		assertEquals(Uri.parse("http://www.publisher.example/sp/?app=com.evsavex.neogeo.kof98"), opened.getData());
	}

	@Test
	public void rateOpensTheStoreAndIsNotAskedAgain() {
		EvsaVexActivity.USE_GOOGLE_PLAY_GAME_SERVICES = true;
		EvsaVexActivity.RateApp();
		idle();
		AlertDialog rating = clickLatest(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Uri.parse("market://details?id=com.evsavex.neogeo.kof98"), nextStarted().getData());
		// Choosing to rate turns showRating off in the preferences.
		assertFalse(EvsaVexActivity.ratingPrefs.getBoolean("showRating", true));
		// A second RateApp finds showRating false and shows no dialog, so the latest dialog is
		// still the first one.
		EvsaVexActivity.RateApp();
		idle();
		assertEquals(rating, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tStoreNeedsItsClientForMoreGamesAndReview() {
		EvsaVexActivity.T_STORE_BUILD = true;
		// With no T-Store client installed, more games shows the client error and starts nothing.
		EvsaVexActivity.tStoreMoreGames();
		idle();
		assertEquals(LaunchActivity.strings.getString("tstore_client_error"), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertNull(nextStarted());

		install("com.skt.skaf.A000Z00040");
		EvsaVexActivity.tStoreMoreGames();
		idle();
		Intent store = nextStarted();
		assertEquals("COLLAB_ACTION", store.getAction());
		// More games opens a store search for the publisher.
		assertArrayEquals("SEARCH_ACTION/0/evsavex".getBytes(), store.getByteArrayExtra("com.skt.skaf.COL.URI"));

		EvsaVexActivity.RateApp();
		idle();
		clickLatest(DialogInterface.BUTTON_POSITIVE);
		// This package is not com.evsavex.ddtrilogy, so the review URI carries the second product
		// id.
		assertArrayEquals("PRODUCT_VIEW/0000388298/0/REVIEW".getBytes(), nextStarted().getByteArrayExtra("com.skt.skaf.COL.URI"));
	}

	/**
	 * Searches the view tree depth-first for the first WebView; returns null when there is none.
	 */
	private WebView findWebView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void inGameWebViewShowsLoadsScrollsInStepsAndGoes() {
		game.displayWebView(10, 20, 300, 200);
		idle();
		WebView web = findWebView(game.getWindow().getDecorView());
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) web.getLayoutParams();
		// Position and size come from displayWebView's arguments: a left margin of 10 and a height
		// of 200.
		assertEquals(10, params.leftMargin);
		assertEquals(200, params.height);
		game.updateURL("http://news.example/");
		idle();
		assertEquals("http://news.example/", shadowOf(web).getLastLoadedUrl());

		// From a scroll of 880, one step down is expected to reach 920 and the next 900; from 20,
		// one step up reaches -20 and the next 0.
		web.scrollTo(0, 880);
		game.scrollWebViewDown();
		idle();
		assertEquals(920, web.getScrollY());
		game.scrollWebViewDown();
		idle();
		assertEquals(900, web.getScrollY());
		web.scrollTo(0, 20);
		game.scrollWebViewUp();
		idle();
		assertEquals(-20, web.getScrollY());
		game.scrollWebViewUp();
		idle();
		assertEquals(0, web.getScrollY());

		// Removing twice must not fail, and afterwards no WebView is left.
		game.removeWebView();
		game.removeWebView();
		idle();
		assertNull(findWebView(game.getWindow().getDecorView()));
	}

	@Test
	public void screenSizeAndMogaInfosReachTheEngine() {
		EvsaVexActivity.GetScreenSize();
		// The engine gets the size bits of screenLayout, masked with 0x0f.
		assertEquals(String.valueOf(game.getResources().getConfiguration().screenLayout & 0x0f), engine("setScreenCategory"));
		EvsaVexActivity.GetMogaInfos(true, false);
		assertEquals("true,false", engine("setMogaInfos"));

		// A connected MOGA Pro is reported as true,true on the next resume.
		Controller.connectDevice(true, true);
		controller.pause().resume();
		assertEquals("true,true", engine("setMogaInfos"));
	}

	@Test
	public void controllerGuessFollowsPriority() {
		// Each step adds one more controller sign on top of the last, so each assertion checks
		// that the new sign outranks the earlier ones: Xperia models over touch, the Amazon box
		// over Xperia, OUYA over the Amazon box, and MOGA over OUYA.
		assertEquals(EvsaVexActivity.CONTROLLER_TOUCH, EvsaVexActivity.guessControllerId());
		// Both R800i and R88i are expected to count as Xperia.
		ShadowBuild.setDevice("R800i");
		assertEquals(EvsaVexActivity.CONTROLLER_XPERIA, EvsaVexActivity.guessControllerId());
		ShadowBuild.setDevice("R88i");
		assertEquals(EvsaVexActivity.CONTROLLER_XPERIA, EvsaVexActivity.guessControllerId());
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("AFTB");
		assertEquals(EvsaVexActivity.CONTROLLER_AMAZON_SBOX, EvsaVexActivity.guessControllerId());
		OuyaController.attach(0);
		assertEquals(EvsaVexActivity.CONTROLLER_OUYA, EvsaVexActivity.guessControllerId());
		Controller.connectDevice(true, false);
		assertEquals(EvsaVexActivity.CONTROLLER_MOGA, EvsaVexActivity.guessControllerId());
	}

	@Test
	public void sdCardBroadcastsMountAndUnmountInTheEngine() {
		// The unmount broadcast reaches the receiver that the game registered.
		game.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
		idle();
		assertEquals("", engine("nativeUnmount"));
		clearEngine();
		// While the card is unmounted, a resume does not mount it again.
		controller.pause().resume();
		assertNull(engine("nativeMount"));

		game.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		idle();
		assertEquals("", engine("nativeMount"));
		clearEngine();
		// Once the card is mounted, a pause records an unmount and the resume records a mount.
		controller.pause().resume();
		assertEquals("", engine("nativeMount"));
		assertNotEquals(null, engine("nativeUnmount"));
	}
}
