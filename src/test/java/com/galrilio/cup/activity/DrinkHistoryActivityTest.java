/*
 * Uses MainActivityTest.drinker to give a user 400 ml today against a 2400 ml daily plan, then
 * checks the day, week and month tabs of DrinkHistoryActivity. Each tab's chart gets one point
 * labelled with the current hour, weekday or day of month. The wave shows 400ml and the ring shows
 * the share of that period's plan. A second test saves the state, passes it through a Parcel, and
 * rebuilds the activity with the server address broken. The restored progress and the sizes
 * derived from the laid-out views must therefore come from the saved state.
 */
package com.galrilio.cup.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import com.galrilio.cup.Backend;
import com.galrilio.cup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

		// 400 of 2400 is 16.7 percent and the ring shows 16, so the fraction is dropped rather
		// than rounded. For the week, 400 of 16800 is 2.4 percent and shows as 2.
		showsFor(history, String.valueOf(now.get(Calendar.HOUR_OF_DAY)), 16); // 400 / 2400
		history.findViewById(R.id.week).performClick();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). (d + 5) % 7 maps Monday (2) to index 0
		// and Sunday (1) to index 6 of this Monday-first array.
		showsFor(history, weekdays[(now.get(Calendar.DAY_OF_WEEK) + 5) % 7], 2); // of 7 days' plan
		history.findViewById(R.id.month).performClick();
		showsFor(history, String.valueOf(now.get(Calendar.DAY_OF_MONTH)), 1); // under 1% shows as 1
	}

	@Test
	public void theWaveAndRingFitTheirLaidOutSizeAlsoAfterTheProcessWasKilled() throws Exception {
		MainActivityTest.drinker("13600000102"); // 400 ml of 2400: 16%
		ActivityController<DrinkHistoryActivity> first = Robolectric.buildActivity(DrinkHistoryActivity.class).setup();
		showsFor(first.get(), String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)), 16);
		Bundle saved = new Bundle();
		first.saveInstanceState(saved);
		// Writing the Bundle into a Parcel and reading it back forces every saved value through
		// its parceled form, as happens after a process death, instead of handing over the same
		// objects.
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(saved);
		parcel.setDataPosition(0);
		System.setProperty("cup.server", "http://127.0.0.1:9/router"); // offline now: no fresh total

		// The activity's class loader lets the unparceled bundle resolve the app's own saved
		// classes.
		DrinkHistoryActivity history = Robolectric.buildActivity(DrinkHistoryActivity.class)
				.setup(parcel.readBundle(DrinkHistoryActivity.class.getClassLoader())).get();
		View wave = history.findViewById(R.id.wave_view), ring = history.findViewById(R.id.cp_in);
		assertEquals(16, field(ring, "mProgress"));
		// The wave's top line sits at 84 percent of the view height, which is a 16 percent fill;
		// for example, a height of 500 gives 420.
		assertEquals((int) (wave.getHeight() * 0.84f), field(wave, "waveToTop"));
		assertEquals(wave.getWidth() / 2, ((Point) field(wave, "titlePoint")).x);
		// The ring's rectangle is centred across the view: its right edge is as far from the
		// view's width as its left edge is from zero.
		assertEquals(ring.getWidth() - ((RectF) field(ring, "mRectF")).left, ((RectF) field(ring, "mRectF")).right, 0f);
	}

	/** Waits for the chart's one point (after the leading zero) under label, then checks the wave. */
	private static void showsFor(DrinkHistoryActivity history, String label, int percent) throws Exception {
		LineChartView chart = (LineChartView) history.findViewById(R.id.chart_top);
		// The bottom axis is replaced when each request answers. Waiting for exactly two values,
		// with the second carrying the expected label, makes sure this period's data has arrived
		// rather than the previous tab's.
		Backend.await(() -> {
			LineChartData data = chart.getLineChartData();
			return data.getAxisXBottom() != null && data.getAxisXBottom().getValues().size() == 2
					&& label.equals(new String(data.getAxisXBottom().getValues().get(1).getLabelAsChars()));
		});
		assertEquals(400f, chart.getLineChartData().getLines().get(0).getValues().get(1).getY(), 0f);
		assertEquals("400ml", field(history.findViewById(R.id.wave_view), "contentStr"));
		assertEquals(percent, field(history.findViewById(R.id.cp_in), "mProgress"));
	}

	/**
	 * Reads a private field by reflection. getDeclaredField looks only at the view's own class,
	 * not its superclasses.
	 */
	private static Object field(Object view, String name) throws Exception {
		Field f = view.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(view);
	}
}
