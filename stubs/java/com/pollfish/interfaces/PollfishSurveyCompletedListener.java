package com.pollfish.interfaces;

/**
 * Stand-in for the Pollfish SDK: told when the user's survey panel completed a survey.
 */
public interface PollfishSurveyCompletedListener {

	void onPollfishSurveyCompleted();
}
