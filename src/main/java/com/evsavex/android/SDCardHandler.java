/*
 * Registers itself for media mount and unmount broadcasts when built, and seeds mounted from the
 * current storage state. Each broadcast then updates mounted and calls the matching native method.
 */
package com.evsavex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

/**
 * Follows the external storage: mounted holds its state, and each change is told to the engine.
 */
public class SDCardHandler extends BroadcastReceiver {

	public boolean mounted;

	public SDCardHandler(Context context) {
		mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file URI as their data, and a filter with no data scheme would
		// not match intents that have data.
		filter.addDataScheme("file");
		context.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any action other than MEDIA_MOUNTED, which with this filter means MEDIA_UNMOUNTED,
		// counts as unmounted.
		mounted = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
		if (mounted)
			nativeMount();
		else
			nativeUnmount();
	}

	public static native void nativeMount();

	public static native void nativeUnmount();
}
