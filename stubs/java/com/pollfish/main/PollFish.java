package com.pollfish.main;

import android.app.Activity;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;

/**
 * Stand-in for the Pollfish survey SDK, with no survey server behind it: no survey arrives unless a
 * test's own call delivers one (surveyReceived), and a shown survey completes only through
 * surveyCompleted. The activity given to init hears each step when it is the step's listener.
 */
public final class PollFish {

	private static Activity host;
	private static boolean surveyReady = false;
	private static boolean panelShown = false;

	public static void init(Activity activity, String apiKey, Position position, int padding) {
		host = activity;
		surveyReady = false;
		panelShown = false;
	}

	public static void surveyReceived() {
		surveyReady = true;
		if (host instanceof PollfishSurveyReceivedListener)
			((PollfishSurveyReceivedListener) host).onPollfishSurveyReceived();
	}

	public static void show() {
		if (!surveyReady)
			return;
		panelShown = true;
		if (host instanceof PollfishOpenedListener)
			((PollfishOpenedListener) host).onPollfishOpened();
	}

	public static void hide() {
		panelShown = false;
	}

	public static boolean isPanelShown() {
		return panelShown;
	}

	public static void surveyCompleted() {
		surveyReady = false;
		panelShown = false;
		if (host instanceof PollfishSurveyCompletedListener)
			((PollfishSurveyCompletedListener) host).onPollfishSurveyCompleted();
	}
}
