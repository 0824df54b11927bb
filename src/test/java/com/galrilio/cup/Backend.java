package com.galrilio.cup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrilio.cup.entity.Session;
import com.galrilio.cup.http.AsyncHttpHelp;
import com.galrilio.cup.http.ConstantConfig;
import com.galrilio.cup.http.HttpUtils;
import com.galrilio.cup.http.Response;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import stubs.server.CupServer;

/**
 * Test helper: the in-process backend stand-in, shared by every test of the run, and the waits that
 * the app's asynchronous requests need (replies reach the paused main looper of Robolectric).
 */
public final class Backend {
	private static CupServer server;

	/**
	 * Starts the stand-in once and points the app at it. The app's singletons outlive a test in
	 * Robolectric's class loader: the session is dropped so that each test starts logged out.
	 */
	public static synchronized CupServer start() throws Exception {
		if (server == null) {
			server = new CupServer(0);
		}
		Field session = Session.class.getDeclaredField("session");
		session.setAccessible(true);
		session.set(null, null);
		System.setProperty("cup.server", server.getUrl());
		return server;
	}

	/** Idles the main looper until done holds; fails after 5 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no reply within 5 s", done.getAsBoolean());
	}

	/** Posts one request as the app does and waits for its reply. */
	public static Response post(String method, HashMap<String, String> map) throws Exception {
		Response[] got = new Response[1];
		AsyncHttpHelp.post(false, ConstantConfig.getJavaHttpsServer(),
				AsyncHttpHelp.buildRequestParams(map, method, null), r -> got[0] = r);
		await(() -> got[0] != null);
		return got[0];
	}

	/** Makes an account through the register path (code sent, then register). */
	public static void register(String phone, String password) throws Exception {
		HashMap<String, String> send = new HashMap<>();
		send.put("phone", phone);
		send.put("type", "1");
		send.put("businessType", "1");
		send.put("zone", "+86");
		assertTrue(Response.isSuccessful(post("galrilio.user.code.send", send)));
		HashMap<String, String> register = new HashMap<>();
		register.put("phone", phone);
		register.put("password", password);
		register.put("code", server.lastCode(phone));
		assertTrue(Response.isSuccessful(post("galrilio.user.register", register)));
	}

	/** HttpUtils.login, waiting for its 888 or 444. */
	public static Message login(String phone, String password) throws Exception {
		Message[] got = new Message[1];
		HttpUtils.login(phone, password, "installation", new Handler(Looper.getMainLooper(), m -> {
			got[0] = Message.obtain(m);
			return true;
		}));
		await(() -> got[0] != null);
		return got[0];
	}
}
