/*
 * Exercises the reminder screens: RemindActivity shows the user's reminder rule and, for custom
 * reminders, a list of reminders; RemindSetActivity picks the rule, and RemindSetByOwnActivity
 * adds a reminder. Each test registers and logs in a new account through the user helper, so its
 * server data starts empty. A screen that a click starts is built here from the intent that
 * shadowOf(a).getNextStartedActivity() returns, because Robolectric records that intent but does
 * not launch the screen. After a child screen finishes, controller.pause().resume() brings
 * RemindActivity back so that it reloads what changed.
 */
package com.galrilio.cup.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrilio.cup.Backend;
import com.galrilio.cup.R;
import com.galrilio.cup.entity.RRemindTaskModel;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.http.HttpUtils;
import com.galrilio.cup.view.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/**
 * The reminder screens against the stand-in backend: the rule, adding, listing and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindActivityTest {

	/**
	 * A server is started for each test.
	 */
	@Before
	public void startServer() throws Exception {
		Backend.start();
	}

	/** A new account, logged in, with remindState saved through the profile update when given. */
	private static void user(String phone, String remindState) throws Exception {
		// Registration and login come first, so the profile update below goes out for the
		// logged-in account.
		Backend.register(phone, "secret7");
		Backend.login(phone, "secret7");
		if (remindState != null) {
			HashMap<String, String> map = new HashMap<>();
			map.put("remindState", remindState);
			// A one-element array lets the handler lambda record the reply's message code. 821 is
			// the code a successful profile update answers with, so the wait ends only then.
			int[] got = { 0 };
			HttpUtils.updateUserInfo(map, null, new Handler(Looper.getMainLooper(), m -> {
				got[0] = m.what;
				return true;
			}));
			Backend.await(() -> got[0] == 821);
		}
	}

	private static ListView list(RemindActivity a) {
		return (ListView) a.findViewById(R.id.list_remind);
	}

	/**
	 * Reads a reminder by its position in the adapter the list shows.
	 */
	private static RRemindTaskModel item(RemindActivity a, int position) {
		return (RRemindTaskModel) list(a).getAdapter().getItem(position);
	}

	@Test
	public void choosingCustomRemindersShowsTheList() throws Exception {
		user("13700000101", null);
		ActivityController<RemindActivity> controller = Robolectric.buildActivity(RemindActivity.class).setup();
		RemindActivity a = controller.get();
		// With no rule saved, the label reads "未设置" (not set) and the list is hidden.
		assertEquals("未设置", ((TextView) a.findViewById(R.id.tv_remind_rule)).getText().toString());
		assertEquals(View.INVISIBLE, list(a).getVisibility());

		a.findViewById(R.id.ll_remind_rule).performClick();
		RemindSetActivity set = Robolectric.buildActivity(RemindSetActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		set.findViewById(R.id.check_diy).performClick();
		set.findViewById(R.id.tv_submit).performClick();
		Backend.await(set::isFinishing);
		// Choosing custom and submitting saves remindState "2" into the session's user.
		assertEquals("2", Session.getInstance(null).getUser().getRemindState());

		// Pausing and resuming reloads the rule, which now reads "自定义提示" (custom reminders), with
		// the list and the add row visible.
		controller.pause().resume();
		assertEquals("自定义提示", ((TextView) a.findViewById(R.id.tv_remind_rule)).getText().toString());
		assertEquals(View.VISIBLE, list(a).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_add_remind).getVisibility());
	}

	@Test
	public void addedReminderIsListed() throws Exception {
		// remindState "2" is saved up front, so the screen opens in custom mode with its add
		// button.
		user("13700000102", "2");
		ActivityController<RemindActivity> controller = Robolectric.buildActivity(RemindActivity.class).setup();
		RemindActivity a = controller.get();

		a.findViewById(R.id.iv_add_remind).performClick();
		RemindSetByOwnActivity add = Robolectric.buildActivity(RemindSetByOwnActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.ly_set_time).performClick();
		// The time row opens a dialog with hour and minute wheels. Items 7 and 5 give 07:05,
		// zero-padded in the saved reminder.
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.lv_hour)).setCurrentItem(7);
		((WheelView) picker.findViewById(R.id.lv_min)).setCurrentItem(5);
		picker.findViewById(R.id.tv_right).performClick();
		((EditText) add.findViewById(R.id.ed_content)).setText("喝一杯水");
		add.findViewById(R.id.tv_submit).performClick();
		// Submitting saves the reminder and finishes the add screen.
		Backend.await(add::isFinishing);

		controller.pause().resume();
		// The list loads asynchronously after the resume, so the wait is on its count.
		Backend.await(() -> list(a).getAdapter().getCount() == 1);
		assertEquals("07:05", item(a, 0).executionTime);
		assertEquals("喝一杯水", item(a, 0).content);
	}

	@Test
	public void longPressDeletesAReminder() throws Exception {
		user("13700000103", "2");
		for (String content : new String[] { "早", "晚" }) {
			HashMap<String, String> map = new HashMap<>();
			map.put("executionTime", "08:00");
			map.put("content", content);
			// Two reminders are added straight through the server's add method rather than through
			// the screen.
			Backend.post("galrilio.remind.task.add", map);
		}
		RemindActivity a = Robolectric.buildActivity(RemindActivity.class).setup().get();
		Backend.await(() -> list(a).getAdapter().getCount() == 2);

		// The listener is called directly with position 0 and no view, and the confirm button in
		// the dialog it opens deletes that item.
		list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();

		Backend.await(() -> list(a).getAdapter().getCount() == 1);
		// The first reminder, "早", was removed, which leaves "晚" at position 0.
		assertEquals("晚", item(a, 0).content);
	}
}
