/*
 * Stand-in for com.umeng.socialize.controller.UMSocialService of the Umeng social SDK: posts a share.
 * No share client (QQ, WeChat, Weibo) is installed here, so every share answers, on the main
 * thread, that it started and then failed.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

	/** The code of a failed share (the SDK's success is 200). */
	private static final int SHARE_FAILED = -1;

	private final SocializeEntity entity = new SocializeEntity();
	private BaseShareContent shareMedia;

	UMSocialService() {
	}

	public void setShareMedia(BaseShareContent media) {
		shareMedia = media;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(platform, SHARE_FAILED, entity);
			}
		});
	}
}
