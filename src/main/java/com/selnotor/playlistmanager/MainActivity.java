package com.selnotor.playlistmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

/**
 * The launcher: its buttons, bound in activity_main, start the other screens.
 */
public class MainActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	/**
	 * The first button of activity_main. MainActivityTest finds buttons by position, so reordering
	 * them in the layout breaks it.
	 */
	public void update_manual(View view) {
		start_update(false);
	}

	/**
	 * The second button: the same update of the music folder, in automatic mode.
	 */
	public void update_autom(View view) {
		start_update(true);
	}

	// UpdateActivity reads the folder and the mode from its statics, so they are set first.
	private void start_update(boolean automatic) {
		// The public Music folder of external storage, which is never the app's private one.
		UpdateActivity.EXTRA_MESSAGE = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
		UpdateActivity.automatic = automatic;
		startActivity(new Intent(this, UpdateActivity.class));
	}

	public void open_help(View view) {
		startActivity(new Intent(this, HelpActivity.class));
	}

	public void open_tutorial(View view) {
		startActivity(new Intent(this, TutorialActivity.class));
	}

	public void open_rate(View view) {
		startActivity(new Intent(this, RateActivity.class));
	}

	public void open_smart(View view) {
		startActivity(new Intent(this, SmartActivity.class));
	}
}
