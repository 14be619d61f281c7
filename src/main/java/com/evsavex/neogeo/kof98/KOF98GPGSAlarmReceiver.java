/*
 * Handles alarm broadcasts by asking the expansion downloader library to start
 * KOF98GPGSDownloaderService if a download is still needed.
 */
package com.evsavex.neogeo.kof98;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class KOF98GPGSAlarmReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
        try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, KOF98GPGSDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
}
