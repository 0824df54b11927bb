/*
 * Stand-in for com.umeng.socialize.sso.UMSsoHandler of the Umeng social SDK: a platform's sign-on
 * handler, added to the share configuration.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSsoHandler {

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}
}
