package com.galrilio.cup.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrilio.cup.entity.Session;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CupServer;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * Logging in against the stand-in backend, with an account made through its register path.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	private static CupServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new CupServer(0);
		System.setProperty("cup.server", server.getUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("cup.server");
	}

	@Test
	public void registeredUserLogsIn() throws Exception {
		register("13800000001", "secret1");

		Message msg = login("13800000001", "secret1");

		assertEquals(888, msg.what);
		Session session = Session.getInstance(null);
		assertTrue(session.isLogin());
		assertEquals("13800000001", session.getUser().getPhone());
		assertEquals("13800000001", session.getUserName());
		assertEquals("secret1", session.getPassWrod());
		assertFalse(session.getToKen().isEmpty());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersText() throws Exception {
		register("13800000002", "secret2");

		Message msg = login("13800000002", "nope");

		assertEquals(444, msg.what);
		assertEquals("Wrong password", msg.obj);
	}

	private static void register(String phone, String password) throws Exception {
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

	private static Response post(String method, HashMap<String, String> map) throws Exception {
		Response[] got = new Response[1];
		AsyncHttpHelp.post(false, ConstantConfig.getJavaHttpsServer(),
				AsyncHttpHelp.buildRequestParams(map, method, null), r -> got[0] = r);
		await(() -> got[0] != null);
		return got[0];
	}

	private static Message login(String phone, String password) throws Exception {
		Message[] got = new Message[1];
		HttpUtils.login(phone, password, "installation", new Handler(Looper.getMainLooper(), m -> {
			got[0] = Message.obtain(m);
			return true;
		}));
		await(() -> got[0] != null);
		return got[0];
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no reply within 5 s", done.getAsBoolean());
	}
}
