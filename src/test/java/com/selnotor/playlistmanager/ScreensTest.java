/*
 * Starts the tutorial, rate, smart and help screens under Robolectric and checks what each one
 * shows, starts or toasts. Their text is read by walking the content view tree, and StartApp
 * reuses the same text helper to print the launcher's screen.
 */
package com.selnotor.playlistmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void tutorial_moves_through_three_pictures_then_closes() {
		TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
		View layout = tutorial.findViewById(R.id.layout_tutorial);
		View next = tutorial.findViewById(R.id.avanti);
		// Each click on next moves the layout background to the following picture.
		for (int picture : new int[] { R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3 }) {
			assertEquals(picture, shadowOf(layout.getBackground()).getCreatedFromResId());
			// The screen stays open until the click on the third picture.
			assertTrue(!tutorial.isFinishing());
			next.performClick();
		}
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void rate_opens_the_market_or_toasts_and_always_closes() {
		RateActivity rate = Robolectric.setupActivity(RateActivity.class);
		// RateActivity starts the view intent during setup, with no click, and then finishes.
		Intent market = shadowOf(rate).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.selnotor.playlistmanager"), market.getData());
		assertTrue(rate.isFinishing());

		// With checkActivities(true), Robolectric throws when no activity resolves the intent,
		// which drives the screen down its toast path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		rate = Robolectric.setupActivity(RateActivity.class);
		assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
		assertTrue(rate.isFinishing());
	}

	@Test
	public void smart_and_help_show_their_layouts() {
		// The smart screen holds a single text view, so its whole text is one line.
		assertEquals("Smart playlists\n", text(Robolectric.setupActivity(SmartActivity.class)));
		assertTrue(text(Robolectric.setupActivity(HelpActivity.class)).contains("Automatic update"));
	}

	// Every text that a screen shows, one after another.
	static String text(Activity activity) {
		return text(activity.findViewById(android.R.id.content));
	}

	/**
	 * A TextView gives its text plus a newline, and a ViewGroup joins its children depth-first in
	 * child order. The instanceof test in the loop guards the cast, so any other view gives the
	 * empty string.
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		String all = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all += text(((ViewGroup) view).getChildAt(i));
		}
		return all;
	}
}
