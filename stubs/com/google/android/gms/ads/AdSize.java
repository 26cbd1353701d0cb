// Stand-in for Google Mobile Ads: a banner size (width and height in dp; -1 width fills the
// container, -2 height follows the width).
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.Configuration;

public final class AdSize {

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * A banner as wide as asked whose height suits the screen in its present orientation: about
	 * 15% of the screen height, kept between 50 and 90 dp.
	 */
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		Configuration configuration = context.getResources().getConfiguration();
		int height = Math.round(configuration.screenHeightDp * 0.15f);
		return new AdSize(width, Math.max(50, Math.min(90, height)));
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
