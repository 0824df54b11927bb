/*
 * Holds a message body string as a serializable bean; getBody and getSendBody both return the same
 * stored text, which DabooMessage wraps from and writes back to the database.
 */
package com.galrilio.cup.im.entity;

import com.galrilio.cup.entity.BaseBean;

import java.io.Serializable;

public class BaseMessageContent extends BaseBean implements Serializable
{

	private static final long serialVersionUID = 5328552067674258768L;
	String body;

	public BaseMessageContent(String body) {
		super();
		this.body = body;
	}

	public BaseMessageContent() {
		super();
	}

	public String getBody() {
		return body;
	}

	public void setBody(String bodyString) {
		body = bodyString;
	}

	public String getSendBody() {
		return body;
	}

}
