/*
 * Wraps OuyaController for the process: construction and each onStart run init with the
 * application context, and isConnected reports whether player 0 has a controller.
 */
package com.evsavex.android;

import android.content.Context;

import tv.ouya.console.api.OuyaController;

/**
 * Tells whether an OUYA controller is attached.
 */
public class OuyaManager {

	private static OuyaManager instance;

	private final Context context;

	private OuyaManager(Context context) {
		this.context = context;
		OuyaController.init(context);
	}

	public static synchronized OuyaManager getInstance(Context context) {
		if (instance == null)
			instance = new OuyaManager(context.getApplicationContext());
		return instance;
	}

	public boolean isConnected() {
		return OuyaController.getControllerByPlayer(0) != null;
	}

	public void onStart() {
		OuyaController.init(context);
	}

	public void onStop() {
	}

	/**
	 * After this the next getInstance builds a new manager and runs init again.
	 */
	public void onDestroy() {
		synchronized (OuyaManager.class) {
			instance = null;
		}
	}
}
