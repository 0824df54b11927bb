/*
 * Drives the two fragment pages of ForgetPwdActivity against the test backend. The first test
 * requests a code and reads it from the server with lastCode. It then moves to page two, checks
 * the toast for mismatched passwords, and submits a new password. The login results then show the
 * old password rejected (444) and the new one accepted (888). The other tests set the static
 * curentPage and call next() to reach page two. They check that the title's back button first
 * steps back a page and then finishes, and that recreating the activity keeps page two shown and
 * page one hidden.
 */
package com.galrilio.cup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.galrilio.cup.Backend;
import com.galrilio.cup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CupServer;

/** The forgotten password pages against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {
	private CupServer server;
	private ForgetPwdActivity forget;

	@Before
	public void open() throws Exception {
		server = Backend.start();
		ForgetPwdActivity.curentPage = 1; // a static that outlives the last test's activity
		forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((EditText) forget.findViewById(id)).setText(text);
	}

	private Fragment page(String tag) {
		return forget.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void codeThenNewPasswordReturnsToLoginWhereTheNewPasswordWorks() throws Exception {
		Backend.register("13300000301", "oldpass1");
		type(R.id.phoneEdit, "13300000301");
		forget.findViewById(R.id.tv_getcode).performClick();
		// The countdown text starting with (59) shows that the code request answered and the timer
		// started, so the server now holds a code for this phone.
		Backend.await(() -> ((TextView) forget.findViewById(R.id.tv_getcode)).getText().toString().startsWith("(59)"));
		type(R.id.et_inputcode, server.lastCode("13300000301"));
		// The next button lives in the title bar's custom view, not in the activity's content.
		forget.getTitleView().getCustomView().findViewById(R.id.tab_id_next).performClick();

		Backend.await(() -> page("ForgetPwdTwoFragment") != null && page("ForgetPwdTwoFragment").isVisible());
		type(R.id.pwdEdit, "newpass1");
		type(R.id.pwdEdit2, "newpass2");
		forget.getTitleView().getCustomView().findViewById(R.id.tv_submit).performClick();
		// The mismatch is reported at once, so the toast is read without waiting on the backend.
		assertEquals(forget.getString(R.string.input_error_password), ShadowToast.getTextOfLatestToast());
		type(R.id.pwdEdit2, "newpass1");
		forget.getTitleView().getCustomView().findViewById(R.id.tv_submit).performClick();

		Backend.await(forget::isFinishing);
		assertEquals(forget.getString(R.string.forget_password_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(444, Backend.login("13300000301", "oldpass1").what);
		assertEquals(888, Backend.login("13300000301", "newpass1").what);
	}

	@Test
	public void titleBackStepsBackAPageThenCloses() {
		ForgetPwdActivity.curentPage = 2; // as a checked code leaves it
		forget.next();
		// Idling runs the pending fragment transaction, so the pages are shown or hidden before
		// the back click.
		shadowOf(Looper.getMainLooper()).idle();
		forget.getTitleView().getHomeView().performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(page("ForgetPwdTwoFragment").isHidden());
		assertFalse(page("ForgetPwdOneFragment").isHidden());
		assertFalse(forget.isFinishing());
		forget.getTitleView().getHomeView().performClick();
		// On page one the back button finishes the activity directly, without the looper being
		// idled.
		assertTrue(forget.isFinishing());
	}

	@Test
	public void aRotationKeepsTheSecondPageAlone() {
		// Built separately so recreate() can be called on its controller. forget is then replaced
		// by the recreated activity, which page() reads from.
		ActivityController<ForgetPwdActivity> controller = Robolectric.buildActivity(ForgetPwdActivity.class).setup();
		ForgetPwdActivity.curentPage = 2;
		controller.get().next();
		shadowOf(Looper.getMainLooper()).idle();
		forget = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(page("ForgetPwdTwoFragment").isVisible());
		assertTrue(page("ForgetPwdOneFragment").isHidden());
	}
}
