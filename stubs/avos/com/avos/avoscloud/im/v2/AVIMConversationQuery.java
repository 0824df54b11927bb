/*
 * Stand-in for com.avos.avoscloud.im.v2.AVIMConversationQuery of the LeanCloud (AVOS) IM SDK:
 * a query over the conversations of one client (AVIMClient.getQuery).
 */
package com.avos.avoscloud.im.v2;

public class AVIMConversationQuery {

	AVIMConversationQuery() {
	}
}
