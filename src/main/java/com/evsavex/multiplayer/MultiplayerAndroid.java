package com.evsavex.multiplayer;

import android.app.Activity;
import android.content.Intent;

/**
 * The multiplayer layer's hold on the game: the current activity and the last result handed to it.
 */
public class MultiplayerAndroid {

	private static MultiplayerAndroid singleton;

	public Activity activity;
	public int requestCode;
	public int resultCode;
	public Intent data;

	public static synchronized MultiplayerAndroid Singleton() {
		if (singleton == null)
			singleton = new MultiplayerAndroid();
		return singleton;
	}

	public void ActivityChanged(Activity activity) {
		this.activity = activity;
	}

	public void ActivityResult(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}
}
