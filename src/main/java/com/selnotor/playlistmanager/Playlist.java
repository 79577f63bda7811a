package com.selnotor.playlistmanager;

import java.util.ArrayList;

/**
 * A playlist to write: its name, the folder it is made from and the paths of its songs in order.
 * Two playlists are equal when they come from the same folder.
 */
public class Playlist {
	private String name;
	private String path_dir;
	private boolean isAlbum = false;
	private ArrayList<String> songs = new ArrayList<String>();

	/**
	 * Leaves path_dir null, so every playlist made this way equals every other.
	 */
	public Playlist(String name) {
		this.name = name;
	}

	public Playlist(String name, String path_dir) {
		this.name = name;
		this.path_dir = path_dir;
	}

	public String get_name() {
		return name;
	}

	public String get_path_dir() {
		return path_dir;
	}

	/**
	 * The live list, not a copy: a caller's changes change this playlist.
	 */
	public ArrayList<String> get_songs() {
		return songs;
	}

	public void add_song(String path) {
		songs.add(path);
	}

	public void add_song(String path, int index) {
		// index runs from 0 to the song count; outside that, ArrayList throws
		// IndexOutOfBoundsException.
		songs.add(index, path);
	}

	public void update_all_songs(ArrayList<String> songs) {
		// Keeps the caller's list itself, so later changes to that list show here.
		this.songs = songs;
	}

	public boolean get_isAlbum() {
		return isAlbum;
	}

	public void set_isAlbum(boolean isAlbum) {
		this.isAlbum = isAlbum;
	}

	@Override
	public String toString() {
		return name + " (" + path_dir + ", " + songs.size() + " songs)";
	}

	@Override
	public boolean equals(Object o) {
		// Name, songs and album flag are ignored; hashCode hashes the same field, which keeps the
		// two consistent.
		return o instanceof Playlist && java.util.Objects.equals(path_dir, ((Playlist) o).path_dir);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(path_dir);
	}
}
