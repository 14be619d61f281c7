package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

/**
 * Stand-in for the Play APK expansion downloader's service. It asks the licence server (through the
 * licensing stand-in, which always refuses) for the expansion files; refused, it downloads nothing,
 * sets its retry alarm to the game's alarm receiver and stops.
 */
public abstract class DownloaderService extends Service {

	private static final String TAG = "DownloaderService";
	public static final long RETRY_DELAY_MILLIS = 60 * 1000;

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "licence check with a " + getSALT().length + "-byte salt");
		new LicenseChecker(this, new StrictPolicy(), getPublicKey()).checkAccess(new LicenseCheckerCallback() {
			public void allow(int reason) {
				Log.i(TAG, "licensed, but the licensing stand-in names no expansion file to fetch");
				stopSelf();
			}

			public void dontAllow(int reason) {
				Log.i(TAG, "not licensed: nothing downloads");
				retryLater();
			}

			public void applicationError(int errorCode) {
				retryLater();
			}
		});
		return START_NOT_STICKY;
	}

	private void retryLater() {
		Intent alarm = new Intent().setClassName(this, getAlarmReceiverClassName());
		PendingIntent operation = PendingIntent.getBroadcast(this, 0, alarm,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_DELAY_MILLIS, operation);
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
