/*
 * Stand-in for com.umeng.socialize.sso.SinaSsoHandler of the Umeng social SDK: Sina Weibo sign-on.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler(Activity activity) {
	}
}
