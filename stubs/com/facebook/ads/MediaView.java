// Stand-in for Facebook Audience Network: the view that shows an ad's media or icon; a plain FrameLayout here.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

	public MediaView(Context context) {
		super(context);
	}

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Lets go of whatever the view shows. */
	public void destroy() {
		removeAllViews();
	}
}
