package com.evsavex.android;

import android.content.Context;

//----------------------------
//RATE APP
//----------------------------

class RatingCheck implements Runnable
{
	public void run()
	{
		EvsaVexActivity.ratingPrefs = EvsaVexActivity.instance.getSharedPreferences("rating", Context.MODE_PRIVATE);
		// Asked until the player chose to rate
		if (EvsaVexActivity.ratingPrefs.getBoolean("showRating", true))
			new RatingPrompt().run();
	}
}
