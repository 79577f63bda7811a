/*
 * Drives the launcher under Robolectric by clicking its buttons by position and checking which
 * screen each one starts. The layout's child order is therefore part of what is tested: positions
 * 0 and 1 must be the manual and automatic update buttons, and positions 2 to 5 must be help,
 * tutorial, rate and smart.
 */
package com.selnotor.playlistmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity main;

	@Before
	public void start() {
		main = Robolectric.setupActivity(MainActivity.class);
	}

	// Clicks the launcher's button at this place and names the screen that it starts.
	private String click(int button) {
		((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(button).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call returns
		// the screen its own click started rather than an earlier one.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void update_buttons_start_the_update_screen_on_the_music_folder() {
		assertEquals(UpdateActivity.class.getName(), click(0));
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath(), UpdateActivity.EXTRA_MESSAGE);
		// The statics can be read back after the click because start_update sets them before
		// startActivity runs.
		assertFalse(UpdateActivity.automatic);
		assertEquals(UpdateActivity.class.getName(), click(1));
		assertTrue(UpdateActivity.automatic);
	}

	@Test
	public void other_buttons_start_their_screens() {
		Class<?>[] screens = { HelpActivity.class, TutorialActivity.class, RateActivity.class, SmartActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// The offset of two skips the two update buttons at positions 0 and 1.
			assertEquals(screens[i].getName(), click(i + 2));
		}
	}
}
