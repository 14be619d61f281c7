package com.evsavex.android;

import android.content.Context;

//----------------------------
//RATE APP
//----------------------------

class EvsaVexActivity$17 implements Runnable
{
	public void run()
	{
		EvsaVexActivity.ratingPrefs = EvsaVexActivity.instance.getSharedPreferences("rating", Context.MODE_PRIVATE);
		// Asked until the player chose to rate
		if (EvsaVexActivity.ratingPrefs.getBoolean("showRating", true))
			new EvsaVexActivity$17$1(this).run();
	}
}
