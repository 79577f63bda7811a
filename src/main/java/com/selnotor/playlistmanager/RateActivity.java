/*
 * Sends the user to the store page for this app's own package through a market: URI, shows a toast
 * if nothing can open it, then closes.
 */
package com.selnotor.playlistmanager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class RateActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_layout);

		Uri marketUri = Uri.parse("market://details?id=" + this.getPackageName()); 
		Log.i("LibrettoUni", "Trying to go to market on: " + marketUri);
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri); 
		try { 
			startActivity(myAppLinkToMarket); 
		} catch (ActivityNotFoundException e) { 
			Toast.makeText(this, "Couldn't launch the market", Toast.LENGTH_SHORT).show(); 
		} 

		// Runs after both paths, so this screen never stays open once the launch has been tried.
		finish();
	}

}
