/*
 * Rebuilds playlists from the music folder held in the static EXTRA_MESSAGE, with the sort order
 * and options the user picks written straight into Settings' static fields. Pressing Update shows
 * a progress dialog and runs update() on a new thread. update() has Playlist_Manager list the
 * songs, build playlists and write each one, posting the current name to the dialog on the UI
 * thread. The thread then reports failure with a toast, or success with a dialog whose OK button
 * shows a loaded interstitial ad and finishes the activity. EXTRA_MESSAGE and automatic must be
 * set before the activity is created, because onCreate reads both.
 */
package com.selnotor.playlistmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;

public class UpdateActivity extends Activity implements AdapterView.OnItemSelectedListener {
	
	/**
	 * Values that onItemSelected stores in Settings.sort_order, which update() then hands to
	 * Playlist_Manager.initialize_Playlist.
	 */
	public final static String artist_sort_order = "artist";
	public final static String title_sort_order = "title";
	public final static String default_sort_order = "title_key";
	public final static String date_sort_order = "date_added";
	public final static String alphabetical_sort_order = "_data";
	/**
	 * Folder to process. It is static, so it must be assigned before this activity starts; in
	 * manual mode onCreate calls length() on it, so it cannot be null there.
	 */
	public static String EXTRA_MESSAGE;
	/**
	 * When true, the name row is blanked and its edit button hidden, and update() passes false as
	 * the !automatic argument of initialize_Playlist.
	 */
	public static boolean automatic = false; //automatic playlist mode
	public static boolean safe = false; // SafeUpdate
	/**
	 * Created by onUpdate on the UI thread; its message is changed and it is dismissed from the
	 * worker thread.
	 */
	private ProgressDialog pg;	
	private boolean in_update = false;
	/**
	 * Written by the worker loop just before it posts a Runnable, which reads this field rather
	 * than a captured copy.
	 */
	private String current_playlist_name = "";
	/**
	 * Manual-mode playlist name: the last path segment, "?" for a short path, or the text accepted
	 * in edit_name.
	 */
	private String nome_playlist = "";
	/**
	 * Lets the anonymous listeners and Runnables refer to the activity, because inside them this
	 * means the inner object.
	 */
	private Activity this_activity = this;
	InterstitialAd mInterstitialAd;



	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_view);
		// Create an ArrayAdapter using the string array and a default spinner layout
		Spinner spinner = findViewById(R.id.ordine);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		        R.array.sort_order_array, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		//get the text and check it
		TextView path_text = findViewById(R.id.dir_path);
		path_text.setText(getResources().getString(R.string.directory)+EXTRA_MESSAGE);
		if (!automatic) {
			// A path of one character or less, such as "/", gets the name "?". For
			// "/sdcard/Music/Rock/", split drops the trailing empty string, so the last element is
			// "Rock".
			if (EXTRA_MESSAGE.length()>1) {
				String[] temp_array = EXTRA_MESSAGE.split("/");
				String nome = temp_array[temp_array.length-1];
				nome_playlist = nome;
				TextView name_pl = findViewById(R.id.namePlaylist);
				
				// Names of 20 or more characters are cut. A 25-character name shows its first 20
				// characters plus "...", while a 19-character name shows whole.
				if (nome.length()<20){	
					name_pl.setText(getResources().getString(R.string.name)+nome);
				} else {
					name_pl.setText(getResources().getString(R.string.name)+nome.substring(0, 20)+"...");
				}
				
				
			}else{
				nome_playlist = "?";
				TextView name_pl = findViewById(R.id.namePlaylist);
				name_pl.setText(getResources().getString(R.string.name)+" ?");
				
			}
		}else{
			//disable the name 

			TextView name_pl = findViewById(R.id.namePlaylist);
			name_pl.setText("");
			ImageButton edit_ = findViewById(R.id.editNamePlaylist);
			edit_.setVisibility(View.GONE);
		}
		
		//Banner
		MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
		// The banner request is built and loaded as soon as the screen is created.
		AdView mAdView = findViewById(R.id.adView2);
		AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    
	    // Set Intersectial
	    MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
		// The interstitial is prepared here so it has time to load before displayInterstitial runs
		// after a finished update.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		requestNewInterstitial();
		
		
		Log.d("PlaylistManager","Update Activity");
		
	}
	
	@Override
	public void onDestroy () {
		super.onDestroy();
		
	}
	
	/**
	 * Builds a fresh request each call; in the shown code only onCreate calls it.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
		
	}

	
	/** Called when the user click the Update button*/
	public void onUpdate(View view){
		// The progress dialog appears before the work starts. The work runs on a separate thread
		// because update() scans and writes files.
		pg = ProgressDialog.show(this, getResources().getString(R.string.updating_playlist), 
				getResources().getString(R.string.updating_playlist));
		in_update = true;
		//new thread
		Thread t = new Thread(){
			
			public void run(){
				
				try {
					// This is false when the folder is missing, not a directory or unreadable, or
					// when no playlists were built.
					boolean esito = update();
					pg.dismiss();
					in_update = false;
					
					if (!esito){
						//error message (look at update())
						this_activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								Toast.makeText(this_activity, R.string.update_error, Toast.LENGTH_LONG).show();
								
							}
						});
	
					}else {
						
						this_activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								showMessageDoneUpdate();
							}
						});
						
	
					}
					
			
				} catch (Exception e) {
					// Any exception thrown inside update() gets the same toast as a false result,
					// and the dialog is then dismissed.
					this_activity.runOnUiThread(new Runnable() { 
						@Override
						public void run() {
							Toast.makeText(this_activity, R.string.update_error, Toast.LENGTH_LONG).show();
							
						}
					});
					pg.dismiss();
					in_update = false; 
				}							
				
			}
			
		};
		t.start();
	}
	
	 /** Update Playlist */
	public boolean update(){
		
		// This stays false unless the folder checks pass and at least one playlist is built. It
		// becomes true once every playlist has gone through writePlaylist.
		boolean updated = false;
		File dir_on_ext_storage = new File(EXTRA_MESSAGE);

		if (dir_on_ext_storage.exists() && dir_on_ext_storage.isDirectory() && dir_on_ext_storage.canRead()){
			//start update
			// get the configurations 
			Log.d("PlaylistManager","Starting update with this configuration:");
			Log.d("PlaylistManager","Directory:"+EXTRA_MESSAGE);
			Log.d("PlaylistManager","Playlist on subdir:"+Settings.playlist_on_subdirectory);
			Log.d("PlaylistManager","Sort order:"+Settings.sort_order);
			Log.d("PlaylistManager","Ignore sort if album:"+Settings.ignore_sort_order_if_album);
			Log.d("PlaylistManager","Write existing playlist:"+Settings.write_existing_playlist);
			// Playlist_Manager is given this activity as its context before any of its methods
			// run.
			Playlist_Manager.context = this;
			//initialize songs
			ArrayList<String> allsongs = Playlist_Manager.getAllPathSong(EXTRA_MESSAGE);
			//initialize playlists
			ArrayList<Playlist> playlists = Playlist_Manager.initialize_Playlist(allsongs,EXTRA_MESSAGE,
					!Settings.playlist_on_subdirectory,Settings.sort_order,Settings.ignore_sort_order_if_album,!automatic,nome_playlist);
			if (playlists.size()>0){
				//write playlists
				for (Playlist p : playlists){
					Log.d("PlaylistManager",p.toString());
					//update the dialog
					current_playlist_name = p.get_name();
					// For each playlist, the dialog shows its name before the playlist is written.
					this_activity.runOnUiThread(new Runnable() { 
						@Override
						public void run() {
							pg.setMessage(getResources().getString(R.string.updating_playlist_current)+" "+current_playlist_name);
							
						}
					});
		
					
					// The overwrite flag comes from the write_playlist checkbox.
					Playlist_Manager.writePlaylist(p, Settings.write_existing_playlist);
					
				}
				updated = true;
			}
			
		}

		return updated;
	}
	
	/**
	 * Layout click handler. Each checkbox sets one static Settings flag to its new checked state,
	 * so the choice applies to later updates in the same process.
	 */
	public void onCheckboxClicked(View view) {
	    // Is the view now checked?
	    boolean checked = ((CheckBox) view).isChecked();
	    
	    // Check which checkbox was clicked
	    switch(view.getId()) {
	        case R.id.also_subdir:
	            if (checked){
            		Log.d("PlaylistManager","Create playlist on subdirectory");
					Settings.playlist_on_subdirectory = true;
	            }
	            else{
	            	Settings.playlist_on_subdirectory = false;
	            }
	            break;
	        case R.id.write_playlist:
	            if (checked){
	            	Log.d("PlaylistManager","Overwrite existing playlist");
					Settings.write_existing_playlist = true;
	            }else{
	            	Settings.write_existing_playlist = false;
	            }
	            break;
	        case R.id.ign_if_album:
	            if (checked){
	            	Log.d("PlaylistManager","Ignore sort order on album");
	            	Settings.ignore_sort_order_if_album = true;
	            }else{
	            	Settings.ignore_sort_order_if_album = false;
	            }
	            break;	        
	    }	    
	}
	
	
	/**
	 * Labels are matched in English and Italian, for example "Titolo" gives "title". A label
	 * matching none of them leaves Settings.sort_order unchanged.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    // An item was selected; map its label to a sort order
	    String selected_item = (String) parent.getItemAtPosition(pos);
		Log.d("PlaylistManager","Selected on sort-order:"+selected_item);
		if (selected_item.equals("Alphabetical") || selected_item.equals("Alfabetico")){
			Settings.sort_order = alphabetical_sort_order ;
		}
		if (selected_item.equals("Newest-Oldest") || selected_item.equals("Recenti per primi")){
			// A token, not a column name like the other choices; Playlist_Manager recognises it
			// by the same constant.
			Settings.sort_order = Settings.newest_oldest_sort_order ;
		}
		if (selected_item.equals("Oldest-Newest") || selected_item.equals("Recenti per ultimi")){
			Settings.sort_order = Settings.oldest_newest_sort_order ;
		}
		if (selected_item.equals("Title") || selected_item.equals("Titolo")){
			Settings.sort_order = title_sort_order ;
		}
		if (selected_item.equals("Artist") || selected_item.equals("Artista")){
			Settings.sort_order = artist_sort_order ;
		}
		if (selected_item.equals("Default") || selected_item.equals("Predefinito")){
			Settings.sort_order = default_sort_order ;
		}

	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	    // Another interface callback

	}

	//On click name
	public void edit_name (View view){
		// The EditText is wrapped in a FrameLayout so that MATCH_PARENT width applies inside the
		// dialog view, and it starts with the current name.
		FrameLayout fl = new FrameLayout(this);
		final EditText edit_nome= new EditText(this);
		edit_nome.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		edit_nome.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		edit_nome.setHorizontallyScrolling(false);
		edit_nome.setVerticalScrollBarEnabled(true);
		edit_nome.setText(nome_playlist);
		edit_nome.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	    fl.addView(edit_nome, new FrameLayout.LayoutParams(
	    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
		// The listener is kept in a final variable so that the replacement button listener below
		// can call it directly.
		final DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int id) { 
									
					// An empty name is refused and the dialog stays open for another try: OK's button
					// runs only this listener, and setCancelable(false) keeps it up until OK succeeds
					// or Cancel is pressed.
					if (edit_nome.getText().toString().length() != 0) {
						// Accepts any non-empty text, including only spaces, and redraws the name
						// row with the same 20-character cut used in onCreate.
						nome_playlist = edit_nome.getText().toString();
						TextView name_pl = findViewById(R.id.namePlaylist);						
						if (nome_playlist.length()<20){						
							name_pl.setText(getResources().getString(R.string.name)+nome_playlist);
						} else {
							name_pl.setText(getResources().getString(R.string.name)+nome_playlist.substring(0, 20)+"...");
						}
						d.dismiss();
					}else {
						// The toast uses the dialog's own context, since this inside the listener
						// is not the activity.
						Toast.makeText(((Dialog) d).getContext(), "Insert a correct name",Toast.LENGTH_SHORT).show();
					}
				
				}
		};
		final AlertDialog dialog = builder.setView(fl).setTitle(R.string.enter_name)
			.setCancelable(false)
			.setPositiveButton("OK", ok)
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			// Cancel leaves nome_playlist unchanged.
			public void onClick(DialogInterface d, int id) { d.dismiss(); }
		}).create();
		dialog.show();
		// An AlertDialog closes itself after a button's listener, so OK's button calls the
		// listener directly instead.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { ok.onClick(dialog, DialogInterface.BUTTON_POSITIVE); }
		});
		
	}
		
	/**
	 * If the ad has not finished loading, nothing is shown, and no new request is made here.
	 */
	public void displayInterstitial() {
	    // If Ads are loaded, show Interstitial else show nothing.
	    if (mInterstitialAd.isLoaded()) {
	      mInterstitialAd.show();
	    }
	}
	
	
	/**
	 * Called on the UI thread after a successful update.
	 */
	public void showMessageDoneUpdate (){
			
		AlertDialog.Builder builder = new AlertDialog.Builder(this);			
		// Sets the Playlist_Manager context to this activity again.
		Playlist_Manager.context = this;
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
					// The ad is shown first, then finish() closes this screen. Closing the dialog
					// any other way keeps the screen open.
					displayInterstitial();
		        	this_activity.finish();
		           }
		       });
	
	      builder.setMessage(R.string.update_done_message)
	             .setTitle(R.string.update_done);
		// Create the AlertDialog object and show it
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	
	/**
	 * Adds the help entry from menu_update; returning true displays the menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.menu_update, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        // Opens HelpActivity; any other item goes to the default handling.
	        case R.id.help_update:
	            Intent intent = new Intent(this, HelpActivity.class);
	            startActivity(intent);	        	       	
	            Log.d("PlaylistManager","Open Help");
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

}
