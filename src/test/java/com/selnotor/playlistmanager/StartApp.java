package com.selnotor.playlistmanager;

import com.android.providers.media.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the host's part, run by name only (mvn -q test -Dtest=StartApp).
 * It registers the MediaStore stand-in, starts the launcher and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		// Registered before the launcher starts, so any MediaStore query finds a provider under
		// "media".
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The title first, then every text on the screen, one per line.
		System.out.print(main.getTitle() + "\n" + ScreensTest.text(main));
	}
}
