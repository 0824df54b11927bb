/*
 * Stand-in for com.avos.avoscloud.im.v2.AVIMMessageManager of the LeanCloud (AVOS) IM SDK: keeps the
 * default message handler and the conversation event handler the app registers. With no IM server
 * nothing is delivered to them but what is handed to them directly.
 */
package com.avos.avoscloud.im.v2;

public class AVIMMessageManager {

	private static AVIMMessageHandler defaultMessageHandler;
	private static AVIMConversationEventHandler conversationEventHandler;

	public static void registerDefaultMessageHandler(AVIMMessageHandler handler) {
		defaultMessageHandler = handler;
	}

	public static AVIMMessageHandler getDefaultMessageHandler() {
		return defaultMessageHandler;
	}

	public static void setConversationEventHandler(AVIMConversationEventHandler handler) {
		conversationEventHandler = handler;
	}

	public static AVIMConversationEventHandler getConversationEventHandler() {
		return conversationEventHandler;
	}
}
