/*
 * Checks that the two rule options on RemindSetActivity act as a pair of exclusive choices:
 * clicking one checks it and unchecks the other, whichever of the two is clicked first.
 */
package com.galrilio.cup.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrilio.cup.Backend;
import com.galrilio.cup.R;
import com.galrilio.cup.view.CheckImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemindSetActivityTest {

	@Test
	public void autoAndCustomAreExclusive() throws Exception {
		// The server is running before the screen is built.
		Backend.start();
		RemindSetActivity a = Robolectric.buildActivity(RemindSetActivity.class).setup().get();
		CheckImageView auto = (CheckImageView) a.findViewById(R.id.check_auto);
		CheckImageView diy = (CheckImageView) a.findViewById(R.id.check_diy);

		auto.performClick();
		assertTrue(auto.isChecked());
		assertFalse(diy.isChecked());

		diy.performClick();
		assertTrue(diy.isChecked());
		assertFalse(auto.isChecked());
	}
}
