/*
 * Handles the rate-now button by opening the matching store review page, then stops the rating
 * prompt from being shown again.
 */
package com.evsavex.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

//----------------------------
//RATE APP
//----------------------------

class RateNowClickListener implements DialogInterface.OnClickListener
{
	public void onClick(final DialogInterface dialog, final int id)
	{
		// The T_STORE_BUILD check comes first; with the client missing, checkClient shows its
		// error and no page opens.
		if (EvsaVexActivity.T_STORE_BUILD){
			
	   		boolean findClient = EvsaVexActivity.checkClient();
	   		if (findClient)
	   		{
	   			Intent intent = new Intent();
	   			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	   			intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
	   			intent.setAction("COLLAB_ACTION");
	   			// The package com.evsavex.ddtrilogy gets one product path, and every other package
	   			// gets the other.
	   			if (EvsaVexActivity.APP_PNAME.equals("com.evsavex.ddtrilogy"))
		   				intent.putExtra("com.skt.skaf.COL.URI","PRODUCT_VIEW/0000647164/0/REVIEW".getBytes());
	   			else
	   				intent.putExtra("com.skt.skaf.COL.URI","PRODUCT_VIEW/0000388298/0/REVIEW".getBytes());
	   			intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
	   			
	   			EvsaVexActivity.instance.startActivity(intent);
	   			
	   		}
	   	
	   	}else if (EvsaVexActivity.USE_GOOGLE_PLAY_GAME_SERVICES){
			// Opens the market details page for the running package.
			EvsaVexActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + EvsaVexActivity.APP_PNAME)));
		}
		
	   // Runs after every branch, even when no page opened, so one tap always disables the prompt;
	   // commit writes synchronously.
	   EvsaVexActivity.ratingPrefs.edit().putBoolean("showRating", false).commit();
	}
}
