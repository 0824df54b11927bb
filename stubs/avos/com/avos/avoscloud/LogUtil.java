/*
 * Stand-in for com.avos.avoscloud.LogUtil of the LeanCloud (AVOS) SDK: debug logging, written to
 * android.util.Log while AVOSCloud.setDebugLogEnabled(true) is in force.
 */
package com.avos.avoscloud;

import android.util.Log;

public class LogUtil {

	public static class log {

		public static void d(String tag, String msg) {
			if (AVOSCloud.debugLogEnabled) {
				Log.d(tag, msg);
			}
		}
	}
}
