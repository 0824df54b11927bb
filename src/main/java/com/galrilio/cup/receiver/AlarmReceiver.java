/*
 * Relaunches the app when it receives the restart action. Any other action is ignored, and
 * restartApplication starts the package's launch intent with clear-top set, so activities above
 * the launcher one are dropped.
 */
package com.galrilio.cup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AlarmReceiver extends BroadcastReceiver {
	public static final String EXTRA_ACTION = "action";
	public static final String ALARM_RESTART_ACTION = "com.jiuwu.daboo.ALARM_RESTART_ACTION";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (ALARM_RESTART_ACTION.equals(intent.getAction())) {
			restartApplication(context);
		}
	}
	
	private void restartApplication(Context context){
		PackageManager pm = context.getPackageManager();
		Intent in = pm.getLaunchIntentForPackage(context.getPackageName());
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A receiver's context is not an activity, so starting an activity from it needs the
		// new-task flag.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(in);
	}

}
