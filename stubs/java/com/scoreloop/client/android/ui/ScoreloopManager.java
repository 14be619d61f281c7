/*
 * Answers every call at once, without waiting: loadAchievements runs its continuation directly,
 * getAchievement creates and caches an achievement per award identifier on first lookup, and
 * incrementAward ignores both of its flags.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Award;
import com.scoreloop.client.android.core.model.Continuation;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Scoreloop SDK's manager, with no Scoreloop server behind it: it keeps the user's
 * answer to the terms of service (rejected until accepted), asks for it in a dialog, and keeps the
 * game's achievements on this device.
 */
public class ScoreloopManager {

	private boolean termsAccepted = false;
	private OnScoreSubmitObserver scoreSubmitObserver;
	private final Map<String, Achievement> achievements = new HashMap<String, Achievement>();

	public boolean userRejectedTermsOfService(Continuation<Boolean> continuation) {
		return !termsAccepted;
	}

	public void askUserToAcceptTermsOfService(Activity activity, final Continuation<Boolean> continuation) {
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				termsAccepted = which == DialogInterface.BUTTON_POSITIVE;
				continuation.withValue(termsAccepted, null);
			}
		};
		new AlertDialog.Builder(activity).setMessage("Scoreloop terms of service").setCancelable(false)
				.setPositiveButton("Accept", answer).setNegativeButton("Reject", answer).show();
	}

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		scoreSubmitObserver = observer;
	}

	public void loadAchievements(Runnable continuation) {
		if (continuation != null)
			continuation.run();
	}

	public synchronized Achievement getAchievement(String awardIdentifier) {
		Achievement achievement = achievements.get(awardIdentifier);
		if (achievement == null) {
			achievement = new Achievement(new Award(awardIdentifier));
			achievements.put(awardIdentifier, achievement);
		}
		return achievement;
	}

	public void incrementAward(String awardIdentifier, boolean showToast, boolean submitNow) {
		getAchievement(awardIdentifier).setAchieved();
	}
}
