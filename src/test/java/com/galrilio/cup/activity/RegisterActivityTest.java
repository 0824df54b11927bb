/*
 * Drives the register screen under Robolectric against a local CupServer that Backend.start
 * returns before each test, typing into its fields and clicking its buttons. Server replies arrive
 * asynchronously, so each step that depends on one waits through Backend.await on a visible
 * result, such as the send button's countdown text or the latest toast. The tests cover a full
 * registration that ends logged in on the next screen, a voice code followed by a wrong code, a
 * phone that is already taken, and the local checks made before any request.
 */
package com.galrilio.cup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrilio.cup.Backend;
import com.galrilio.cup.R;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.utils.VoiceCodeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CupServer;

/** Registering from the register screen against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	/**
	 * Kept so that the code the server issued for a phone can be read back and typed in.
	 */
	private CupServer server;
	/**
	 * A fresh register screen for each test, created and brought to the resumed state by setup().
	 */
	private RegisterActivity register;

	@Before
	public void open() throws Exception {
		server = Backend.start();
		register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	/**
	 * Fills an edit field on the register screen, found by its view id.
	 */
	private void type(int id, String text) {
		((EditText) register.findViewById(id)).setText(text);
	}

	private TextView view(int id) {
		return (TextView) register.findViewById(id);
	}

	@Test
	public void sentCodeStartsTheCountdownAndRegistersIntoTheProfileScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get(); // opens this screen
		shadowOf(login).clearNextStartedActivities(); // its request to turn Bluetooth on
		type(R.id.phoneEdit, "13300000201");
		view(R.id.send_code_btn).performClick();

		// A countdown label starting with "(59)" shows that the code request was accepted, and
		// while the countdown runs both the send button and the voice code link stay disabled.
		Backend.await(() -> view(R.id.send_code_btn).getText().toString().startsWith("(59)"));
		assertFalse(view(R.id.send_code_btn).isEnabled());
		assertFalse(view(R.id.text_annotation).isEnabled());
		type(R.id.passwordEdit, "secret1");
		// The code the server recorded for this phone, so verification succeeds.
		type(R.id.codeEdit, server.lastCode("13300000201"));
		view(R.id.nextBtn).performClick();

		// Registration is asynchronous, so the wait ends only once the screen has started its next
		// activity.
		Backend.await(() -> shadowOf(register).peekNextStartedActivity() != null);
		assertEquals(LoginInformationActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		// The register screen finishes itself, so going back does not return to it.
		assertTrue(register.isFinishing());
		Session session = Session.getInstance(null);
		assertTrue(session.isLogin());
		assertEquals("13300000201", session.getUser().getPhone());
		// A main screen built now reads the same session, and its drawer shows the phone with the
		// middle four of its eleven digits masked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("133****0201", ((TextView) main.findViewById(R.id.menu_user_phone)).getText().toString());
		// The new password works for a plain login; 888 is the message code Backend.login reports
		// here.
		assertEquals(888, Backend.login("13300000201", "secret1").what);
	}

	@Test
	public void voiceCodeThenAWrongCodeIsRefusedAndSendingIsOpenAgain() throws Exception {
		type(R.id.phoneEdit, "13300000202");
		// The voice code link opens a VoiceCodeDialog, and hiding its title is checked through
		// isShown.
		view(R.id.text_annotation).performClick();
		VoiceCodeDialog dialog = (VoiceCodeDialog) ShadowDialog.getLatestDialog();
		dialog.setTitleVisible(View.GONE);
		assertFalse(dialog.findViewById(R.id.title).isShown());
		// Confirming closes the dialog and starts the same countdown as a texted code; the wait
		// below matches only its opening parenthesis.
		dialog.findViewById(R.id.button_positive_label).performClick();

		assertFalse(dialog.isShowing());
		Backend.await(() -> view(R.id.send_code_btn).getText().toString().startsWith("("));
		type(R.id.passwordEdit, "secret2");
		type(R.id.codeEdit, "12345");
		view(R.id.nextBtn).performClick();

		// A code the server never issued is refused with this toast. The countdown then stops, so
		// the send button is enabled again and labelled again_send, and no next screen is started.
		Backend.await(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(view(R.id.send_code_btn).isEnabled());
		assertEquals(register.getString(R.string.again_send), view(R.id.send_code_btn).getText().toString());
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void aTakenPhoneIsRefusedAndTheSendButtonComesBack() throws Exception {
		// Registered beforehand so that the code request for this phone is refused.
		Backend.register("13300000203", "secret3");
		type(R.id.phoneEdit, "13300000203");
		view(R.id.send_code_btn).performClick();
		// The button is disabled as soon as it is clicked, before the reply arrives.
		assertFalse(view(R.id.send_code_btn).isEnabled());

		Backend.await(() -> "This phone number is already registered".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the button is enabled again, so another number can be tried.
		assertTrue(view(R.id.send_code_btn).isEnabled());
	}

	@Test
	public void phonePasswordAndCodeAreCheckedBeforeRegistering() {
		// Checks run in the order phone, password, code and stop at the first failure, each with
		// its own toast. No wait is needed because each toast appears at once on the click. An
		// eleven-digit number starting with 2 is refused.
		type(R.id.phoneEdit, "23300000204");
		view(R.id.nextBtn).performClick();
		assertEquals(register.getString(R.string.input_phone_number_not_valid), ShadowToast.getTextOfLatestToast());
		type(R.id.phoneEdit, "13300000204");
		// Five characters is too short for the password; six passes, and the empty code is
		// reported next.
		type(R.id.passwordEdit, "12345");
		view(R.id.nextBtn).performClick();
		assertEquals(register.getString(R.string.input_password), ShadowToast.getTextOfLatestToast());
		type(R.id.passwordEdit, "123456");
		view(R.id.nextBtn).performClick();
		assertEquals(register.getString(R.string.input_code), ShadowToast.getTextOfLatestToast());
	}
}
