package com.pollfish.interfaces;

/**
 * Stand-in for the Pollfish SDK: told when the user's survey panel received a survey.
 */
public interface PollfishSurveyReceivedListener {

	void onPollfishSurveyReceived();
}
