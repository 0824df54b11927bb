/*
 * Stand-in for com.avos.avoscloud.im.v2.callback.AVIMClientCallback of the LeanCloud (AVOS) IM SDK:
 * the answer to opening or closing a client, given on the main thread; e is null when it worked.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMClientCallback {

	public abstract void done(AVIMClient client, AVIMException e);
}
