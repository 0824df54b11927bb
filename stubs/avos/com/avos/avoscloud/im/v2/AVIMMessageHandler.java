/*
 * Stand-in for com.avos.avoscloud.im.v2.AVIMMessageHandler of the LeanCloud (AVOS) IM SDK: what the
 * app hears about messages (registered with AVIMMessageManager). The defaults do nothing.
 */
package com.avos.avoscloud.im.v2;

public class AVIMMessageHandler {

	public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
	}

	public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
	}
}
