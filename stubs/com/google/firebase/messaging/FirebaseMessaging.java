// Stand-in for Firebase Cloud Messaging: the device token is made once (a random UUID) and kept on
// the device in the application's SharedPreferences; getToken() answers it as a completed Task.
package com.google.firebase.messaging;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

	private static final String PREFERENCES = "stand_in_messaging";
	private static final String KEY_TOKEN = "token";

	private static FirebaseMessaging instance;

	private FirebaseMessaging() {
	}

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null) {
			instance = new FirebaseMessaging();
		}
		return instance;
	}

	/**
	 * The kept token, made and stored on the first call. Fails when the application is not
	 * running yet.
	 */
	public Task<String> getToken() {
		Context context = currentApplication();
		if (context == null) {
			return Tasks.forException(new IllegalStateException("No application to keep the token in"));
		}
		synchronized (FirebaseMessaging.class) {
			SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			String token = preferences.getString(KEY_TOKEN, null);
			if (token == null) {
				token = UUID.randomUUID().toString();
				preferences.edit().putString(KEY_TOKEN, token).commit();
			}
			return Tasks.forResult(token);
		}
	}

	/** The running application, as the framework knows it. */
	private static Context currentApplication() {
		try {
			Object application = Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication")
					.invoke(null);
			return (application instanceof Application) ? (Application) application : null;
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
