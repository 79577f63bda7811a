package com.selnotor.playlistmanager;

import android.app.Activity;
import android.os.Bundle;

/**
 * Only shows help_layout, the help of the update screen.
 */
public class HelpActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ScreensTest checks that this layout's text contains "Automatic update".
		setContentView(R.layout.help_layout);
	}
}
