/*
 * Checks that LancherActivity hides its title bar, starts nothing at once, and after one second of
 * main-looper time starts LoginActivity and finishes itself. The started intent then builds the
 * login screen. That screen shows the phone and password fields, the login title, and a register
 * button in the title bar's custom view.
 */
package com.galrilio.cup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galrilio.cup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LancherActivityTest {

	@Test
	public void launcherOpensTheLoginScreenAfterOneSecond() {
		LancherActivity launcher = Robolectric.buildActivity(LancherActivity.class).setup().get();
		assertEquals(View.GONE, launcher.getTitleView().getVisibility());
		// Nothing has been started before the looper advances, so the move to the login screen
		// waits on the main looper rather than happening during setup.
		assertNull(shadowOf(launcher).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.phoneEdit).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.passwordEdit).getVisibility());
		assertEquals(login.getString(R.string.login), ((TextView) login.findViewById(android.R.id.title)).getText());
		TextView register = (TextView) login.getTitleView().getCustomView().findViewById(R.id.btn_register_ok);
		assertEquals(login.getString(R.string.register), register.getText());
	}
}
