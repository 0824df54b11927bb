/*
 * Stand-in for com.avos.avoscloud.im.v2.callback.AVIMConversationCallback of the LeanCloud (AVOS) IM
 * SDK: the answer to a conversation request, given on the main thread; e is null when it worked.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {

	public abstract void done(AVIMException e);
}
