package com.evsavex.game.base.activities;

/**
 * A game on the framework, for the tests: KOF98MainActivity's hooks are protected native code.
 */
public class TestGame extends DEMainActivity {

	@Override
	protected void buildAchievementsList() {
		achievements_id_ht.put("FIRST_WIN", "CgkI-first-win");
	}

	@Override
	protected void buildLeaderboardsList() {
		leaderboards_id_ht.put(1, "CgkI-arcade");
	}

	@Override
	protected String getGameUUID() {
		return "uuid-98";
	}

	@Override
	protected boolean getZenriTra() {
		return true;
	}

	@Override
	protected boolean getProcessMotionAsKey() {
		return false;
	}
}
