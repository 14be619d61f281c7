/*
 * Exercises OuyaActivity's purchase path against OuyaFacade. requestPurchase takes an index into
 * purchasableItems and reports its result to the engine under finishPayment. Off Ouya hardware,
 * the answer comes from a boolean per item kept in a private preferences file. On hardware, the
 * listed products and receipts decide it. The before hook empties the engine values and sets two
 * item ids. The after hook restores the singleton store and OuyaActivity's statics, because tests
 * change them and statics outlive a single test.
 */
package com.evsavex.android;

import static com.evsavex.android.GameScreenTest.clearEngine;
import static com.evsavex.android.GameScreenTest.engine;
import static com.evsavex.android.GameScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.KeyPairGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tv.ouya.console.api.OuyaFacade;
import tv.ouya.console.api.Product;
import tv.ouya.console.api.Receipt;

@RunWith(RobolectricTestRunner.class)
public class OuyaStoreTest {

	/**
	 * The facade is a process-wide singleton, so whatever a test sets on it stays for later tests
	 * unless reset() clears it.
	 */
	private final OuyaFacade store = OuyaFacade.getInstance();

	@Before
	public void items() {
		clearEngine();
		OuyaActivity.purchasableItems = new String[] { "kof98.team", "kof98.boss" };
	}

	@After
	public void reset() {
		store.ouyaHardware = false;
		store.selling = false;
		store.listed.clear();
		store.receipts.clear();
		OuyaActivity.applicationKey = null;
		OuyaActivity.purchasableItems = null;
	}

	/**
	 * The key is OUYA_PREF_KEY formatted with the item id, and an absent key reads as false.
	 */
	private static boolean offlineFlag(Context context, String item) {
		SharedPreferences prefs = context.getSharedPreferences(OuyaActivity.OUYA_PREF_FILE, Context.MODE_PRIVATE);
		return prefs.getBoolean(String.format(OuyaActivity.OUYA_PREF_KEY, item), false);
	}

	private static void setOfflineFlag(Context context, String item) {
		// commit() writes synchronously, so the activity sees the flag on its next read.
		context.getSharedPreferences(OuyaActivity.OUYA_PREF_FILE, Context.MODE_PRIVATE).edit()
				.putBoolean(String.format(OuyaActivity.OUYA_PREF_KEY, item), true).commit();
	}

	/**
	 * Sets hardware mode, a fresh RSA public key, both products and a receipt for kof98.boss only.
	 * These are set before setup(), because the next tests show that the activity's startup
	 * already applies the receipts to the offline flags.
	 */
	private ActivityController<OuyaActivity> onOuya() throws Exception {
		store.ouyaHardware = true;
		OuyaActivity.applicationKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
		store.listed.add(new Product("kof98.team", "Team pack", 99));
		store.listed.add(new Product("kof98.boss", "Boss pack", 199));
		store.receipts.add(new Receipt("kof98.boss"));
		return Robolectric.buildActivity(OuyaActivity.class).setup();
	}

	@Test
	public void offlinePurchaseFollowsTheStoredFlagAndRangeIsChecked() {
		OuyaActivity game = Robolectric.buildActivity(OuyaActivity.class).setup().get();
		// Index 2 is past the two items and answers "2". Index 0 also answers "2" until
		// kof98.team's stored flag is set, after which it answers "1".
		OuyaActivity.requestPurchase(2);
		assertEquals("2", engine("finishPayment"));
		OuyaActivity.requestPurchase(0);
		assertEquals("2", engine("finishPayment"));
		setOfflineFlag(game, "kof98.team");
		OuyaActivity.requestPurchase(0);
		assertEquals("1", engine("finishPayment"));
		assertEquals(EvsaVexActivity.CONTROLLER_TOUCH, OuyaActivity.guessControllerId());
	}

	@Test
	public void onOuyaProductsResetAndReceiptsSetTheOfflineFlags() throws Exception {
		// A stale flag for kof98.team is set before startup. Startup clears it because that item
		// has no receipt, and flags kof98.boss because it has one.
		setOfflineFlag(org.robolectric.RuntimeEnvironment.getApplication(), "kof98.team");
		OuyaActivity game = onOuya().get();
		assertFalse(offlineFlag(game, "kof98.team"));
		assertTrue(offlineFlag(game, "kof98.boss"));
		assertEquals(EvsaVexActivity.CONTROLLER_OUYA, OuyaActivity.guessControllerId());
	}

	@Test
	public void onOuyaPurchaseFlow() throws Exception {
		onOuya();
		OuyaActivity.requestPurchase(1);
		assertEquals("1", engine("finishPayment"));
		OuyaActivity.requestPurchase(0);
		assertEquals("2", engine("finishPayment"));

		// clearEngine empties finishPayment, so the null below shows that a purchase while selling
		// reports nothing at once. It only sets the item's offline flag, and the next request for
		// index 0 then answers "1".
		clearEngine();
		store.selling = true;
		OuyaActivity.requestPurchase(0);
		assertNull(engine("finishPayment"));
		assertTrue(offlineFlag(OuyaActivity.ouyaInstance, "kof98.team"));
		OuyaActivity.requestPurchase(0);
		assertEquals("1", engine("finishPayment"));
	}

	@Test
	public void accountsChangedAsksForReceiptsWhileStarted() throws Exception {
		ActivityController<OuyaActivity> controller = onOuya();
		OuyaActivity game = controller.get();
		store.receipts.add(new Receipt("kof98.team"));
		// The account-change broadcast makes the started activity read receipts again, so the
		// newly added kof98.team receipt sets its flag.
		game.sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED"));
		idle();
		assertTrue(offlineFlag(game, "kof98.team"));

		// After pause and stop, with the preferences wiped, a broadcast leaves even kof98.boss
		// unflagged, so receipts are only re-read while the activity is started.
		controller.pause().stop();
		game.getSharedPreferences(OuyaActivity.OUYA_PREF_FILE, Context.MODE_PRIVATE).edit().clear().commit();
		game.sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED"));
		idle();
		assertFalse(offlineFlag(game, "kof98.boss"));
	}
}
