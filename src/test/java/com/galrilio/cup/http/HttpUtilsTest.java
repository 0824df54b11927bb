package com.galrilio.cup.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galrilio.cup.Backend;
import com.galrilio.cup.R;
import com.galrilio.cup.activity.LoginActivity;
import com.galrilio.cup.activity.SettingActivity;
import com.galrilio.cup.dialog.SimpleAlertDialog;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.view.ExitCompileDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;

/**
 * Logging out from the settings screen's exit dialog, a login that no screen listens to, and a login on another
 * phone that logs the app out.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	@Before
	public void startServer() throws Exception {
		Backend.start();
	}

	/** A new account, logged in, with the weight the settings screen plans by. */
	private static void loggedIn(String phone) throws Exception {
		Backend.register(phone, "secret5");
		Backend.login(phone, "secret5");
		Session.getInstance(null).getUser().setWeight("60");
	}

	/** Opens the settings screen and confirms its exit dialog. */
	private static SettingActivity confirmExit() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.btn_exit).performClick();
		ExitCompileDialog dialog = (ExitCompileDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_sure).performClick();
		assertFalse(dialog.isShowing());
		return settings;
	}

	@Test
	public void exitDialogLogsOutAndHands338ToTheScreensExit() throws Exception {
		loggedIn("13300000401");
		SettingActivity settings = confirmExit();

		// 338 makes the screen call GlobalContext.exit(), which ends the process: the reply is run
		// up to the point where 338 waits in the screen's handler, and taken out there.
		Handler handler = ReflectionHelpers.getField(settings, "mHandler");
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 250 && !handler.hasMessages(338); i++) {
			Thread.sleep(20);
			while (!main.isIdle() && !handler.hasMessages(338)) {
				main.runOneTask();
			}
		}
		assertTrue(handler.hasMessages(338));
		handler.removeMessages(338);
	}

	@Test
	public void aLoginWithNoScreenListeningIsStillSavedForTheNextStart() throws Exception {
		loggedIn("13300000403");
		Session session = Session.getInstance(null);
		assertEquals("13300000403", session.getSp().getString(Session.SESSION_USER_NAME, ""));
		assertEquals(session.getToKen(), session.getSp().getString(Session.SESSION_TOKEN, ""));
	}

	@Test
	public void aLoginElsewhereLogsTheAppOutWithTheLogoutDialog() throws Exception {
		loggedIn("13300000402");
		HashMap<String, String> elsewhere = new HashMap<>(); // another phone logs the account in
		elsewhere.put("phone", "13300000402");
		elsewhere.put("password", "secret5");
		assertTrue(Response.isSuccessful(Backend.post("galrilio.user.login", elsewhere)));

		confirmExit();
		Backend.await(() -> "Your login has expired, please log in again".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		Session session = Session.getInstance(null);
		assertNull(session.getToKen());
		assertFalse(session.isLogin());
		assertNull(session.getUser());
		SimpleAlertDialog dialog = (SimpleAlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
