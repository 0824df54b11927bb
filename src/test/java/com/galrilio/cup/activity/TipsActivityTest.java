/*
 * Checks TipsActivity: its list holds three tips, the first row's content begins with the expected
 * text after two leading spaces, and the title bar shows the drinking_tips string.
 */
package com.galrilio.cup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.galrilio.cup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipsActivityTest {

	@Test
	public void listsTheThreeTips() {
		TipsActivity tips = Robolectric.buildActivity(TipsActivity.class).setup().get();
		ListView list = (ListView) tips.findViewById(R.id.lv_tips);

		assertEquals(3, list.getAdapter().getCount());
		// The adapter builds the first row with no recycled view, so its text can be read.
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_content);
		assertTrue(first.getText().toString().startsWith("  新鲜的白开水是最佳选择"));
		assertEquals(tips.getString(R.string.drinking_tips), ((TextView) tips.getTitleView().getTitle()).getText().toString());
	}
}
