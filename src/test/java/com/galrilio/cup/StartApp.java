/*
 * Starts a CupServer on the port given by the cup.port system property (8080 by default), puts its
 * URL in cup.server, and then walks the app from LancherActivity one screen at a time. Each pass
 * prints the visible text of the current screen, runs the main looper for one second, and builds
 * the activity named by the next started intent. An intent without a component is printed as a
 * system screen and ends the walk, as does no intent at all. The server is stopped once the walk
 * ends.
 */
package com.galrilio.cup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrilio.cup.activity.LancherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.server.CupServer;

/**
 * The start (README): the backend stand-in on loopback, then the app from its launcher under
 * Robolectric, printing each screen that opens. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		CupServer server = new CupServer(Integer.getInteger("cup.port", 8080));
		// The app reads its backend address from this property, so it has to be set before the
		// first activity is built.
		System.setProperty("cup.server", server.getUrl());
		System.out.println("backend stand-in: " + server.getUrl());
		Activity screen = Robolectric.buildActivity(LancherActivity.class).setup().get();
		while (screen != null) {
			print(screen);
			// One second of looper time lets delayed work fire before the next intent is read,
			// such as the launcher's move to the login screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null && next.getComponent() == null) {
				System.out.println("== system screen: " + next.getAction());
			}
			screen = next == null || next.getComponent() == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		server.stop();
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "  ");
	}

	/**
	 * Depth-first walk that skips an invisible view together with its whole subtree. An EditText
	 * prints its text in brackets, followed by its hint. Other TextViews print only when they are
	 * not empty. Children keep the parent's indent, so the output stays flat.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText) {
			System.out.println(indent + "[" + ((EditText) view).getText() + "] " + ((EditText) view).getHint());
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
