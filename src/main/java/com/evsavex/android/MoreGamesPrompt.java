package com.evsavex.android;

import android.app.AlertDialog;

//----------------------------
//Others games
//----------------------------

class MoreGamesPrompt implements Runnable
{
	public void run()
	{
		// Yes opens the publisher's page of more games
		new AlertDialog.Builder(EvsaVexActivity.instance)
			.setMessage(LaunchActivity.strings.getString("more_games"))
			.setPositiveButton(LaunchActivity.strings.getString("yes"), new MoreGamesClickListener())
			.setNegativeButton(LaunchActivity.strings.getString("no"), null)
			.show();
	}
}
