/*
 * Checks under Robolectric that creating, starting and resuming LaunchActivity starts
 * KOF98MainActivity and marks the launcher as finishing.
 */
package com.evsavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evsavex.neogeo.kof98.KOF98MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	@Test
	public void startOpensTheGameScreenAndFinishes() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// The shadow's getNextStartedActivity returns the first intent the activity started, or
		// null if it started none, in which case the print line throws before any assertion runs.
		Intent opened = shadowOf(launch).getNextStartedActivity();
		System.out.println("LaunchActivity opened " + opened.getComponent().getClassName());
		assertEquals(KOF98MainActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(launch.isFinishing());
	}
}
