/*
 * Checks RemindSetByOwnActivity, the screen that adds one reminder. It refuses empty content, and
 * both its default time and its time picker follow China time, wrapped into a single day, rather
 * than the UTC clock. The last test checks a TitleView built in code rather than from a layout.
 */
package com.galrilio.cup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.widget.TextView;

import com.galrilio.cup.R;
import com.galrilio.cup.tittle.TitleView;
import com.galrilio.cup.view.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemindSetByOwnActivityTest {

	@Test
	public void emptyContentIsRefused() {
		RemindSetByOwnActivity a = Robolectric.buildActivity(RemindSetByOwnActivity.class).setup().get();

		// With nothing typed, submitting shows "请写点什么吧！" (please write something) and keeps the
		// screen open.
		a.findViewById(R.id.tv_submit).performClick();

		assertEquals("请写点什么吧！", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void defaultTimeIsChinaTimeWithinTheDay() {
		// The clock is set to 20:30 UTC; eight hours ahead gives 28:30, which wraps to 04:30.
		SystemClock.setCurrentTimeMillis((20 * 60 + 30) * 60 * 1000L);// 20:30 UTC

		RemindSetByOwnActivity a = Robolectric.buildActivity(RemindSetByOwnActivity.class).setup().get();

		assertEquals("04:30", ((TextView) a.findViewById(R.id.tv_time_info)).getText().toString());
	}

	@Test
	public void theTimePickerOpensAtChinaTimeWithinTheDay() {
		SystemClock.setCurrentTimeMillis((20 * 60 + 30) * 60 * 1000L);// 20:30 UTC
		RemindSetByOwnActivity a = Robolectric.buildActivity(RemindSetByOwnActivity.class).setup().get();

		a.findViewById(R.id.ly_set_time).performClick();

		// The hour wheel starts at item 4, the same hour the label shows.
		assertEquals(4, ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_hour)).getCurrentItem());
	}

	@Test
	public void aTitleViewMadeInCodeTakesItsTitle() {
		RemindSetByOwnActivity a = Robolectric.buildActivity(RemindSetByOwnActivity.class).setup().get();
		// Built with only a context, outside any layout.
		TitleView title = new TitleView(a);

		title.setTitle("提醒");

		assertEquals("提醒", ((TextView) title.getTitle()).getText().toString());
	}
}
