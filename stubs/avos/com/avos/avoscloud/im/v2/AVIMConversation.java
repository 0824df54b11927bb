/*
 * Stand-in for com.avos.avoscloud.im.v2.AVIMConversation of the LeanCloud (AVOS) IM SDK: a
 * conversation held by its client. With no IM server, its members and attributes are what is held
 * locally, and fetching its info answers at once (on the main thread) that the info is current.
 */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMConversation {

	private final String conversationId;
	private final List<String> members = new ArrayList<String>();
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	AVIMConversation(String conversationId) {
		this.conversationId = conversationId;
	}

	public String getConversationId() {
		return conversationId;
	}

	public List<String> getMembers() {
		return members;
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	/** Held locally: with no IM server, this is how a conversation gets its attributes (e.g. "type", "name"). */
	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public void fetchInfoInBackground(final AVIMConversationCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.done(null);
			}
		});
	}
}
