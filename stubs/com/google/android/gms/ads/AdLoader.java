// Stand-in for Google Mobile Ads: loads native ads; every load answers no fill on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {

	private final AdListener adListener;

	private AdLoader(Builder builder) {
		this.adListener = builder.adListener;
	}

	/**
	 * No native ad is to be had, so the loaded-ad listener is never called: the ad listener hears
	 * onAdFailedToLoad with a no-fill error on the main thread.
	 */
	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(LoadAdError.noFill());
				}
			}
		});
	}

	public static class Builder {

		private final Context context;
		private final String adUnitId;
		private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
		private NativeAdOptions nativeAdOptions;
		private AdListener adListener;

		public Builder(Context context, String adUnitId) {
			this.context = context;
			this.adUnitId = adUnitId;
		}

		public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
			this.nativeAdLoadedListener = listener;
			return this;
		}

		public Builder withNativeAdOptions(NativeAdOptions options) {
			this.nativeAdOptions = options;
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			this.adListener = listener;
			return this;
		}

		public AdLoader build() {
			return new AdLoader(this);
		}
	}
}
