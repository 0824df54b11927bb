/*
 * Stand-in for com.avos.avoscloud.im.v2.AVIMConversationEventHandler of the LeanCloud (AVOS) IM SDK:
 * what the app hears about conversation members (set with AVIMMessageManager.setConversationEventHandler).
 */
package com.avos.avoscloud.im.v2;

import java.util.List;

public abstract class AVIMConversationEventHandler {

	public abstract void onMemberLeft(AVIMClient client, AVIMConversation conversation, List<String> members, String kickedBy);

	public abstract void onMemberJoined(AVIMClient client, AVIMConversation conversation, List<String> members, String invitedBy);

	public abstract void onKicked(AVIMClient client, AVIMConversation conversation, String kickedBy);

	public abstract void onInvited(AVIMClient client, AVIMConversation conversation, String operator);
}
