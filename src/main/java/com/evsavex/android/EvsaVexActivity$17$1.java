package com.evsavex.android;

import android.app.AlertDialog;

class EvsaVexActivity$17$1 implements Runnable
{
	final EvsaVexActivity$17 owner;

	EvsaVexActivity$17$1(final EvsaVexActivity$17 o) { owner = o; }

	public void run()
	{
		new AlertDialog.Builder(EvsaVexActivity.instance)
			.setTitle(LaunchActivity.strings.getString("rate_title"))
			.setMessage(LaunchActivity.strings.getString("rate_message"))
			.setPositiveButton(LaunchActivity.strings.getString("rate_now"), new EvsaVexActivity$17$1$1(this))
			.setNegativeButton(LaunchActivity.strings.getString("rate_later"), null)
			.show();
	}
}
