// Stand-in for Facebook Audience Network: a native banner ad; every load answers no fill.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

	public NativeBannerAd(Context context, String placementId) {
		super(context, placementId);
	}

	public void registerViewForInteraction(View view, MediaView adIconView, List<View> clickableViews) {
		registeredView = view;
	}
}
