/*
 * Checks SettingActivity: the user's summary, which it reads from the session and GlobalContext,
 * the screens its rows start, and the planned water figure. Each account is new and gets its
 * weight through HttpUtils.updateUserInfo before the screen is built, so the figures come from
 * that weight. GlobalContext is a singleton that keeps its values across tests, so its connection
 * and test-mode flags are reset first. A pause and resume of the same screen shows its labels
 * following later changes to that state.
 */
package com.galrilio.cup.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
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
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

/**
 * The settings screen: the user's summary from the session, its rows' screens and the plan's cap.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void startServer() throws Exception {
		Backend.start();
		// With test_flag false the start label reads "开启测试" (start test).
		GlobalContext.getInstance().contected = false;
		GlobalContext.getInstance().test_flag = false;
	}

	/** A new account, logged in, whose weight is saved through the profile update. */
	static void userWithWeight(String phone, String weight) throws Exception {
		Backend.register(phone, "secret7");
		Backend.login(phone, "secret7");
		HashMap<String, String> map = new HashMap<>();
		map.put("weight", weight);
		// Holds the reply's message code from inside the handler lambda. Waiting for any nonzero
		// value and only then asserting 821 makes a failed update report its own code instead of
		// timing out.
		int[] got = { 0 };
		HttpUtils.updateUserInfo(map, null, new Handler(Looper.getMainLooper(), m -> {
			got[0] = m.what;
			return true;
		}));
		Backend.await(() -> got[0] != 0);
		assertEquals(821, got[0]);
	}

	private static String text(SettingActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a row and returns the intent it started, or null if none was started.
	 */
	private static Intent click(SettingActivity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void showsTheSummaryOpensItsScreensAndRefreshesOnResume() throws Exception {
		userWithWeight("13700000001", "55");
		HashMap<String, String> remind = new HashMap<>();
		remind.put("remindState", "1");
		Backend.post("galrilio.user.update", remind);
		Backend.login("13700000001", "secret7"); // the reminder mode comes with the user
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity a = controller.get();

		// Weight 55 shows as "体重:55KG" and gives a plan of 2200ml. No device is bound, and
		// remindState 1 reads "智能提示" (smart reminders).
		assertEquals("13700000001", text(a, R.id.set_user_name));
		assertEquals("体重:55KG", text(a, R.id.set_user_height));
		assertEquals("计划饮水量：2200ml", text(a, R.id.tv_plan_info));
		assertEquals("未绑定设备", text(a, R.id.tv_manage_info));
		assertEquals("智能提示", text(a, R.id.tv_notice_info));
		assertEquals("开启测试", text(a, R.id.tv_start_stop));

		assertEquals(UserInfoActivity.class.getName(), click(a, R.id.btn_title_right).getComponent().getClassName());
		Intent device = click(a, R.id.ly_device);
		assertEquals(DeviceScanActivity.class.getName(), device.getComponent().getClassName());
		// The extra fromActivity 2 tells the device scan that this screen opened it.
		assertEquals(2, device.getIntExtra("fromActivity", 0));
		assertEquals(RemindActivity.class.getName(), click(a, R.id.ly_remind).getComponent().getClassName());

		// The screen reads the reminder mode from GlobalContext and the device from the session's
		// user, so changing them and resuming updates both labels. Mode 2 reads as custom, and a
		// saved device with contected true reads as bound and connected.
		GlobalContext.getInstance().remindState = 2;
		Session.getInstance(null).getUser().setDeviceId("C0:FF:EE:00:00:07");
		GlobalContext.getInstance().contected = true;
		controller.pause().resume();
		assertEquals("自定义提示", text(a, R.id.tv_notice_info));
		assertEquals("已绑定设备（已连接）", text(a, R.id.tv_manage_info));
	}

	@Test
	public void plannedWaterStopsAt3000ml() throws Exception {
		userWithWeight("13700000002", "80");

		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();

		// At weight 80 the plan stops at 3000ml, compared with 2200ml at weight 55.
		assertEquals("计划饮水量：3000ml", text(a, R.id.tv_plan_info));
	}
}
