/*
 * Types names into ModNameDialog and confirms them. A name of only spaces never reaches the
 * listener, and the emoji characters are dropped while the trailing space is kept, so the name is
 * not trimmed.
 */
package com.galrilio.cup.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.galrilio.cup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModNameDialogTest {

	@Test
	public void blankNamesAreDroppedAndEmojiAreNotTyped() {
		ModNameDialog dialog = new ModNameDialog(RuntimeEnvironment.getApplication());
		String[] got = new String[1];
		dialog.setListener(name -> got[0] = name);
		EditText edit = (EditText) dialog.findViewById(R.id.edt_name);

		edit.setText("   ");
		dialog.findViewById(R.id.tv_confirm).performClick();
		assertNull(got[0]);

		edit.setText("Lan\uD83D\uDE00 \u2615");
		dialog.findViewById(R.id.tv_confirm).performClick();
		assertEquals("Lan ", got[0]);
	}
}
