/*
 * Drives UpdateActivity end to end under Robolectric. setUp registers MediaStoreProvider, resets
 * the Settings statics and creates real files under a temporary Music folder, each with a matching
 * song row. Each test opens the screen through the same statics the launcher sets, clicks its
 * widgets, and then reads the resulting playlists back from MediaStore by name. update must pump
 * the main looper until a toast appears or the progress dialog gives way, because the writing
 * finishes off the main thread.
 */
package com.selnotor.playlistmanager;

import static com.selnotor.playlistmanager.PlaylistManagerTest.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.providers.media.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private String music;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// Settings are statics that outlive a test, so each setUp restores alphabetical order with
		// every option off.
		Settings.sort_order = Settings.alphabetical_sort_order;
		Settings.playlist_on_subdirectory = Settings.write_existing_playlist = Settings.ignore_sort_order_if_album = false;
		music = folder.getRoot().getPath() + "/Music";
		// One album, whose songs sort differently by path, date, title and artist.
		song(file("Rock/a.mp3"), "C", "C", "Al", 2);
		// The three songs share album Al. In path order they are a, b, c; by date newest first
		// b(3), a(2), c(1); by title b(A), c(B), a(C); by artist c(A), b(B), a(C).
		song(file("Rock/b.mp3"), "A", "B", "Al", 3);
		song(file("Rock/c.mp3"), "B", "A", "Al", 1);
	}

	private String file(String path) throws Exception {
		File f = new File(music, path);
		// Creates the parent folders and an empty file on disk, then returns the full path for the
		// song row.
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f.getPath();
	}

	private static UpdateActivity open(String dir, boolean automatic) {
		// These are the same statics MainActivity.start_update sets before it opens the screen.
		UpdateActivity.EXTRA_MESSAGE = dir;
		UpdateActivity.automatic = automatic;
		return Robolectric.setupActivity(UpdateActivity.class);
	}

	// Clicks Update and waits for the worker thread's done dialog or toast.
	private static void update(UpdateActivity screen) throws InterruptedException {
		screen.findViewById(R.id.button_update).performClick();
		// The loop is capped at 1000 rounds of 10 ms, so a hang fails the test after about ten
		// seconds instead of blocking it. idle runs whatever the worker thread posted to the main
		// thread.
		for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null
				&& ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// Each playlist in MediaStore with the file names of its songs.
	private static TreeMap<String, List<String>> playlists() {
		// The TreeMap keeps names sorted, so toString gives a stable string to compare.
		TreeMap<String, List<String>> all = new TreeMap<String, List<String>>();
		for (Playlist p : Playlist_Manager.getAllPlaylists()) {
			List<String> names = new ArrayList<String>();
			for (String song : p.get_songs()) {
				names.add(new File(song).getName());
			}
			all.put(p.get_name(), names);
		}
		return all;
	}

	private static String text(UpdateActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void manual_update_writes_the_folder_then_ok_closes() throws Exception {
		UpdateActivity screen = open(music + "/Rock", false);
		assertEquals("Name: Rock", text(screen, R.id.namePlaylist));
		update(screen);
		// Under the default alphabetical order the songs come in path order.
		assertEquals("{Rock=[a.mp3, b.mp3, c.mp3]}", playlists().toString());
		update(screen);
		// With write_existing_playlist off, the second write takes the free name Rock 1.
		assertEquals("[Rock, Rock 1]", playlists().keySet().toString());
		// OK on the done dialog closes the update screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void manual_update_with_subdirectories() throws Exception {
		song(file("x.mp3"), "X", "X", "Other", 4);
		song(file("Rock/Live/d.mp3"), "D", "D", "Live", 5);
		UpdateActivity screen = open(music, false);
		// also_subdir makes one playlist per folder that holds songs. Rock/Live becomes Live-Rock,
		// and each parent lists its subfolder's songs before its own, so Music is d, then Rock's
		// a, b, c, then x.
		screen.findViewById(R.id.also_subdir).performClick();
		update(screen);
		assertEquals("{Live-Rock=[d.mp3], Music=[d.mp3, a.mp3, b.mp3, c.mp3, x.mp3], Rock=[d.mp3, a.mp3, b.mp3, c.mp3]}",
				playlists().toString());
	}

	@Test
	public void automatic_update_writes_each_subfolder() throws Exception {
		song(file("x.mp3"), "X", "X", "Other", 4);
		song(file("Jazz/e.mp3"), "E", "E", "Blue", 5);
		UpdateActivity screen = open(music, true);
		// In automatic mode no name is shown and the rename control is hidden.
		assertEquals("", text(screen, R.id.namePlaylist));
		assertEquals(View.GONE, screen.findViewById(R.id.editNamePlaylist).getVisibility());
		update(screen);
		// Only subfolders become playlists, so x.mp3 at the root of Music appears in none.
		assertEquals("{Jazz=[e.mp3], Rock=[a.mp3, b.mp3, c.mp3]}", playlists().toString());
	}

	@Test
	public void sort_orders_over_the_existing_playlist() throws Exception {
		String[][] orders = { { "a.mp3", "b.mp3", "c.mp3" }, { "b.mp3", "a.mp3", "c.mp3" }, { "c.mp3", "a.mp3", "b.mp3" },
				{ "b.mp3", "c.mp3", "a.mp3" }, { "c.mp3", "b.mp3", "a.mp3" }, { "b.mp3", "c.mp3", "a.mp3" } };
		for (int i = 0; i < orders.length; i++) {
			UpdateActivity screen = open(music + "/Rock", false);
			((Spinner) screen.findViewById(R.id.ordine)).setSelection(i);
			// idle lets the spinner's selection listener run before Update is clicked.
			shadowOf(Looper.getMainLooper()).idle();
			// write_playlist makes each pass replace Rock, so exactly one playlist is left to
			// compare.
			screen.findViewById(R.id.write_playlist).performClick();
			update(screen);
			assertEquals("{Rock=" + Arrays.asList(orders[i]) + "}", playlists().toString());
		}
		// Newest-Oldest again, but an album keeps its path order.
		UpdateActivity screen = open(music + "/Rock", false);
		((Spinner) screen.findViewById(R.id.ordine)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// All three songs share album Al, so with ign_if_album on the newest-first order is
		// dropped and path order is kept.
		screen.findViewById(R.id.ign_if_album).performClick();
		update(screen);
		assertEquals("{Rock=[a.mp3, b.mp3, c.mp3]}", playlists().toString());
	}

	@Test
	public void name_dialog_takes_a_typed_name_and_refuses_an_empty_one() throws Exception {
		UpdateActivity screen = open(music + "/Rock", false);
		screen.findViewById(R.id.editNamePlaylist).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view is a FrameLayout whose first child is the name field.
		EditText name = (EditText) ((FrameLayout) shadowOf(dialog).getView()).getChildAt(0);
		name.setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Insert a correct name", ShadowToast.getTextOfLatestToast());
		// An empty name is refused with a toast, and the dialog stays open for another try.
		assertTrue(dialog.isShowing());

		name.setText("My very long playlist name");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// The label keeps the first 20 characters, "My very long playlis", and adds "...", while
		// the playlist is written under the full name.
		assertEquals("Name: My very long playlis...", text(screen, R.id.namePlaylist));
		// Clears the refusal toast so update's wait loop doesn't stop on it at once.
		ShadowToast.reset();
		update(screen);
		assertEquals("[My very long playlist name]", playlists().keySet().toString());
	}

	@Test
	public void missing_folder_or_one_without_songs_is_an_error() throws Exception {
		new File(music, "Empty").mkdirs();
		for (String dir : new String[] { music + "/Missing", music + "/Empty" }) {
			// Clears the earlier toast so each folder's own error is the one read.
			ShadowToast.reset();
			update(open(dir, false));
			assertEquals("The folder can't be read or holds no songs", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void menu_opens_help() {
		UpdateActivity screen = open(music + "/Rock", false);
		RoboMenu menu = new RoboMenu(screen);
		// The menu is built through RoboMenu, since no real options menu is shown under
		// Robolectric.
		screen.onCreateOptionsMenu(menu);
		assertEquals("Help", menu.findItem(R.id.help_update).getTitle());
		assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.help_update)));
		assertEquals(HelpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
