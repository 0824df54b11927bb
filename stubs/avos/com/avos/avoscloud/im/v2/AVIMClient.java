/*
 * Stand-in for com.avos.avoscloud.im.v2.AVIMClient of the LeanCloud (AVOS) IM SDK: one client per
 * client id. It opens and closes locally (there is no IM server and no network), keeps the
 * conversations asked of it and keeps the client event handler the app sets.
 * Callbacks answer on the main thread.
 */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.util.HashMap;
import java.util.Map;

public class AVIMClient {

	private static final Map<String, AVIMClient> clients = new HashMap<String, AVIMClient>();
	private static AVIMClientEventHandler clientEventHandler;

	private final String clientId;
	private final Map<String, AVIMConversation> conversations = new HashMap<String, AVIMConversation>();

	private AVIMClient(String clientId) {
		this.clientId = clientId;
	}

	public static synchronized AVIMClient getInstance(String clientId) {
		AVIMClient client = clients.get(clientId);
		if (client == null) {
			client = new AVIMClient(clientId);
			clients.put(clientId, client);
		}
		return client;
	}

	public static void setClientEventHandler(AVIMClientEventHandler handler) {
		clientEventHandler = handler;
	}

	/** The handler last given to setClientEventHandler. */
	public static AVIMClientEventHandler getClientEventHandler() {
		return clientEventHandler;
	}

	public void open(final AVIMClientCallback callback) {
		answer(callback);
	}

	/** callback may be null. */
	public void close(final AVIMClientCallback callback) {
		synchronized (AVIMClient.class) {
			clients.remove(clientId);
		}
		answer(callback);
	}

	public AVIMConversationQuery getQuery() {
		return new AVIMConversationQuery();
	}

	/** The conversation with this id, made on first request and kept by this client. */
	public synchronized AVIMConversation getConversation(String conversationId) {
		AVIMConversation conversation = conversations.get(conversationId);
		if (conversation == null) {
			conversation = new AVIMConversation(conversationId);
			conversations.put(conversationId, conversation);
		}
		return conversation;
	}

	private void answer(final AVIMClientCallback callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.done(AVIMClient.this, null);
			}
		});
	}
}
