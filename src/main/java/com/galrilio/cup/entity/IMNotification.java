/*
 * Posts and cancels status-bar notifications for friend requests and chat messages, plays the
 * default notification sound, and builds ticker text with a bold sender prefix. One shared
 * instance comes from getInstance, built on the application-wide GlobalContext. The constructor
 * also starts a background HandlerThread whose handler clears bSilence. Static fields (isInit,
 * lastNotifyTime, nowGroupNotifiId, viewingRemoteFrom) are shared by every instance. Because of
 * that, the first construction in a process cancels the message notification, and vibration
 * throttling works across instances.
 */
package com.galrilio.cup.entity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.db.DBService;

public class IMNotification {
	/**
	 * IDs passed to NotificationManager.notify and cancel. MESSAGE_NOTIF_ID is also paired with a
	 * per-sender tag in cancelChatMessages, which gives it a separate slot from the untagged one.
	 */
	public static final int REGISTER_NOTIF_ID = 1;
	public static final int MESSAGE_NOTIF_ID = 4; 
	public static final int ADDFRIEND_NOTIF_ID = 6;
	public static final int ADDFRIENDFINISH_NOTIF_ID = 7;
	
	/**
	 * Passed as the request code to PendingIntent.getActivity, so each notification kind gets its
	 * own pending intent instead of sharing one.
	 */
	public static final int REQUEST_CODE_REGISTER = 1;
	public static final int REQUEST_CODE_MESSAGE = 4; 
	public static final int REQUEST_CODE_ADDFRIEND = 6;
	public static final int REQUEST_CODE_ADDFRIENDFINISH = 7;
	
	public static final String ACTION_GROUPMESSAGES = "com.openoo.im.phone.action.GROUPMESSAGES";
	public static final String ACTION_MESSAGES = "com.openoo.im.phone.action.MESSAGES";
	/**
	 * Message code checked by MyHandler; when such a message arrives, bSilence goes back to false.
	 */
	private static final int DELAY_CANCLE_SILENCE = 20;

	private final Context context;
	private DBService dbService; 
	private CharSequence tickerText;
	/**
	 * Static, so cancelAll runs only for the first instance built in the process, however many are
	 * constructed later.
	 */
	private static boolean isInit = false;
	private final NotificationManager notificationManager;
	private NotificationCompat.Builder messageNotification;
	private NotificationCompat.Builder addFriendNotification;
	private NotificationCompat.Builder addFriendFinishNotification;
	/**
	 * Time in milliseconds of the last friend-request post, shared across instances and compared
	 * against NOTIFY_PEROID to decide whether to vibrate.
	 */
	static long lastNotifyTime = 0;
	private static final long NOTIFY_PEROID = 1000;
	/**
	 * Compared in isNowGroupNotifi; while it is empty, no remote id matches.
	 */
	private static String nowGroupNotifiId = "";
	private boolean bSilence = false;
	
	private static IMNotification iMNotification = null;
	public static IMNotification getInstance() {
		if (iMNotification == null) {
			iMNotification = new IMNotification(GlobalContext.getInstance());
		}
		return iMNotification;
	}
	
	public IMNotification(Context aContext) {
		this.context = aContext;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		dbService = new DBService();
		
		// Handler messages run on this background thread's looper, not on the caller's thread.
		mHanlderThread = new HandlerThread("handerThread");
		mHanlderThread.start();
		mHandler = new MyHandler(mHanlderThread.getLooper());
		
		if(!isInit) { 
			cancelAll();
			isInit = true;
		}
	}
	
	/**
	 * Runs on mHanlderThread. Its only effect is resetting bSilence when a DELAY_CANCLE_SILENCE
	 * message arrives.
	 */
	private class MyHandler extends android.os.Handler {

		public MyHandler(Looper looper) {
			super(looper);
		} 
		@Override
		public void handleMessage(Message msg) { 
			if(DELAY_CANCLE_SILENCE == msg.what) { 
				bSilence = false;
			}
		}
	}
	
    public void onServiceCreate()
    {
    }
    
    public void onServiceDestroy()
    {
    	this.cancelAll();
    } 

	public void showNotificationForAddFriend(String title, String message)
	{
		// Notifications layout
		if(null==addFriendNotification) {
			addFriendNotification = new NotificationCompat.Builder(context);
		}
		addFriendNotification.setSmallIcon(R.drawable.ic_launcher);
		addFriendNotification.setTicker(message);
		addFriendNotification.setWhen(System.currentTimeMillis());
		addFriendNotification.setAutoCancel(true);
		addFriendNotification.setOnlyAlertOnce(true);
		
		// onClick() which fire the notification
		Intent notificationIntent = new Intent("com.daboo.myhealth.action.NOTIFYFRIENDLIST");
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Flags 0 means an existing PendingIntent with the same request code and intent is reused
		// rather than replaced.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
					REQUEST_CODE_ADDFRIEND, notificationIntent, 0); 
		
		addFriendNotification.setContentTitle(title);
		addFriendNotification.setContentText(message);
		addFriendNotification.setContentIntent(contentIntent);
	    
		// Removing the previous entry first makes the next notify post a fresh notification, so
		// setOnlyAlertOnce does not suppress its alert.
		notificationManager.cancel(ADDFRIEND_NOTIF_ID);
		
		// Send the notification.
		if(System.currentTimeMillis() - lastNotifyTime < NOTIFY_PEROID) { 
			lastNotifyTime = System.currentTimeMillis();
			addFriendNotification.setDefaults(0);
		}
		else { 
			lastNotifyTime = System.currentTimeMillis();
			addFriendNotification.setDefaults(Notification.DEFAULT_VIBRATE);
		}
		Notification notfication = addFriendNotification.build();
		notificationManager.notify(ADDFRIEND_NOTIF_ID, notfication);
		
		// The sound plays whether or not vibration was throttled above.
		ring();
		 
	}
	
	public final void cancelAddfriendFinished()
	{
		notificationManager.cancel(ADDFRIENDFINISH_NOTIF_ID);		
	}

	public final void cancelAddfriend()
	{
		notificationManager.cancel(ADDFRIEND_NOTIF_ID);		
	}
	
	/**
	 * True only when both ids are non-empty and equal; a null or empty remoteId gives false.
	 */
	public boolean isNowGroupNotifi(String remoteId){ 
		if(!TextUtils.isEmpty(remoteId) && !TextUtils.isEmpty(nowGroupNotifiId) && remoteId.equals(nowGroupNotifiId)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	MediaPlayer player = null;
	private HandlerThread mHanlderThread;
	private Handler mHandler;
	/**
	 * Creates a player only when none exists, so a call made while a sound is still playing does
	 * nothing. The player is dropped by the completion listener or by the catch block, which lets
	 * the next call start a new sound.
	 */
	private void ring()
	{
		try{
			AudioManager am = (AudioManager)(context.getSystemService(Context.AUDIO_SERVICE));
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if (player == null) {
				player = new MediaPlayer();
				player.setDataSource( context, alert );
				player.setOnCompletionListener(mediaCompletionListener);
				player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				player.setLooping( false );
				// When notification volume is zero, the sound is not prepared or started, and the
				// player is released so that the next call starts fresh.
				if (am.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
					player.prepare();
					player.start();
				} else {
					player.release();
					player = null;
				}
			}
		}catch( Exception e ){
			if (player != null){
				player.stop();
				player.release();
			}
			player = null;
		}
	} 
	
	/**
	 * Releases the finished player and clears the field; without this, ring would never play
	 * again, because it only acts when player is null.
	 */
	MediaPlayer.OnCompletionListener mediaCompletionListener = new MediaPlayer.OnCompletionListener(){
		@Override
		public void onCompletion(MediaPlayer me) {
			if (player != null){
				player.stop();
				player.release();
				player = null;
			}
		}
	};
	
	public final void cancelMessages()
	{
		notificationManager.cancel(MESSAGE_NOTIF_ID);
	}
	
	public final void cancelChatMessages(String remoteFrom)
	{
		// Cancels only the notification posted with this tag and MESSAGE_NOTIF_ID; the untagged
		// message notification stays.
		notificationManager.cancel(remoteFrom, MESSAGE_NOTIF_ID);
	}
	
	public final void cancelGroupChatMessages(String remoteId)
	{
		// The untagged message notification is cancelled only when remoteId is the group currently
		// recorded in nowGroupNotifiId.
		if(isNowGroupNotifi(remoteId)) {
			notificationManager.cancel(MESSAGE_NOTIF_ID);
		}
	}
	
	private static String viewingRemoteFrom = null;
	public void setViewingMessageFrom(String anIMId){ 
		viewingRemoteFrom = anIMId;
	}
	 
	/**
	 * Example: address "Ann\nLee" and body "hi" give "Ann Lee: hi", with the first 9 chars "Ann
	 * Lee: " in bold. A null address gives ": hi" with 2 bold chars. An empty or null body leaves
	 * only the bold prefix.
	 */
	protected static CharSequence buildTickerMessage(Context context, String address, String body) {
		String displayAddress = address;

		StringBuilder buf = new StringBuilder(
				displayAddress == null ? "" :
				displayAddress.replace('\n', ' ').replace('\r', ' '));
		buf.append(':').append(' ');

		int offset = buf.length();
		if(TextUtils.isEmpty(body)) {
			// do nothing
		}
		else
		{ 
			buf.append(body.replace('\n', ' ').replace('\r', ' '));
		}

		SpannableString spanText = new SpannableString(buf.toString());
		spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, offset,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
 
		return spanText;
	}
	
    /**
     * Cancels only the untagged message notification; friend-request and tagged chat notifications
     * remain.
     */
    public final void cancelAll()
    {
		cancelMessages();
    }

}
