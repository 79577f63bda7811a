package com.selnotor.playlistmanager;

import android.provider.MediaStore;

public class Settings {
	
	// order by choices
	public static final String default_sort_order = MediaStore.Audio.Media.TITLE_KEY;
	public static final String title_sort_order = MediaStore.Audio.Media.TITLE;
	public static final String alphabetical_sort_order = MediaStore.Audio.Media.DATA;
	public static final String artist_sort_order = MediaStore.Audio.Media.ARTIST;
	/**
	 * Not a MediaStore column name like the others, so it cannot be passed straight through as an
	 * ORDER BY column.
	 */
	public static final String newest_oldest_sort_order = "NEWEST_OLDER";
	public static final String oldest_newest_sort_order = MediaStore.Audio.Media.DATE_MODIFIED;

	/**
	 * Starts as file-path order (DATA), not default_sort_order. These statics are shared across
	 * the whole process.
	 */
	public static String sort_order = Settings.alphabetical_sort_order;
	
	// whether to ignore sort order if an album is selected
	public static boolean ignore_sort_order_if_album = false;
	
	// whether to overwrite an existing playlist
	public static boolean write_existing_playlist = false;
	
	// whether to write playlist on the same subdirectory
	public static boolean playlist_on_subdirectory = false;
		

}
