// Stand-in for Google Mobile Ads: a request carries nothing; every load made with it answers no fill.
package com.google.android.gms.ads;

public class AdRequest {

	/** The error code a load reports when no ad is available. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
