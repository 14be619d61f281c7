package com.zenritra;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every page of the portal in the same web view.
 */
class InfinitWebViewClient extends WebViewClient {

	InfinitWebViewClient(Activity activity) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
