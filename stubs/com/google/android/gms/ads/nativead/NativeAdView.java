// Stand-in for Google Mobile Ads: the view that shows a native ad; a plain FrameLayout that keeps
// the ad and the views given for its parts.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

	private View headlineView;
	private View bodyView;
	private View callToActionView;
	private View iconView;
	private MediaView mediaView;
	private NativeAd nativeAd;

	public NativeAdView(Context context) {
		super(context);
	}

	public NativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setHeadlineView(View view) {
		this.headlineView = view;
	}

	public void setBodyView(View view) {
		this.bodyView = view;
	}

	public void setCallToActionView(View view) {
		this.callToActionView = view;
	}

	public void setIconView(View view) {
		this.iconView = view;
	}

	public void setMediaView(MediaView view) {
		this.mediaView = view;
	}

	public void setNativeAd(NativeAd nativeAd) {
		this.nativeAd = nativeAd;
	}
}
