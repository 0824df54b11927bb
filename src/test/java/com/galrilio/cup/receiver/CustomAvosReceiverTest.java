/*
 * Broadcasts a push action that carries a JSON extra and checks what CustomAvosReceiver posts.
 * With an alert, it posts a notification whose text is the alert, whose ticker is the title and
 * whose tap opens LoginActivity. With no alert, it posts nothing. Each push idles the main looper
 * so the receiver has run before the checks.
 */
package com.galrilio.cup.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galrilio.cup.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomAvosReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private void push(String json) {
		app.sendBroadcast(new Intent("com.push.galrilio.java.action").putExtra(CustomAvosReceiver.EXTRA_EXTRA, json));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushPostsNotificationThatOpensLogin() {
		push("{\"title\":\"提醒\",\"alert\":\"该喝水了\"}");
		// 10088 is the id the receiver posts under; getNotification returns only the notification
		// posted with that id.
		Notification n = shadowOf(nm).getNotification(10088);
		assertEquals("该喝水了", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("提醒", n.tickerText.toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// The saved tap intent is resolved through the package manager, so the check holds however
		// the intent names its target.
		assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
	}

	@Test
	public void pushWithoutAlertPostsNothing() {
		push("{\"title\":\"提醒\"}");
		// size() counts every posted notification, so 0 shows nothing was posted under any id.
		assertEquals(0, shadowOf(nm).size());
	}
}
