/*
 * Installs a process-wide uncaught-exception handler. It schedules a broadcast with the restart
 * action to AlarmReceiver two seconds ahead. It then passes the crash to the handler that was in
 * place at registration, or kills the process if there was none.
 */
package com.galrilio.cup.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galrilio.cup.receiver.AlarmReceiver;

/**
 * 未捕获异常时，用 AlarmManager 安排 AlarmReceiver 在 RESTART_DELAY 毫秒后重启应用，然后交给原来的处理器。
 */
public class CrashManager {

	private static final String TAG = "CrashManager";
	private static final long RESTART_DELAY = 2000L;

	public static void registerHandler(Context context) {
		// The application context is kept because the handler outlives the component that
		// registered it.
		final Context appContext = context.getApplicationContext();
		// Captured before it is replaced, so the crash still reaches the earlier handler.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e(TAG, "uncaught exception, restart scheduled", ex);
				Intent intent = new Intent(appContext, AlarmReceiver.class);
				intent.setAction(AlarmReceiver.ALARM_RESTART_ACTION);
				// The same request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent, so a
				// later crash replaces the pending alarm rather than adding another.
				PendingIntent restartIntent = PendingIntent.getBroadcast(appContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
				// RTC is wall-clock time and does not wake a sleeping device.
				alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_DELAY, restartIntent);

				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, ex);
				} else {
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				}
			}
		});
	}
}
