package com.scoreloop.client.android.core.model;

/**
 * Stand-in for the Scoreloop SDK: the award that an achievement grants.
 */
public class Award {

	private final String identifier;

	public Award(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}
}
