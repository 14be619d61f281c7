/*
 * Keeps one MOGA Controller for the whole process, built on the application context and
 * initialised once. The activity passes its pause, resume and destroy on to it, and a resume can
 * report to the engine whether a controller is connected and whether it is a Pro.
 */
package com.evsavex.android;

import android.app.Activity;
import android.content.Context;

import com.bda.controller.Controller;

/**
 * Holds the MOGA controller and tells the engine whether one is connected and whether it is a
 * MOGA Pro.
 */
public class MogaManager {

	private static MogaManager instance;

	private final Controller controller;

	private MogaManager(Context context) {
		controller = Controller.getInstance(context);
		controller.init();
	}

	/**
	 * The application context is kept so the singleton holds no activity; later callers get the
	 * same object whatever context they pass.
	 */
	public static synchronized MogaManager getInstance(Context context) {
		if (instance == null)
			instance = new MogaManager(context.getApplicationContext());
		return instance;
	}

	public boolean isConnected() {
		return controller.getState(Controller.STATE_CONNECTION) == Controller.ACTION_CONNECTED;
	}

	public void onPause() {
		controller.onPause();
	}

	public void onResume(Activity activity, boolean reportToEngine) {
		controller.onResume();
		if (reportToEngine)
			EvsaVexActivity.GetMogaInfos(isConnected(),
					controller.getState(Controller.STATE_CURRENT_PRODUCT_VERSION) == Controller.ACTION_VERSION_MOGAPRO);
	}

	/**
	 * Clearing the field after exit lets the next getInstance build and init a new Controller.
	 */
	public void onDestroy() {
		controller.exit();
		synchronized (MogaManager.class) {
			instance = null;
		}
	}
}
