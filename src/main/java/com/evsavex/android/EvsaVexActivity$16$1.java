package com.evsavex.android;

import android.content.DialogInterface;

//----------------------------
//Others games 
//----------------------------

class EvsaVexActivity$16$1 implements DialogInterface.OnClickListener 
{

	final EvsaVexActivity$16 owner;

	EvsaVexActivity$16$1(final EvsaVexActivity$16 o) { owner = o; }

	public void onClick(final DialogInterface dialog, final int id)
	{
		// The package name is appended as the app query value, so every game shares this one
		// handler.
		EvsaVexActivity.openURL("http://www.publisher.example/sp/?app=" + EvsaVexActivity.instance.getApplicationContext().getPackageName());
	}
	
}
