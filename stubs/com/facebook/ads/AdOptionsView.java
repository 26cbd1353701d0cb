// Stand-in for Facebook Audience Network: the AdChoices icon of a native ad; a plain LinearLayout here.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {

	private int iconColor;
	private boolean singleIcon;
	private int iconSizeDp;

	public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
		super(context);
	}

	public void setIconColor(int iconColor) {
		this.iconColor = iconColor;
	}

	public void setSingleIcon(boolean singleIcon) {
		this.singleIcon = singleIcon;
	}

	public void setIconSizeDp(int iconSizeDp) {
		this.iconSizeDp = iconSizeDp;
	}
}
