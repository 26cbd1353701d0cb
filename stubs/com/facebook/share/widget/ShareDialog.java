// Stand-in for Facebook sharing, a sign-in service not rebuilt here: show() keeps the content it
// was given (lastShown) and does nothing else.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	/** The content of the latest show(), from any dialog. */
	public static volatile ShareLinkContent lastShown;

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void show(ShareLinkContent content) {
		lastShown = content;
	}
}
