package com.galrilio.cup.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.CupServer;

/**
 * The stand-in backend's grouping of drink records (galrilio.drink.record.find), seen on Sunday
 * 2024-05-19 at 20:00: today by hour, this week (from Monday 13) by weekday, this month by day.
 */
public class CupServerRecordsTest {
	private static final long NOW = at(19, 20, 0);
	private static final List<long[]> RECORDS = new ArrayList<>();
	static {
		RECORDS.add(new long[] { at(0, 23, 59), 500 }); // April 30: in no period
		RECORDS.add(new long[] { at(1, 10, 0), 400 });
		RECORDS.add(new long[] { at(12, 21, 0), 150 }); // last Sunday
		RECORDS.add(new long[] { at(13, 0, 0), 100 }); // Monday, the week's first moment
		RECORDS.add(new long[] { at(19, 8, 5), 200 });
		RECORDS.add(new long[] { at(19, 8, 50), 50 });
		RECORDS.add(new long[] { at(19, 19, 59), 300 });
	}

	/** May 2024 (day 0: April 30). */
	private static long at(int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2024, Calendar.MAY, 1, hour, minute);
		c.add(Calendar.DAY_OF_MONTH, day - 1);
		return c.getTimeInMillis();
	}

	private static String find(int type) {
		Map<String, Object> out = new HashMap<>();
		CupServer.records(RECORDS, type, NOW, out);
		return out.get("total") + " " + out.get("list");
	}

	@Test
	public void todayByHour() {
		assertEquals("550 [{xindex=8, water=250}, {xindex=19, water=300}]", find(1));
	}

	@Test
	public void thisWeekByWeekdayFromMondayToSundaySeven() {
		assertEquals("650 [{xindex=1, water=100}, {xindex=7, water=550}]", find(2));
	}

	@Test
	public void thisMonthByDay() {
		assertEquals("1200 [{xindex=1, water=400}, {xindex=12, water=150}, {xindex=13, water=100}, {xindex=19, water=550}]",
				find(3));
	}
}
