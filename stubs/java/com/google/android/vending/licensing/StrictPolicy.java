package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing library: allows access only after the server answered LICENSED.
 */
public class StrictPolicy implements Policy {

	private int lastResponse = RETRY;

	public void processServerResponse(int response) {
		lastResponse = response;
	}

	public boolean allowAccess() {
		return lastResponse == LICENSED;
	}
}
