// Stand-in for Facebook Audience Network: native ad events.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

	void onMediaDownloaded(Ad ad);
}
