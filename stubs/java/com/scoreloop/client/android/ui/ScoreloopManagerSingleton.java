package com.scoreloop.client.android.ui;

/**
 * Stand-in for the Scoreloop SDK: gives the one Scoreloop manager.
 */
public final class ScoreloopManagerSingleton {

	private static final ScoreloopManager manager = new ScoreloopManager();

	public static ScoreloopManager get() {
		return manager;
	}
}
