package com.flurry.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent: it keeps the open sessions, each context with its API key,
 * and sends nothing.
 */
public final class FlurryAgent {

	private static final Map<Context, String> sessions = new HashMap<Context, String>();

	public static synchronized void onStartSession(Context context, String apiKey) {
		sessions.put(context, apiKey);
	}

	public static synchronized void onEndSession(Context context) {
		sessions.remove(context);
	}

	public static synchronized boolean isSessionActive(Context context) {
		return sessions.containsKey(context);
	}
}
