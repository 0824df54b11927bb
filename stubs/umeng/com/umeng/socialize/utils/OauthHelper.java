/*
 * Stand-in for com.umeng.socialize.utils.OauthHelper of the Umeng social SDK: whether an account of
 * a platform is authorised. No share client is installed here to authorise one, so none is.
 */
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {

	public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		return false;
	}
}
