package com.pollfish.interfaces;

/**
 * Stand-in for the Pollfish SDK: told when the user's survey panel opened.
 */
public interface PollfishOpenedListener {

	void onPollfishOpened();
}
