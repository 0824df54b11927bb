/*
 * Stand-in for com.avos.avoscloud.PushService of the LeanCloud (AVOS) SDK: push set-up.
 * It keeps the activity a push notification would open; no push arrives from any server here.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {

	static Class<? extends Activity> defaultPushCallback;

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		defaultPushCallback = cls;
	}
}
