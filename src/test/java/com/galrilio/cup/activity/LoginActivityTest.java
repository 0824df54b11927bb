/*
 * Tests the login screen against the test backend, with the Bluetooth adapter shadowed as enabled
 * before each test. A user registered without profile details is sent to LoginInformationActivity,
 * and the session then holds a token and the phone number. A new login screen afterwards is
 * prefilled with the saved phone and password. A user with a birthday but no cup goes to
 * DeviceScanActivity with fromActivity 3. An empty phone, an invalid number and an empty password
 * are each refused with a toast. A wrong password shows the server's message, keeps the screen
 * open and leaves the session logged out.
 */
package com.galrilio.cup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.EditText;

import com.galrilio.cup.Backend;
import com.galrilio.cup.R;
import com.galrilio.cup.entity.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Logging in from the login screen against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void startServer() throws Exception {
		Backend.start();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/**
	 * Builds a new LoginActivity on each call. The toast checked afterwards is the latest one of
	 * the whole test, so each check reads the toast from the most recent call.
	 */
	private static LoginActivity typeAndLogin(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phoneEdit)).setText(phone);
		((EditText) login.findViewById(R.id.passwordEdit)).setText(password);
		login.findViewById(R.id.loginBtn).performClick();
		return login;
	}

	private static Intent awaitNext(LoginActivity login) throws Exception {
		// peek leaves the intent queued, so the getNextStartedActivity call that follows still
		// returns it. The wait ends once the login response has led to a start.
		Backend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void newUserLogsInToProfileAndFieldsAreRefilledNextTime() throws Exception {
		Backend.register("13300000101", "secret1");

		LoginActivity login = typeAndLogin("13300000101", "secret1");

		assertEquals(LoginInformationActivity.class.getName(), awaitNext(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		Session session = Session.getInstance(null);
		assertTrue(session.isLogin());
		assertFalse(session.getToKen().isEmpty());
		assertEquals("13300000101", session.getUser().getPhone());
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13300000101", ((EditText) again.findViewById(R.id.phoneEdit)).getText().toString());
		assertEquals("secret1", ((EditText) again.findViewById(R.id.passwordEdit)).getText().toString());
	}

	@Test
	public void userWithBirthdayButNoCupGoesToTheCupScan() throws Exception {
		Backend.register("13300000102", "secret2");
		// Logs in first, so the birthday update posted next is made as this user.
		Backend.login("13300000102", "secret2");
		HashMap<String, String> birth = new HashMap<>();
		birth.put("birthDay", "1990-01-01");
		Backend.post("galrilio.user.update", birth);

		Intent next = awaitNext(typeAndLogin("13300000102", "secret2"));

		assertEquals(DeviceScanActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("fromActivity", 0));
	}

	@Test
	public void phoneAndPasswordAreCheckedBeforeAnyRequest() {
		LoginActivity login = typeAndLogin("", "secret");
		assertEquals(login.getString(R.string.please_mobile_phone_number), ShadowToast.getTextOfLatestToast());
		// Also eleven digits, but refused because it begins with 2 while the 13 numbers pass. The
		// check therefore looks at more than the length.
		typeAndLogin("23300000103", "secret");
		assertEquals(login.getString(R.string.input_phone_number_not_valid), ShadowToast.getTextOfLatestToast());
		typeAndLogin("13300000103", "");
		assertEquals(login.getString(R.string.please_input_password), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordShowsTheServersTextAndStays() throws Exception {
		Backend.register("13300000104", "secret4");

		LoginActivity login = typeAndLogin("13300000104", "nope");

		// The toast text is the server's own message, not an app string resource, so it is
		// compared literally.
		Backend.await(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(Session.getInstance(null).isLogin());
	}
}
