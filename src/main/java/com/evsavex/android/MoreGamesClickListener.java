/*
 * Opens the publisher's more-games page for the running package through EvsaVexActivity.openURL.
 */
package com.evsavex.android;

import android.content.DialogInterface;

//----------------------------
//Others games 
//----------------------------

class MoreGamesClickListener implements DialogInterface.OnClickListener 
{

	public void onClick(final DialogInterface dialog, final int id)
	{
		// The running package name is added as the app query parameter.
		EvsaVexActivity.openURL("http://www.publisher.example/sp/?app=" + EvsaVexActivity.instance.getApplicationContext().getPackageName());
	}
	
}
