/*
 * Owns one GamesClient per activity and turns its connection callbacks into the sign-in hooks that
 * subclasses implement. beginUserInitiatedSignIn starts a connect, and its outcome arrives through
 * onConnected or onConnectionFailed.
 */
package com.evsavex.googleServices;

import android.os.Bundle;

import com.google.android.gms.games.GamesClient;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Game activity with Play Games sign-in: the outcome of a sign-in reaches onSignInSucceeded or
 * onSignInFailed.
 */
public abstract class BaseGameActivity extends Cocos2dxActivity implements GamesClient.ConnectionListener {

	private GamesClient mGamesClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Made before super.onCreate, so anything the parent's onCreate reaches through
		// getGamesClient already finds a client.
		mGamesClient = new GamesClient(this);
		super.onCreate(savedInstanceState);
	}

	public GamesClient getGamesClient() {
		return mGamesClient;
	}

	public void beginUserInitiatedSignIn() {
		mGamesClient.connect(this);
	}

	public void signOut() {
		mGamesClient.signOut();
	}

	public void onConnected() {
		onSignInSucceeded();
	}

	public void onConnectionFailed() {
		onSignInFailed();
	}

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();
}
