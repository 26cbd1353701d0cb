// Stand-in for Facebook Audience Network: a native ad with media; every load answers no fill.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

	public NativeAd(Context context, String placementId) {
		super(context, placementId);
	}

	public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
		registeredView = view;
	}
}
