package com.bda.controller;

import android.content.Context;

/**
 * Stand-in for the MOGA controller SDK, a device that is not here: no controller is connected
 * unless a test's own call connects one with connectDevice.
 */
public final class Controller {

	public static final int STATE_CONNECTION = 1;
	public static final int STATE_CURRENT_PRODUCT_VERSION = 4;
	public static final int ACTION_DISCONNECTED = 0;
	public static final int ACTION_CONNECTED = 1;
	public static final int ACTION_VERSION_MOGA = 0;
	public static final int ACTION_VERSION_MOGAPRO = 1;

	private static int deviceConnection = ACTION_DISCONNECTED;
	private static int deviceVersion = ACTION_VERSION_MOGA;

	private boolean bound = false;

	public static Controller getInstance(Context context) {
		return new Controller();
	}

	public static void connectDevice(boolean connected, boolean pro) {
		deviceConnection = connected ? ACTION_CONNECTED : ACTION_DISCONNECTED;
		deviceVersion = pro ? ACTION_VERSION_MOGAPRO : ACTION_VERSION_MOGA;
	}

	public boolean init() {
		bound = true;
		return true;
	}

	public void exit() {
		bound = false;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public int getState(int state) {
		if (!bound)
			return 0;
		return state == STATE_CONNECTION ? deviceConnection : deviceVersion;
	}
}
