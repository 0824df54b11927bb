/*
 * Fills in LoginInformationActivity against the test backend, building a fresh activity before
 * each test. The pick helper clicks a row and then a control in the dialog that row opened; the
 * name helper types a nickname into its dialog. The full test supplies an album image by writing a
 * PNG to the output file the intent asked for and returning RESULT_OK. It then sets name, gender,
 * birthday and weight and submits. It checks that the scan screen opens with fromActivity 3, that
 * the session's user holds the values, that the icon URL serves bytes, and that MainActivity shows
 * the nickname. The other test checks the toasts for a missing nickname, birthday and weight, in
 * that order.
 */
package com.galrilio.cup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrilio.cup.Backend;
import com.galrilio.cup.R;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class LoginInformationActivityTest {
	private LoginInformationActivity activity;

	@Before
	public void open() throws Exception {
		Backend.start();
		activity = Robolectric.buildActivity(LoginInformationActivity.class).setup().get();
	}

	/** Clicks a view of the activity, then one of the dialog that opened. */
	private Dialog pick(int row, int choice) {
		activity.findViewById(row).performClick();
		// The latest dialog is the one the row click has just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(choice).performClick();
		return dialog;
	}

	private void next() {
		activity.findViewById(R.id.btn_title_right).performClick();
	}

	private void name(String name) {
		activity.findViewById(R.id.tv_name).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_name)).setText(name);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
	}

	@Test
	public void informationWithAnImageIsSavedAndTheCupScanOpens() throws Exception {
		Backend.register("13400000001", "pwd001");
		Backend.login("13400000001", "pwd001");

		// the album answers with a picture written where the activity asked for it
		pick(R.id.tv_head, R.id.xiangce);
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.getData()); // the user's photos
		// The activity names the target file through EXTRA_OUTPUT, and the picture is written
		// there before the result is delivered, as the album app would do.
		File out = new File(((Uri) album.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap photo = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The parent directory may not exist yet, and FileOutputStream does not create it.
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		// Delivers the album result with an empty data intent, so the activity has to read the
		// picture from the file it named.
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent());
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.civ_head)).getDrawable()).getBitmap();
		// The 180-pixel-wide picture is shown 90 pixels wide, half its source width.
		assertEquals(90, shown.getWidth());

		name("Lan");
		pick(R.id.ly_sex, R.id.tv_girl);
		// The birth dialog is confirmed unchanged, so its default date is kept; the assertion
		// below shows it is 1990-01-01.
		pick(R.id.ly_birth, R.id.tv_right);
		// The ly_height dialog is confirmed unchanged too; the weight of 10 asserted later comes
		// from this dialog's default.
		pick(R.id.ly_height, R.id.tv_right);
		assertEquals("1990-01-01", ((TextView) activity.findViewById(R.id.tv_birth)).getText().toString());
		next();

		Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(DeviceScanActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals(3, scan.getIntExtra("fromActivity", 0));
		User user = Session.getInstance(null).getUser();
		assertEquals("Lan", user.getNickName());
		// Choosing tv_girl stores the gender as "1".
		assertEquals("1", user.getGender());
		assertEquals("1990-01-01", user.getBirthDay());
		assertEquals("10", user.getWeight());
		// The session's user icon is a URL on the backend. Reading non-empty bytes from it shows
		// the upload was stored and is served back.
		byte[] stored = new URL(Session.getInstance(null).getUserIcon()).openStream().readAllBytes();
		assertTrue(stored.length > 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Lan", ((TextView) main.findViewById(R.id.menu_user_name)).getText().toString());
	}

	@Test
	public void missingFieldsAreReportedNicknameBirthdayWeight() {
		// Submitting the empty form reports the nickname first. Each later step fills in one more
		// field, so the next missing one is reported.
		next();
		assertEquals(activity.getString(R.string.input_nickname), ShadowToast.getTextOfLatestToast());
		name("Lan");
		next();
		assertEquals(activity.getString(R.string.input_birth), ShadowToast.getTextOfLatestToast());
		pick(R.id.ly_birth, R.id.tv_right);
		next();
		assertEquals(activity.getString(R.string.input_weigh), ShadowToast.getTextOfLatestToast());
	}
}
