// Stand-in for Facebook Audience Network: common part of native ads; every load answers no fill
// on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class NativeAdBase implements Ad {

	private final String placementId;
	private boolean destroyed;
	View registeredView;

	protected NativeAdBase(Context context, String placementId) {
		this.placementId = placementId;
	}

	public NativeAdLoadConfigBuilder buildLoadAdConfig() {
		return new NativeAdLoadConfigBuilder();
	}

	/**
	 * No ad is to be had: the config's listener hears onError with AdError.NO_FILL on the main
	 * thread. A destroyed ad answers nothing.
	 */
	public void loadAd(final NativeLoadAdConfig config) {
		if (destroyed) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && config.listener != null) {
					config.listener.onError(NativeAdBase.this, AdError.NO_FILL);
				}
			}
		});
	}

	/** Loaded ad data; no ad loads here, so there is none. */
	public String getAdvertiserName() {
		return null;
	}

	public String getAdBodyText() {
		return null;
	}

	public String getAdCallToAction() {
		return null;
	}

	public void unregisterView() {
		registeredView = null;
	}

	@Override
	public void destroy() {
		destroyed = true;
		registeredView = null;
	}

	public static final class NativeAdLoadConfigBuilder {

		private NativeAdListener listener;

		NativeAdLoadConfigBuilder() {
		}

		public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
			this.listener = listener;
			return this;
		}

		public NativeLoadAdConfig build() {
			return new NativeLoadAdConfig(listener);
		}
	}

	public static final class NativeLoadAdConfig {

		final NativeAdListener listener;

		NativeLoadAdConfig(NativeAdListener listener) {
			this.listener = listener;
		}
	}
}
