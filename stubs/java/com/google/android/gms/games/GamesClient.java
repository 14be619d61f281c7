package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Play Games client, a sign-in service that is not rebuilt. No player account is
 * on the device unless a test's own call sets one in playerAccount; sign-in fails without it.
 */
public class GamesClient {

	public static String playerAccount = null;

	public interface ConnectionListener {
		void onConnected();

		void onConnectionFailed();
	}

	private final Context context;
	private boolean connected = false;
	private final Set<String> unlocked = new HashSet<String>();

	public GamesClient(Context context) {
		this.context = context;
	}

	public void connect(ConnectionListener listener) {
		connected = playerAccount != null;
		if (connected)
			listener.onConnected();
		else
			listener.onConnectionFailed();
	}

	public void signOut() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public void unlockAchievement(String id) {
		if (!connected)
			throw new IllegalStateException("GamesClient is not connected");
		unlocked.add(id);
	}

	public boolean isUnlocked(String id) {
		return unlocked.contains(id);
	}

	public Intent getAchievementsIntent() {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage(context.getPackageName());
	}

	public Intent getAllLeaderboardsIntent() {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").setPackage(context.getPackageName());
	}
}
