/*
 * Checks UserInfoActivity for a logged-in account: the profile fields it shows, changing the
 * nickname through its dialog, and the album choice in the avatar picker. A profile posted to the
 * server reaches the session only through another login, which is why login runs again after the
 * update. MainActivity is built before the change so that its drawer can then be checked for the
 * new name.
 */
package com.galrilio.cup.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.MediaStore;
import android.widget.EditText;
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

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	@Before
	public void startServer() throws Exception {
		Backend.start();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void editedNicknameIsSavedAloneAndTheDrawerAndTheDialogFollow() throws Exception {
		Backend.register("13400000101", "pwd101");
		Backend.login("13400000101", "pwd101");
		HashMap<String, String> profile = new HashMap<>();
		profile.put("nickName", "Old");
		profile.put("gender", "1");
		profile.put("birthDay", "1990-05-20");
		profile.put("weight", "60");
		Backend.post("galrilio.user.update", profile);
		Backend.login("13400000101", "pwd101");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("Old", text(info, R.id.tv_nickname));
		// Gender "1" shows as the sex_girl1 string, and weight 60 shows as "60KG".
		assertEquals(info.getString(R.string.sex_girl1), text(info, R.id.tv_sex));
		assertEquals("1990-05-20", text(info, R.id.tv_birth));
		assertEquals("60KG", text(info, R.id.tv_weight));

		info.findViewById(R.id.ly_nickname).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's field starts out holding the current nickname.
		EditText edit = (EditText) dialog.findViewById(R.id.edt_name);
		assertEquals("Old", edit.getText().toString());
		edit.setText("New");
		dialog.findViewById(R.id.tv_confirm).performClick();

		// The save is asynchronous, and the "修改成功" (changed successfully) toast marks its end.
		Backend.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		User user = Session.getInstance(null).getUser();
		assertEquals("New", user.getNickName());
		// Only the nickname changed; the weight saved earlier stays at 60 in the session.
		assertEquals("60", user.getWeight());
		// The drawer of the main screen that is already running shows the new name without being
		// rebuilt.
		assertEquals("New", text(main, R.id.menu_user_name));
		info.findViewById(R.id.ly_nickname).performClick();
		// After the dialog is reopened, the field kept from the first dialog holds the saved name.
		assertEquals("New", edit.getText().toString());
	}

	@Test
	public void theAlbumPickBrowsesTheUsersPhotos() throws Exception {
		Backend.register("13400000102", "pwd102");
		Backend.login("13400000102", "pwd102");
		// Gender is set directly on the session's user before the screen reads it.
		Session.getInstance(null).getUser().setGender("0");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();

		info.findViewById(R.id.ly_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.xiangce).performClick();
		// "xiangce" starts a pick from the external image store, so the intent's data is that
		// store's content URI.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(info).getNextStartedActivity().getData());
	}
}
