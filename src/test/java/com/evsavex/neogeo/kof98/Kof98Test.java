/*
 * Checks the KOF98 game classes under Robolectric. The first test covers the StoreID switch table
 * and the static Google Play flag that KOF98MainActivity's class setup leaves set. Another covers
 * the values a DEMainActivity subclass supplies through its hooks before the framework starts. The
 * last two cover the expansion-file alarm receiver and the downloader service, which hand work to
 * each other: the receiver starts the service, and the service schedules an alarm back to the
 * receiver.
 */
package com.evsavex.neogeo.kof98;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evsavex._3rdParty._3rdPartyStore.StoreID;
import com.evsavex.android.EvsaVexActivity;
import com.evsavex.game.base.activities.TestGame;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.zenritra.ZenriTra;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class Kof98Test {

	@Test
	public void classSetupEnablesGooglePlayAndMapsEachStore() {
		// Invoking this static accessor initializes KOF98MainActivity. The next line expects that
		// class setup to have set USE_GOOGLE_PLAY_GAME_SERVICES. The table maps each StoreID
		// ordinal to a case number, 1 to 6 in the listed order.
		int[] table = KOF98MainActivity.$SWITCH_TABLE$com$evsavex$_3rdParty$_3rdPartyStore$StoreID();
		assertTrue(EvsaVexActivity.USE_GOOGLE_PLAY_GAME_SERVICES);
		// The flag is static and would outlive this test, so it is set back to false right after
		// it is checked.
		EvsaVexActivity.USE_GOOGLE_PLAY_GAME_SERVICES = false;
		int[] expected = { 1, 2, 3, 4, 5, 6 };
		StoreID[] stores = { StoreID.__NONE__, StoreID.GOOGLE_PLAY, StoreID.AMAZON, StoreID.TSTORE, StoreID.WORKERBEE, StoreID.STANDALONE };
		for (int i = 0; i < stores.length; i++)
			assertEquals(stores[i].name(), expected[i], table[stores[i].ordinal()]);
	}

	@Test
	public void gameHooksFillTheFrameworkValuesBeforeItsStart() {
		// TestGame answers true from getZenriTra, and the last assert expects the ZenriTra
		// singleton's context to be this very activity.
		TestGame game = Robolectric.buildActivity(TestGame.class).setup().get();
		assertEquals("uuid-98", EvsaVexActivity.GAME_ANDROID_UUID);
		assertEquals("CgkI-first-win", game.achievements_id_ht.get("FIRST_WIN"));
		assertEquals("CgkI-arcade", game.leaderboards_id_ht.get(1));
		assertEquals(game, ZenriTra.getInstance().getContext());
	}

	@Test
	public void alarmStartsTheDownloaderOnlyWhileTheMainFileIsMissing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With no main expansion file present, the alarm starts KOF98GPGSDownloaderService.
		new KOF98GPGSAlarmReceiver().onReceive(app, new Intent());
		assertEquals(KOF98GPGSDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		File main = DownloaderClientMarshaller.mainExpansionFile(app);
		// createNewFile throws if the parent directory is missing, so the directories are made
		// first. An empty file at the marshaller's path is then enough for the second alarm to
		// start no service.
		main.getParentFile().mkdirs();
		assertTrue(main.createNewFile());
		new KOF98GPGSAlarmReceiver().onReceive(app, new Intent());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void refusedDownloaderSetsItsRetryAlarmToTheGameReceiverAndStops() {
		// startCommand(0, 1) passes no flags and start id 1. The service is expected to schedule
		// its retry and then stop itself.
		ServiceController<KOF98GPGSDownloaderService> service = Robolectric.buildService(KOF98GPGSDownloaderService.class).create().startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// getSavedIntent recovers the intent wrapped in the alarm's PendingIntent, so the check
		// names the receiver the retry will reach.
		assertEquals(KOF98GPGSAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
