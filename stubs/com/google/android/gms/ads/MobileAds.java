// Stand-in for Google's mobile ads SDK, which can't be had here: no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	/**
	 * Does nothing; the SDK starts its ad services here.
	 */
	public static void initialize(Context context, String appId) {
	}
}
