package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the Play APK expansion downloader library: starts the download service when the
 * game's main expansion file is not in its OBB folder.
 */
public class DownloaderClientMarshaller {

	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
			throws NameNotFoundException {
		if (mainExpansionFile(context).isFile())
			return NO_DOWNLOAD_REQUIRED;
		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}

	// main.<versionCode>.<package>.obb in the game's OBB folder
	public static File mainExpansionFile(Context context) throws NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		int versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
		File obbFolder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
		return new File(obbFolder, "main." + versionCode + "." + context.getPackageName() + ".obb");
	}
}
