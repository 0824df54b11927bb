/*
 * Stand-in for com.avos.avoscloud.im.v2.AVIMClientEventHandler of the LeanCloud (AVOS) IM SDK:
 * what the app hears about its client's connection (set with AVIMClient.setClientEventHandler).
 */
package com.avos.avoscloud.im.v2;

public abstract class AVIMClientEventHandler {

	public abstract void onClientOffline(AVIMClient client, int code);

	public abstract void onConnectionPaused(AVIMClient client);

	public abstract void onConnectionResume(AVIMClient client);
}
