/*
 * Opens ShareDialog over a plain activity with a share title and URL, then taps a grid item. It
 * checks the item's label and the single toast the tap leads to, and the dialog must close on
 * every tap.
 */
package com.galrilio.cup.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.galrilio.cup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Opens the dialog, taps a grid item and returns its label and the one toast shown. */
	private String tap(int position) {
		Bundle bundle = new Bundle();
		bundle.putString("shareTitle", "蓝波水杯");
		bundle.putString("shareURL", "http://127.0.0.1/share");
		ShareDialog dialog = new ShareDialog(activity, R.style.ShowDialog, bundle);
		dialog.show();
		GridView grid = (GridView) dialog.findViewById(R.id.share_icon_gv);
		// A fresh item view from the adapter gives the label at this position without relying on
		// the grid having laid out its children.
		TextView label = (TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.ItemText);
		grid.performItemClick(null, position, position);
		// Idling lets posted work run, so the dialog's dismissal and the toast are in place before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, ShadowToast.shownToastCount());
		return label.getText() + ": " + ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void weChatShareStartsAndTheStandInAnswersItFailed() {
		// The first item's share is started and reports failure, shown as share_hint5.
		assertEquals(s(R.string.share_hint1) + ": " + s(R.string.share_hint5), tap(0));
	}

	@Test
	public void qzoneWithoutQqAsksForIt() {
		// With QQ absent, the second item asks for it with share_hint4.
		assertEquals(s(R.string.share_hint2) + ": " + s(R.string.share_hint4), tap(1));
	}

	private String s(int id) {
		return activity.getString(id);
	}
}
