package com.evsavex.android;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's GL view: EvsaVexActivity creates it and hands it the key events.
 */
public class EvsaVexGLSurfaceView extends Cocos2dxGLSurfaceView {

	public EvsaVexGLSurfaceView(Context context) {
		super(context);
	}
}
