/*
 * Stand-in for com.umeng.analytics.MobclickAgent of the Umeng analytics SDK. Nothing is reported
 * anywhere and there is no online configuration: every online parameter is unset.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/** Nothing is reported, so no crash is caught for a report either way. */
	public static void setCatchUncaughtExceptions(boolean enabled) {
	}

	/** The online parameter named key: "" as none is set. */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
