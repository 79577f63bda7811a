/*
 * Steps through three tutorial background images, one per skip tap, then closes; mode records
 * which image is showing.
 */
package com.selnotor.playlistmanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class TutorialActivity extends Activity {
	
	private int mode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_layout);
		
		mode = 0;

		RelativeLayout layout_tutorial = findViewById(R.id.layout_tutorial);
		layout_tutorial.setBackgroundResource(R.drawable.tutorial_1);
	}
	
	/**
	 * Each tap moves mode from 0 to 1 to 2 and sets the matching background; a tap while mode is 2
	 * finishes the activity instead.
	 */
	public void skip(View v) {
		RelativeLayout layout_tutorial = findViewById(R.id.layout_tutorial);
		if (mode==0) {
			mode = 1;
			layout_tutorial.setBackgroundResource(R.drawable.tutorial_2);
		} else if (mode==1) {
			mode = 2;
			layout_tutorial.setBackgroundResource(R.drawable.tutorial_3);
		} else if (mode==2) {
			this.finish();
		}
	}
}
