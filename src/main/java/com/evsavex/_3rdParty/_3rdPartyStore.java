package com.evsavex._3rdParty;

/**
 * The stores that a build of a game is made for.
 */
public class _3rdPartyStore {

	public enum StoreID {
		__NONE__, GOOGLE_PLAY, AMAZON, TSTORE, WORKERBEE, STANDALONE
	}
}
