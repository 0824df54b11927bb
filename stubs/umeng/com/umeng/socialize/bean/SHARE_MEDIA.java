/*
 * Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng social SDK: the share targets the app uses.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QZONE, WEIXIN_CIRCLE, SINA
}
