/*
 * Drags RegisterChooseWeightDialog's wheel with raw touch events and checks that dragging down one
 * row from 10 gives 180, the wheel wrapping round.
 */
package com.galrilio.cup.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.galrilio.cup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterChooseWeightDialogTest {

	private static void touch(View v, int action, long time, float y) {
		// Down time is 0 and x stays at 50; only y and the event time vary.
		v.onTouchEvent(MotionEvent.obtain(0, time, action, 50, y, 0));
	}

	@Test
	public void draggingDownOneRowFromTheLightestWrapsToTheHeaviest() {
		RegisterChooseWeightDialog dialog = new RegisterChooseWeightDialog(RuntimeEnvironment.getApplication());
		int[] got = new int[1];
		dialog.setListener(w -> got[0] = w);
		dialog.setCurrent(10);
		View wheel = dialog.findViewById(R.id.wv_height);
		wheel.layout(0, 0, 300, 500); // five rows of 100 px

		touch(wheel, MotionEvent.ACTION_DOWN, 0, 200);
		touch(wheel, MotionEvent.ACTION_MOVE, 1000, 300);
		// The lift comes 2000 ms after the last move at the same y, so there is no speed left to
		// fling. The wheel settles one row (100 px) from where it started.
		touch(wheel, MotionEvent.ACTION_UP, 3000, 300);
		dialog.findViewById(R.id.tv_right).performClick();

		assertEquals(180, got[0]);
	}
}
