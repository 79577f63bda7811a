/*
 * Exercises Playlist_Manager's static methods against MediaStoreProvider, registered under the
 * authority "media", with a launcher activity as Playlist_Manager.context. setUp registers a new
 * provider, whose database lives in memory, and inserts two songs in /m/Rock, so rows from one
 * test never reach the next. Tests write playlists, then read them back by name through
 * getAllPlaylists and check ids, deletion, appended and removed tracks, and what a folder holds.
 */
package com.selnotor.playlistmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.android.providers.media.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Ids of the two setUp songs, for the methods that take a track id.
	 */
	private int a, b;

	// A song row as the phone's media scanner writes it; returns its id.
	static int song(String path, String title, String artist, String album, int date) {
		ContentValues v = new ContentValues();
		v.put("_data", path);
		v.put("title", title);
		v.put("title_key", title.toLowerCase());
		v.put("artist", artist);
		v.put("album", album);
		v.put("is_music", 1);
		v.put("date_added", date);
		v.put("date_modified", date);
		return (int) ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
	}

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// The launcher is set as Playlist_Manager.context before any song is inserted or any
		// Playlist_Manager method is called.
		Playlist_Manager.context = Robolectric.setupActivity(MainActivity.class);
		a = song("/m/Rock/a.mp3", "B", "X", "One", 1);
		// Song a has title B and date 1 and song b has title A and date 2, so sorting by either
		// title or date puts b before a.
		b = song("/m/Rock/b.mp3", "A", "X", "Two", 2);
	}

	private static Playlist playlist(String name, String... songs) {
		// The folder is built from the name, so two playlists with the same name are equal under
		// Playlist.equals.
		Playlist p = new Playlist(name, "/m/" + name);
		p.update_all_songs(new ArrayList<String>(Arrays.asList(songs)));
		return p;
	}

	private static ArrayList<String> songs(String name) {
		for (Playlist p : Playlist_Manager.getAllPlaylists()) {
			if (p.get_name().equals(name)) {
				return p.get_songs();
			}
		}
		// Null means no playlist has that name.
		return null;
	}

	@Test
	public void write_new_over_existing_and_under_a_free_name() {
		assertTrue(Playlist_Manager.writePlaylist(playlist("Rock", "/m/Rock/b.mp3", "/m/Rock/a.mp3"), false));
		assertEquals(Arrays.asList("/m/Rock/b.mp3", "/m/Rock/a.mp3"), songs("Rock"));

		// With true the existing Rock is replaced in place, so the count stays at 1 and only a
		// remains.
		assertTrue(Playlist_Manager.writePlaylist(playlist("Rock", "/m/Rock/a.mp3"), true));
		assertEquals(1, Playlist_Manager.getAllPlaylists().size());
		assertEquals(Arrays.asList("/m/Rock/a.mp3"), songs("Rock"));

		// With false each new write takes the next free suffix, giving Rock 1 through Rock 19.
		for (int i = 1; i < 20; i++) {
			assertTrue(Playlist_Manager.writePlaylist(playlist("Rock", "/m/Rock/b.mp3"), false));
			assertEquals(Arrays.asList("/m/Rock/b.mp3"), songs("Rock " + i));
		}
		// Rock plus Rock 1 to Rock 19 makes 20 playlists, and the twentieth attempt fails without
		// adding one.
		assertFalse(Playlist_Manager.writePlaylist(playlist("Rock"), false));
		assertEquals(20, Playlist_Manager.getAllPlaylists().size());
	}

	@Test
	public void unknown_playlists_and_tracks() {
		// When no playlist exists, getAllPlaylists returns null rather than an empty list.
		assertNull(Playlist_Manager.getAllPlaylists());
		assertEquals("", Playlist_Manager.getPlayListId("Rock"));
		assertEquals(-1, Playlist_Manager.idFortrack("/m/none.mp3"));
		assertEquals(b, Playlist_Manager.idFortrack("/m/Rock/b.mp3"));
	}

	@Test
	public void delete_one_then_all() {
		Playlist_Manager.writePlaylist(playlist("Rock", "/m/Rock/a.mp3"), false);
		Playlist_Manager.writePlaylist(playlist("Jazz", "/m/Rock/b.mp3"), false);
		// getPlayListId returns the id as a string, so it is parsed here.
		int rock = Integer.parseInt(Playlist_Manager.getPlayListId("Rock"));
		Playlist_Manager.deletePlaylist("Rock");
		assertEquals(1, Playlist_Manager.getAllPlaylists().size());
		assertEquals(Arrays.asList("/m/Rock/b.mp3"), songs("Jazz"));
		// The deleted playlist's members are gone as well, because the provider's members table
		// cascades on playlist delete.
		assertTrue(Playlist_Manager.getAllSongsFromPlaylist(rock).isEmpty());

		Playlist_Manager.deleteAllPlaylists();
		assertNull(Playlist_Manager.getAllPlaylists());
		// The toast counts the one playlist left after Rock was deleted.
		assertEquals("Deleted 1 playlist(s)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void append_and_remove_a_track() {
		Playlist_Manager.writePlaylist(playlist("Rock", "/m/Rock/a.mp3"), false);
		int rock = Integer.parseInt(Playlist_Manager.getPlayListId("Rock"));
		Playlist_Manager.addToPlaylistDB(b, rock);
		assertEquals(Arrays.asList("/m/Rock/a.mp3", "/m/Rock/b.mp3"), songs("Rock"));
		// removeFromPlaylist is an instance method, so a new manager is built to call it.
		new Playlist_Manager().removeFromPlaylist(a, rock);
		assertEquals(Arrays.asList("/m/Rock/b.mp3"), songs("Rock"));
	}

	@Test
	public void songs_of_a_folder_and_whether_it_is_an_album() {
		// c shares b's album Two but lies in /m/Jazz.
		song("/m/Jazz/c.mp3", "C", "X", "Two", 3);
		assertEquals(Arrays.asList("/m/Rock/b.mp3", "/m/Rock/a.mp3"), Playlist_Manager.getAllPathSong("/m/Rock"));
		// Rock holds songs from albums One and Two, so it is not an album, while Jazz holds songs
		// from only album Two.
		assertFalse(Playlist_Manager.isAlbum(new Playlist("Rock", "/m/Rock")));
		Playlist jazz = new Playlist("Jazz", "/m/Jazz");
		assertTrue(Playlist_Manager.isAlbum(jazz));
		assertTrue(jazz.get_isAlbum());
	}
}
