package com.zenritra;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands each message to the portal's screen on the main thread.
 */
class InfinitWebViewHandler extends Handler {
	private final InfinitWebViewActivity activity;

	InfinitWebViewHandler(InfinitWebViewActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.handleMessage(msg);
	}
}
