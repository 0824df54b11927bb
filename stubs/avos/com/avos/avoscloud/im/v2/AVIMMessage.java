/*
 * Stand-in for com.avos.avoscloud.im.v2.AVIMMessage of the LeanCloud (AVOS) IM SDK: a message,
 * known by the id it is given.
 */
package com.avos.avoscloud.im.v2;

public class AVIMMessage {

	private String messageId;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
