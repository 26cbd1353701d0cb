package app.selvera;

import android.content.Context;
import android.util.Log;

/**
 * The app's event log: screens, user events and errors are written to the Android log under the
 * tag "Analytics", with the calling screen's class name.
 */
public enum Analytics {

	INSTANCE;

	private static final String TAG = "Analytics";

	public void logEvent(Context context, String category, String action, String label) {
		Log.i(TAG, origin(context) + category + " / " + action + " / " + label);
	}

	public void logScreen(Context context, String screen) {
		Log.i(TAG, origin(context) + "screen " + screen);
	}

	public void logError(Context context, String category, String action, String label) {
		Log.e(TAG, origin(context) + category + " / " + action + " / " + label);
	}

	// The caller's class, e.g. "[ChapterActivity] "; nothing when there is no context
	private String origin(Context context) {
		return context == null ? "" : "[" + context.getClass().getSimpleName() + "] ";
	}
}
