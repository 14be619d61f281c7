package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

/**
 * Stand-in for the cocos2d-x GL surface view. As in the engine, the back and menu keys are taken for
 * the game; every other key goes on to the Android view. No renderer is attached.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setFocusableInTouchMode(true);
	}

	// The keys that the engine takes for the game
	private static boolean isGameKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return isGameKey(keyCode) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return isGameKey(keyCode) || super.onKeyUp(keyCode, event);
	}
}
