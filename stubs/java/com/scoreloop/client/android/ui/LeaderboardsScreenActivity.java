package com.scoreloop.client.android.ui;

import android.app.Activity;

/**
 * Stand-in for the Scoreloop SDK's screen of the same name; it shows nothing.
 */
public class LeaderboardsScreenActivity extends Activity {
}
