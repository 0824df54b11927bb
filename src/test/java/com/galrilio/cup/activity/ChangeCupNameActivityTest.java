/*
 * Checks the name field's input filtering in ChangeCupNameActivity. Slashes and backslashes are
 * dropped without a toast, and input past twelve bytes is cut off with the changename_tips toast.
 */
package com.galrilio.cup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.galrilio.cup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeCupNameActivityTest {

	/**
	 * Inserts one character at a time at the cursor, so the field's input filters see each
	 * keystroke as real typing would, instead of one setText call.
	 */
	private static void type(EditText edit, String text) {
		for (char ch : text.toCharArray()) {
			edit.getText().insert(edit.getSelectionStart(), String.valueOf(ch));
		}
	}

	@Test
	public void slashesAreDroppedAndTheNameIsHeldToTwelveBytes() {
		ChangeCupNameActivity activity = Robolectric.buildActivity(ChangeCupNameActivity.class).setup().get();
		EditText edit = (EditText) activity.findViewById(R.id.edit_name);
		type(edit, "a/b\\c");
		assertEquals("abc", edit.getText().toString());
		assertNull(ShadowToast.getTextOfLatestToast());

		edit.setText("");
		// Four of the five characters remain. Against the twelve-byte limit in the test name, that
		// means each of these characters counts as three bytes.
		type(edit, "蓝波水杯啊");
		assertEquals("蓝波水杯", edit.getText().toString());
		assertEquals(activity.getString(R.string.changename_tips), ShadowToast.getTextOfLatestToast());
	}
}
