package com.evsavex.googleLicensing;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evsavex.android.EvsaVexActivity;
import com.evsavex.android.LaunchActivity;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

/**
 * Licence check of the game screen: a copy that the licence server does not allow shows the
 * not-licensed dialog, whose button ends the game screen.
 */
public class GoogleLicensing {

	public static void doCheck() {
		final EvsaVexActivity activity = EvsaVexActivity.instance;
		LicenseChecker checker = new LicenseChecker(activity, new StrictPolicy(), EvsaVexActivity.LICENSING_KEY);
		checker.checkAccess(new LicenseCheckerCallback() {
			public void allow(int reason) {
				// Licensed: the game goes on
			}

			public void dontAllow(int reason) {
				showNotLicensed(activity);
			}

			public void applicationError(int errorCode) {
				showNotLicensed(activity);
			}
		});
	}

	static void showNotLicensed(final EvsaVexActivity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle(LaunchActivity.strings.getString("unlicensed_title"))
						.setMessage(LaunchActivity.strings.getString("unlicensed_message"))
						.setCancelable(false)
						.setPositiveButton(LaunchActivity.strings.getString("unlicensed_exit"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						}).show();
			}
		});
	}
}
