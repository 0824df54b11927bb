package com.galrilio.cup.activity;

import static org.junit.Assert.assertEquals;

import com.galrilio.cup.Backend;
import com.galrilio.cup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;

import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * The drinking history's three periods against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinkHistoryActivityTest {

	@Before
	public void startServer() throws Exception {
		Backend.start();
	}

	@Test
	public void dayWeekAndMonthShowTheirTotalChartAndProgressAgainstThePlan() throws Exception {
		MainActivityTest.drinker("13600000101"); // 400 ml now, plan 2400 ml a day
		Calendar now = Calendar.getInstance();
		String[] weekdays = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
		DrinkHistoryActivity history = Robolectric.buildActivity(DrinkHistoryActivity.class).setup().get();

		showsFor(history, String.valueOf(now.get(Calendar.HOUR_OF_DAY)), 16); // 400 / 2400
		history.findViewById(R.id.week).performClick();
		showsFor(history, weekdays[(now.get(Calendar.DAY_OF_WEEK) + 5) % 7], 2); // of 7 days' plan
		history.findViewById(R.id.month).performClick();
		showsFor(history, String.valueOf(now.get(Calendar.DAY_OF_MONTH)), 1); // under 1% shows as 1
	}

	/** Waits for the chart's one point (after the leading zero) under label, then checks the wave. */
	private static void showsFor(DrinkHistoryActivity history, String label, int percent) throws Exception {
		LineChartView chart = (LineChartView) history.findViewById(R.id.chart_top);
		Backend.await(() -> {
			LineChartData data = chart.getLineChartData();
			return data.getAxisXBottom() != null && data.getAxisXBottom().getValues().size() == 2
					&& label.equals(new String(data.getAxisXBottom().getValues().get(1).getLabelAsChars()));
		});
		assertEquals(400f, chart.getLineChartData().getLines().get(0).getValues().get(1).getY(), 0f);
		assertEquals("400ml", field(history.findViewById(R.id.wave_view), "contentStr"));
		assertEquals(percent, field(history.findViewById(R.id.cp_in), "mProgress"));
	}

	private static Object field(Object view, String name) throws Exception {
		Field f = view.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(view);
	}
}
