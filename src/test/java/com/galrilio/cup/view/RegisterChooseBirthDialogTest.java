/*
 * Sets dates on RegisterChooseBirthDialog and counts the items on each wheel. Years run from 1900
 * to this year, and in the current year the months and days stop at today. February has 29 or 28
 * days depending on leap year.
 */
package com.galrilio.cup.view;

import static org.junit.Assert.assertEquals;

import com.galrilio.cup.R;
import com.galrilio.cup.view.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RegisterChooseBirthDialogTest {

	private static int count(RegisterChooseBirthDialog dialog, int wheel) {
		return ((WheelView) dialog.findViewById(wheel)).getViewAdapter().getItemsCount();
	}

	@Test
	public void datesRunFrom1900ToTodayWithEachMonthsDays() {
		RegisterChooseBirthDialog dialog = new RegisterChooseBirthDialog(RuntimeEnvironment.getApplication());
		int[] got = new int[3];
		// Packs the chosen date as yyyymmdd with a 1-based month, so 2023-02-10 gives 2023*10000 +
		// 2*100 + 10 = 20230210.
		dialog.setListener((y, m, d) -> got[0] = y * 10000 + m * 100 + d);
		Calendar today = Calendar.getInstance();

		dialog.setData(String.format("%tF", today));
		// %tF gives yyyy-MM-dd. The years 1900 through this year inclusive make year - 1900 + 1
		// items.
		assertEquals(today.get(Calendar.YEAR) - 1900 + 1, count(dialog, R.id.lv_year));
		assertEquals(today.get(Calendar.MONTH) + 1, count(dialog, R.id.lv_month));
		assertEquals(today.get(Calendar.DAY_OF_MONTH), count(dialog, R.id.lv_day));

		dialog.setData("2024-02-10");
		assertEquals(12, count(dialog, R.id.lv_month));
		assertEquals(29, count(dialog, R.id.lv_day));
		dialog.setData("2023-02-10");
		assertEquals(28, count(dialog, R.id.lv_day));

		// Confirming reports the date last set, not today's.
		dialog.findViewById(R.id.tv_right).performClick();
		assertEquals(20230210, got[0]);
	}
}
