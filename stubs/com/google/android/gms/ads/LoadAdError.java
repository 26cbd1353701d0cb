// Stand-in for Google Mobile Ads: the error a load reports; here it is always "no fill".
package com.google.android.gms.ads;

public class LoadAdError {

	private final int code;
	private final String message;
	private final String domain;

	public LoadAdError(int code, String message, String domain) {
		this.code = code;
		this.message = message;
		this.domain = domain;
	}

	static LoadAdError noFill() {
		return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", MobileAds.ERROR_DOMAIN);
	}

	@Override
	public String toString() {
		return "{\"Code\": " + code + ", \"Message\": \"" + message + "\", \"Domain\": \"" + domain + "\"}";
	}
}
