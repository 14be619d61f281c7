package com.evsavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evsavex.neogeo.kof98.KOF98MainActivity;

import java.util.ResourceBundle;

/**
 * The program's start: opens the game screen and finishes.
 */
public class LaunchActivity extends Activity {

	// This game ships no fmodex library
	public static boolean USE_FMOD = false;

	// The texts of the game screen's dialogs and toasts
	public static ResourceBundle strings = ResourceBundle.getBundle("com.evsavex.android.strings");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, KOF98MainActivity.class));
		finish();
	}
}
