/*
 * Stand-in for com.avos.avoscloud.AVInstallation of the LeanCloud (AVOS) SDK: this install's push id.
 * The id is made once, kept in the app's SharedPreferences and read back from there afterwards.
 * Saving sends nothing anywhere: the id is already kept on the device.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AVInstallation {

	private static final String PREFS = "com.avos.avoscloud.AVInstallation";
	private static final String KEY_ID = "installationId";

	private final String installationId;

	private AVInstallation(String installationId) {
		this.installationId = installationId;
	}

	/** Needs AVOSCloud.initialize to have run, as the id lives in the application's preferences. */
	public static synchronized AVInstallation getCurrentInstallation() {
		SharedPreferences prefs = AVOSCloud.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_ID, id).commit();
		}
		return new AVInstallation(id);
	}

	public String getInstallationId() {
		return installationId;
	}

	/** Answers on the main thread. */
	public void saveInBackground(final SaveCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.done(null);
			}
		});
	}
}
