/*
 * Tests MainActivity against the test backend. The drinker helper, also used by
 * DrinkHistoryActivityTest, registers and logs in a user, sets the weight to 60 through HttpUtils,
 * and posts two drinks stamped now. That gives 400 ml this hour against a 2400 ml plan. The tests
 * cover the total text and the hour chart, opening the drawer from the title's user icon and its
 * settings row, and auto-login with a wrong saved password. They also cover the version check:
 * with cup.update.version set to 9.1 an update dialog appears and its negative button just closes
 * it. After the app version is lowered, the positive button calls exit and finishes the activity.
 */
package com.galrilio.cup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galrilio.cup.Backend;
import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.http.HttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * The main screen against the stand-in backend: today's drinks, the drawer, and the version check
 * with its update prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void startServer() throws Exception {
		Backend.start();
	}

	/** A user of 60 kg (plan 2400 ml) who drank 250 and 150 ml this hour. */
	static void drinker(String phone) throws Exception {
		Backend.register(phone, "secret");
		// 888 is the result the tests treat as a successful login. Asserting it here stops a
		// failed setup at once instead of at a later check.
		assertEquals(888, Backend.login(phone, "secret").what);
		HashMap<String, String> weight = new HashMap<>();
		weight.put("weight", "60");
		// The one-element array lets the callback record the message code. 0 means no answer yet,
		// so any nonzero what ends the wait.
		int[] got = new int[1];
		HttpUtils.updateUserInfo(weight, null, new Handler(Looper.getMainLooper(), m -> {
			got[0] = m.what;
			return true;
		}));
		Backend.await(() -> got[0] != 0);
		for (String ml : new String[] { "250", "150" }) {
			HashMap<String, String> drink = new HashMap<>();
			drink.put("type", "1");
			drink.put("water", ml);
			// Each record carries the current local time as yyyyMMddHHmmss, so both drinks fall in
			// today and this hour.
			drink.put("dateTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			Backend.post("galrilio.drink.record.add", drink);
		}
	}

	@Test
	public void mainPageShowsTodaysTotalPlanAndHourChart() throws Exception {
		drinker("13600000001");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView total = (TextView) main.findViewById(R.id.total_water);
		// The text changes once the backend's total arrives; waiting for the 400 prefix avoids
		// reading an earlier value.
		Backend.await(() -> total.getText().toString().startsWith("今天饮水量:400"));

		assertEquals("今天饮水量:400ml(计划:2400ml)", total.getText().toString());
		List<Line> lines = ((LineChartView) main.findViewById(R.id.chart_top)).getLineChartData().getLines();
		// Index 1 is the point after the chart's leading zero and holds the 400 ml sum of both
		// drinks.
		assertEquals(400f, lines.get(0).getValues().get(1).getY(), 0f);
	}

	@Test
	public void drawerOpensFromTheUserIconAndItsRowOpensSettings() throws Exception {
		Backend.register("13600000002", "secret");
		Backend.login("13600000002", "secret");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerlayout);
		assertEquals("蓝波水杯", ((TextView) main.findViewById(android.R.id.title)).getText().toString());

		main.getTitleView().getUser().findViewById(R.id.user_icon).performClick();
		// 50 steps of 20 ms make one second in all. Each computeScroll call moves the drawer's
		// slide one step.
		for (int i = 0; i < 50; i++) { // the frames of the slide (the host draws none)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		View setting = main.findViewById(R.id.item_setting);
		assertEquals(main.getString(R.string.settings), ((TextView) setting.findViewById(android.R.id.title)).getText().toString());

		setting.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void autoLoginWithASavedWrongPasswordClearsTheLoginFlag() throws Exception {
		Backend.register("13600000003", "secret");
		SharedPreferences sp = Session.getInstance(null).getSp();
		// Saves the credentials with a wrong password and the login flag set, so the isStart
		// launch below tries to log in with them.
		sp.edit().putString(Session.SESSION_USER_NAME, "13600000003").putString(Session.SESSION_PASSWORD, "old")
				.putBoolean(Session.SESSION_IS_LOGIN, true).commit();

		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isStart", true)).setup().get();
		Backend.await(() -> ShadowToast.showedToast(main.getString(R.string.login_error)));

		assertFalse(sp.getBoolean(Session.SESSION_IS_LOGIN, true));
		// The drawer shows the saved phone masked, keeping the first three and last four digits.
		assertEquals("136****0003", ((TextView) main.findViewById(R.id.menu_user_phone)).getText().toString());
	}

	/** Opens the main screen and waits for the update dialog that the version check leads to. */
	private static AlertDialog updateDialog(MainActivity[] main) throws Exception {
		// The previous latest dialog is remembered, so the wait ends only when a newer dialog
		// appears and not on one left from an earlier call in this test.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("最新版本：9.1", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void aNewerVersionIsOfferedAndOnlyAForcedUpdateClosesTheApp() throws Exception {
		Backend.register("13600000004", "secret");
		Backend.login("13600000004", "secret");
		// The update dialog's message then names this version, 9.1.
		System.setProperty("cup.update.version", "9.1");
		// sVersion is a private static field of GlobalContext. It is changed by reflection to
		// lower the app's version and is set to null in the finally block so later tests do not
		// see the lowered value.
		Field version = GlobalContext.class.getDeclaredField("sVersion");
		version.setAccessible(true);
		MainActivity[] main = new MainActivity[1];
		try {
			AlertDialog later = updateDialog(main);
			later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(later.isShowing());
			assertFalse(main[0].isFinishing());

			version.set(null, "0.9"); // below the backend's minimum: the update is forced
			AlertDialog forced = updateDialog(main);
			int[] exit = { -1 };
			// checkPermission has an empty body so the manager refuses nothing else. checkExit
			// records the status and throws, which keeps the test JVM from exiting.
			System.setSecurityManager(new SecurityManager() { // GlobalContext.exit() ends in System.exit
				@Override
				public void checkPermission(Permission perm) {
				}

				@Override
				public void checkExit(int status) {
					exit[0] = status;
					throw new SecurityException("exit " + status);
				}
			});
			// The SecurityException thrown by checkExit comes out of the click or the idle and is
			// caught here. The manager is removed in finally whether or not exit was called.
			try {
				forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			} catch (RuntimeException e) { // the refused exit
			} finally {
				System.setSecurityManager(null);
			}
			// A recorded status of 0 shows that the forced update called exit with status 0, not
			// that no exit happened, since the array starts at -1.
			assertEquals(0, exit[0]);
			assertTrue(main[0].isFinishing());
		} finally {
			version.set(null, null);
			System.clearProperty("cup.update.version");
		}
	}
}
