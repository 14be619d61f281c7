/*
 * Main game activity built on DEMainActivity, with Google Play support enabled when the class
 * loads. Its creation, achievement and leaderboard lists, game id, feature flags and leaderboard
 * posts are native methods with no Java body. A lazily built table maps store id ordinals to case
 * numbers.
 */
package com.evsavex.neogeo.kof98;

import android.os.Bundle;

import com.evsavex._3rdParty._3rdPartyStore;
import com.evsavex.game.base.activities.DEMainActivity;

import np.dcc.protect.EntryPoint;

public final class KOF98MainActivity extends DEMainActivity {
	private static int[] $SWITCH_TABLE$com$evsavex$_3rdParty$_3rdPartyStore$StoreID;

	// obfuscation
	static {
		// Runs once at class load, before any instance exists.
		EntryPoint.stub(20);
		mExtGooglePlay.enable();
	}

	// switch map over store ids, built lazily
	static int[] $SWITCH_TABLE$com$evsavex$_3rdParty$_3rdPartyStore$StoreID() {
		// Built on the first call and cached in the static field. Each try skips an id that is
		// absent from the enum, which leaves that slot at 0. If GOOGLE_PLAY had ordinal 1,
		// table[1] would be 2.
		int[] table = $SWITCH_TABLE$com$evsavex$_3rdParty$_3rdPartyStore$StoreID;
		if (table == null) {
			table = new int[_3rdPartyStore.StoreID.values().length];
			try {
				table[_3rdPartyStore.StoreID.AMAZON.ordinal()] = 3;
			} catch (NoSuchFieldError e) {}
			try {
				table[_3rdPartyStore.StoreID.GOOGLE_PLAY.ordinal()] = 2;
			} catch (NoSuchFieldError e) {}
			try {
				table[_3rdPartyStore.StoreID.STANDALONE.ordinal()] = 6;
			} catch (NoSuchFieldError e) {}
			try {
				table[_3rdPartyStore.StoreID.TSTORE.ordinal()] = 4;
			} catch (NoSuchFieldError e) {}
			try {
				table[_3rdPartyStore.StoreID.WORKERBEE.ordinal()] = 5;
			} catch (NoSuchFieldError e) {}
			try {
				table[_3rdPartyStore.StoreID.__NONE__.ordinal()] = 1;
			} catch (NoSuchFieldError e) {}
			$SWITCH_TABLE$com$evsavex$_3rdParty$_3rdPartyStore$StoreID = table;
		}
		return table;
	}

	@Override
	public native void onCreate(Bundle savedInstanceState);
	
	// get achievements list
	@Override
	protected native void buildAchievementsList();
	
	// get leaderboards list
	@Override
	protected native void buildLeaderboardsList();
	
	// get game UUID
	@Override
	protected native String getGameUUID();
	
	// ask for game features
	@Override
	protected native boolean getZenriTra();
	
	// ask for combo features
	@Override
	protected native boolean getProcessMotionAsKey();

	// special post to leaderboard function
	@Override
	protected native void gamePostLeaderboard(int totalCredits, int totalCoins, int totalKills, int leaderboardId);
	
}
