/*
 * Stand-in for com.avos.avoscloud.AVOSCloud of the LeanCloud (AVOS) SDK: start-up of the SDK.
 * It keeps the application context and the debug-log switch; there is no cloud behind it.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

	public static Context applicationContext;

	static boolean debugLogEnabled = false;

	/** Picks the China region of the cloud; this stand-in talks to no cloud, so there is nothing to pick. */
	public static void useAVCloudCN() {
	}

	/** Turns LogUtil's debug output on or off. */
	public static void setDebugLogEnabled(boolean enable) {
		debugLogEnabled = enable;
	}

	public static void initialize(Context context, String applicationId, String clientKey) {
		applicationContext = context.getApplicationContext();
	}
}
