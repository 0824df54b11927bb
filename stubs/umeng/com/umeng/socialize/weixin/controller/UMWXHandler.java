/*
 * Stand-in for com.umeng.socialize.weixin.controller.UMWXHandler of the Umeng social SDK: WeChat
 * sign-on, for chats or (setToCircle(true)) the circle of friends.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	private final String appId;
	private final String appSecret;
	private boolean toCircle = false;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}
}
