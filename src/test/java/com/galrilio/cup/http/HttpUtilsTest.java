package com.galrilio.cup.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.galrilio.cup.Backend;
import com.galrilio.cup.entity.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logging in against the stand-in backend, with an account made through its register path.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	@Before
	public void startServer() throws Exception {
		Backend.start();
	}

	@Test
	public void registeredUserLogsIn() throws Exception {
		Backend.register("13800000001", "secret1");

		Message msg = Backend.login("13800000001", "secret1");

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
		Backend.register("13800000002", "secret2");

		Message msg = Backend.login("13800000002", "nope");

		assertEquals(444, msg.what);
		assertEquals("Wrong password", msg.obj);
	}
}
