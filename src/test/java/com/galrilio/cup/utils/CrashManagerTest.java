/*
 * Checks CrashManager's uncaught-exception handler. It passes the crash on to the handler that was
 * the default before it, and it schedules an alarm whose broadcast starts LancherActivity.
 */
package com.galrilio.cup.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galrilio.cup.activity.LancherActivity;
import com.galrilio.cup.receiver.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CrashManagerTest {

	@Test
	public void crashSchedulesRestartThatStartsTheLauncher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] passedOn = new Throwable[1];
		// A recording handler stands as the previous default, so the handler registerHandler
		// installs hands the crash on to it where the test can see it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
		try {
			CrashManager.registerHandler(app);
			RuntimeException crash = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, passedOn[0]);
		} finally {
			// Restores the real default handler even when an assertion fails, so later tests do
			// not inherit the wrapper.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmReceiver.ALARM_RESTART_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
		alarm.operation.send();
		// Sending the pending intent only queues the broadcast; idling delivers it, and that
		// starts the launcher.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LancherActivity.class.getName(), started.getComponent().getClassName());
	}
}
