/*
 * Only shows the smart_layout screen; it keeps no state and defines no handlers.
 */
package com.selnotor.playlistmanager;

import android.app.Activity;
import android.os.Bundle;

public class SmartActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_layout);
	}
}
