/*
 * Stand-in for com.umeng.socialize.controller.listener.SocializeListeners of the Umeng social SDK:
 * the share listener.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {

		void onStart();

		/** eCode 200 is a share that worked. */
		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
