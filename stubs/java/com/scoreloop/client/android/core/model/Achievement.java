package com.scoreloop.client.android.core.model;

/**
 * Stand-in for the Scoreloop SDK: an achievement of the game, granting one award.
 */
public class Achievement {

	private final Award award;
	private boolean achieved;

	public Achievement(Award award) {
		this.award = award;
	}

	public Award getAward() {
		return award;
	}

	public boolean isAchieved() {
		return achieved;
	}

	public void setAchieved() {
		achieved = true;
	}

	@Override
	public String toString() {
		return award.getIdentifier() + (achieved ? " (achieved)" : "");
	}
}
