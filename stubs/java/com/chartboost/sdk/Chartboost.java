package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Stand-in for the Chartboost ad SDK. It fetches no ad: an interstitial is a plain full-screen
 * dialog on the started activity, which the back key closes.
 */
public final class Chartboost {

	private static final Chartboost shared = new Chartboost();

	private Activity activity;
	private String appId;
	private Dialog interstitial;

	public static Chartboost sharedChartboost() {
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.activity = activity;
		this.appId = appId;
	}

	public void onStart(Activity activity) {
		this.activity = activity;
	}

	public void showInterstitial() {
		if (activity == null || activity.isFinishing())
			return;
		TextView ad = new TextView(activity);
		ad.setText("Ad " + appId);
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.rgb(0x4a, 0x14, 0x8c));
		interstitial = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		interstitial.setContentView(ad);
		interstitial.show();
	}

	// Closes the interstitial; false when none was showing
	private boolean closeInterstitial() {
		if (interstitial == null || !interstitial.isShowing())
			return false;
		interstitial.dismiss();
		interstitial = null;
		return true;
	}

	public boolean onBackPressed() {
		return closeInterstitial();
	}

	public void onStop(Activity activity) {
		closeInterstitial();
	}

	public void onDestroy(Activity activity) {
		if (this.activity == activity)
			this.activity = null;
	}
}
