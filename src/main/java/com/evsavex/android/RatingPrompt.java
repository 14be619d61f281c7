/*
 * Builds the rating dialog: Rate now hands over to RateNowClickListener, while Later only closes
 * it, so a later check shows the prompt again.
 */
package com.evsavex.android;

import android.app.AlertDialog;

class RatingPrompt implements Runnable
{
	public void run()
	{
		new AlertDialog.Builder(EvsaVexActivity.instance)
			.setTitle(LaunchActivity.strings.getString("rate_title"))
			.setMessage(LaunchActivity.strings.getString("rate_message"))
			.setPositiveButton(LaunchActivity.strings.getString("rate_now"), new RateNowClickListener())
			.setNegativeButton(LaunchActivity.strings.getString("rate_later"), null)
			.show();
	}
}
