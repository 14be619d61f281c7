package com.evsavex.game.base.activities;

import android.os.Bundle;

import com.evsavex.android.EvsaVexActivity;
import com.evsavex.android.OuyaActivity;
import com.zenritra.ZenriTra;

import java.util.Hashtable;

/**
 * Base of a game's main activity: fills the framework's per-game values from the game's hooks
 * before the framework's onCreate runs.
 */
public abstract class DEMainActivity extends OuyaActivity {

	/**
	 * The Google Play extension: a game that enables it uses Play Game Services.
	 */
	public static class GooglePlayExtension {
		public void enable() {
			EvsaVexActivity.USE_GOOGLE_PLAY_GAME_SERVICES = true;
		}
	}

	public static final GooglePlayExtension mExtGooglePlay = new GooglePlayExtension();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GAME_ANDROID_UUID = getGameUUID();
		achievements_id_ht = new Hashtable<String, String>();
		buildAchievementsList();
		leaderboards_id_ht = new Hashtable<Integer, String>();
		buildLeaderboardsList();
		if (getZenriTra())
			ZenriTra.init(this);
		super.onCreate(savedInstanceState);
	}

	protected abstract void buildAchievementsList();

	protected abstract void buildLeaderboardsList();

	protected abstract String getGameUUID();

	protected abstract boolean getZenriTra();

	protected abstract boolean getProcessMotionAsKey();
}
