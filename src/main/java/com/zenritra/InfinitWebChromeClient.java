/*
 * Forwards page-load progress, from 0 to 100, to the portal screen's progress bar and shows the
 * page's JavaScript alerts in an app dialog instead of the web view's own.
 */
package com.zenritra;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes the page's progress to the portal's screen and shows the page's JavaScript alerts.
 */
class InfinitWebChromeClient extends WebChromeClient {
	private final InfinitWebViewActivity activity;

	InfinitWebChromeClient(InfinitWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.updateProgressBar(newProgress);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).show();
		// Returning true tells the web view the alert is handled. The page stays blocked until
		// confirm is called, which only the OK button does, since the dialog cannot be cancelled.
		return true;
	}
}
