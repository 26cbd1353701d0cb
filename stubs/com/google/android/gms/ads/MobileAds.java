// Stand-in for Google Mobile Ads: the SDK set-up. There is no ad service to reach here; the
// stand-in only notes that the app initialized it.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	/** The domain of the SDK's errors. */
	public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

	private static volatile boolean initialized;

	private MobileAds() {
	}

	public static void initialize(Context context) {
		initialized = true;
	}
}
