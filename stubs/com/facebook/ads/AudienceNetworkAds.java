// Stand-in for Facebook Audience Network: the SDK set-up. There is no ad service to reach here;
// the stand-in only notes that the app initialized it.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

	private static volatile boolean initialized;

	private AudienceNetworkAds() {
	}

	public static void initialize(Context context) {
		initialized = true;
	}
}
