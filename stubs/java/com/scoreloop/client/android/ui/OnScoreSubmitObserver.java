package com.scoreloop.client.android.ui;

/**
 * Stand-in for the Scoreloop SDK: told when a score was submitted.
 */
public interface OnScoreSubmitObserver {

	void onScoreSubmit(int statusCode, Exception exception);
}
