/*
 * Turns a push broadcast that carries a JSON payload into a system notification. onReceive acts
 * only on the one custom action. It parses the JSON string stored under EXTRA_EXTRA, reads its
 * title and alert fields, and posts a notification whose tap fires the login activity action. Any
 * failure along the way, such as a missing extra, unparsable JSON or a missing field, is logged
 * and the broadcast is dropped.
 */
package com.galrilio.cup.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.avos.avoscloud.AVOSCloud;
import com.galrilio.cup.R;

import org.json.JSONObject;

public class CustomAvosReceiver extends BroadcastReceiver {

    public static final String EXTRA_EXTRA = "com.avos.avoscloud.Data";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();


        try {
            // A null action throws here and ends in the catch below, like every other failure in
            // this block.
            if (intent.getAction().equals("com.push.galrilio.java.action")) {
                JSONObject json = new JSONObject(bundle
                        .getString(EXTRA_EXTRA));
                Log.i("CustomAvosReceiver json", json.toString());
                // 可在其中调用自己的消息处理方法
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(AVOSCloud.applicationContext)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(AVOSCloud.applicationContext.getResources().getString(R.string.app_name))
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setOnlyAlertOnce(true)
                                .setAutoCancel(true);


                NotificationManager mNotifyMgr = (NotificationManager) AVOSCloud.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // getString throws JSONException when the key is absent, so a payload without both
                // title and alert posts nothing.
                String title = json.getString("title");
                String message = json.getString("alert");
                Intent resultIntent = new Intent("com.galrilio.cup.action.LoginActivity");

                // With request code 0 and FLAG_UPDATE_CURRENT, every push reuses the same
                // PendingIntent and replaces its extras instead of creating a new one.
                PendingIntent resultPendingIntent =
                        PendingIntent.getActivity(
                                AVOSCloud.applicationContext,
                                0,
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );

                mBuilder.setContentText(message)
                        .setTicker(title)
                        .setContentIntent(resultPendingIntent);

                // The fixed id makes each push replace the previous notification rather than
                // stack. Together with setOnlyAlertOnce, a replacement that arrives while the old
                // one is still shown does not sound or vibrate again.
                mNotifyMgr.notify(10088,mBuilder.build());
            }
        } catch (Exception e) {
            Log.d("err in CustomAvosReceiver", e.toString());
            e.printStackTrace();
        }
	 }

}
