package com.galrilio.cup.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientEventHandler;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.activity.LoginActivity;
import com.galrilio.cup.db.DBService;
import com.galrilio.cup.dialog.SimpleAlertDialog;
import com.galrilio.cup.entity.IMNotification;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.im.entity.DabooMessage;
import com.galrilio.cup.interfaces.DialogOnClickListener;
import com.galrilio.cup.utils.Utils;
import com.galrilio.cup.view.ExitCompileDialog;

public class IM extends AVIMClientEventHandler {
	private static final String			TAG					= "IM";

	/**
	 * Created lazily by getInstance. init and MsgHandler reach the instance through this field
	 * rather than through this, so it must be set before either runs.
	 */
	private static IM					im;
	/**
	 * Null until open runs and again after close. getQuery dereferences it directly, so it needs a
	 * prior open.
	 */
	private AVIMClient					imClient;
	private String						selfId;
	/**
	 * Mirrors the result of the last open callback. close and the offline or pause events do not
	 * reset it.
	 */
	private boolean						connect				= false;

	/**
	 * Broadcast action sent after every open attempt, with a boolean extra named "connect".
	 */
	public static final String			AVOS_CONNECTIONCHANGED	= "daboo.avos.connection.changed";
	public static final String			HAVE_DYNAMIC		= "daboo.hava.dynamic";

	/**
	 * Message code that mHandler handles by showing the signed-in-elsewhere prompt.
	 */
	public static final int				LOGOUT				= 145;
	/**
	 * Fixed id, so notifyLogout replaces an earlier logout notification instead of adding a second
	 * one.
	 */
	public static final int				NOTIFI_ID_LOGOUT	= 65026;

	private MsgHandler	msgHandler;
	private DBService	db;

	private String		lastMessageId;
	public static boolean		isRelogin	= false;
	public IMNotification  notification=null;

	// 下线通知
	static ExitCompileDialog	promptDialog;
	static SimpleAlertDialog 	mLogoutDialogFragment;
	private static NotificationManager nm;

	/**
	 * Builds the logout dialog. The positive button exits the app. The negative button opens
	 * LoginActivity and needs FLAG_ACTIVITY_NEW_TASK because the context is the application, not
	 * an activity.
	 */
	public IM() {
		mLogoutDialogFragment = new SimpleAlertDialog(GlobalContext.getInstance());
		mLogoutDialogFragment.setTitle(R.string.logout_title);
		mLogoutDialogFragment.setMessage(R.string.logout_message);
		mLogoutDialogFragment.setCancelable(true);
		mLogoutDialogFragment.setIcon(R.drawable.ic_dialog_info);
		mLogoutDialogFragment.setCanceledOnTouchOutside(false);

		mLogoutDialogFragment.setPositiveButton(GlobalContext.getInstance().getText(R.string.logout_i_know_text),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mLogoutDialogFragment.dismiss();
						GlobalContext.getInstance().exit();
					}
				});
		mLogoutDialogFragment.setNegativeButton(GlobalContext.getInstance().getText(R.string.logout_relogin_text),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mLogoutDialogFragment.dismiss();
						
						Intent intent = new Intent(GlobalContext.getInstance(), LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						GlobalContext.getInstance().startActivity(intent);
					}
				});
		// A system-alert window type lets the dialog show without an activity to host it; Android
		// requires the overlay permission for this type.
		mLogoutDialogFragment.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}

	/**
	 * 单例模式 [@getInstance]
	 * 
	 * @return
	 */
	public static synchronized IM getInstance() {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (im == null) {
			im = new IM();
		}
		return im;
	}

	public AVIMClient getImClient() {
		return imClient;
	}

	/**
	 * 初始化操作 [@init]
	 * 
	 */
	public void init() {
		// The handlers are registered before open is called, so they are already in place when the
		// connection starts delivering messages and events.
		msgHandler = new MsgHandler();
		db = new DBService();
		AVIMMessageManager.registerDefaultMessageHandler(msgHandler);
		AVIMMessageManager.setConversationEventHandler(ConvManager.getConvHandler());
		AVIMClient.setClientEventHandler(this);
		// Calls open on the static instance and uses the push id as the client id.
		im.open(GlobalContext.getInstance().getPushId());
	}

	/**
	 * 进入聊天状态 [@open]
	 * 
	 * @param selfId
	 */
	public void open(String selfId) {
		// The client is looked up by this id. The callback sets connect from whether an exception
		// came back and hands it to connectionListener, which broadcasts AVOS_CONNECTIONCHANGED.
		imClient = AVIMClient.getInstance(selfId);
		this.selfId = selfId;
		imClient.open(new AVIMClientCallback() {
			@Override
			public void done(AVIMClient client, AVIMException e) {
				if (e != null) {
					connect = false;
					connectionListener.onConnectionChanged(connect);
				} else {
					connect = true;
					connectionListener.onConnectionChanged(connect);
				}
			}
		});
	}

	public AVIMConversationQuery getQuery() {
		return imClient.getQuery();
	}

	/**
	 * 收到消息时检查客户端，消息无效或客户端不是当前客户端则关闭
	 * 
	 * @param conv
	 * @param msg
	 * @param client
	 */
	public void onMessage(AVIMConversation conv, AVIMMessage msg, AVIMClient client) {
		if(notification==null){
			notification = IMNotification.getInstance();
		}
		// A message with no id, or one delivered to a client other than the current imClient,
		// causes that client to be closed. The notification singleton is only fetched here.
		if (msg.getMessageId() == null || !client.equals(IM.getInstance().getImClient())) {
			client.close(null);
		}
	}

	public void close() {
		if (imClient != null) {
			// The close result is ignored. The fields are cleared at once rather than in the
			// callback, so a following open builds on fresh state.
			imClient.close(new AVIMClientCallback() {

				@Override
				public void done(AVIMClient client, AVIMException e) {

				}
			});
			imClient = null;
			selfId = null;
		}
	}

	/**
	 * Static, so every open result from any instance goes through this one listener.
	 */
	private static ConnectionListener	connectionListener	= new ConnectionListener() {
		@Override
		public void onConnectionChanged(boolean connect) {
			Intent intent = new Intent(AVOS_CONNECTIONCHANGED);
			intent.putExtra("connect", connect);
			GlobalContext.getInstance().sendBroadcast(intent);
		}
	};

	public interface ConnectionListener {
		void onConnectionChanged(boolean connect);
	}

	/**
	 * Offline, pause and resume events are received but do nothing, so connect keeps its last
	 * value.
	 */
	@Override
	public void onClientOffline(AVIMClient client, int code) {

	}

	@Override
	public void onConnectionPaused(AVIMClient client) {

	}

	@Override
	public void onConnectionResume(AVIMClient client) {

	}

	/****** handler部分 用于更新UI ****/
	private static Handler	mHandler			= new Handler() { 
		private String			from;
		private DabooMessage	ooMessage;

		// The no-argument Handler binds to the Looper of the thread that first loads this class.
		// For LOGOUT it shows a two-button prompt: positive opens LoginActivity, negative exits
		// the app.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOGOUT :
					promptDialog = Utils.showDialog(GlobalContext.getInstance(),
							"下线通知", "重新登陆", "退出",
							"您的账号已在其他设备上登陆",
							new DialogOnClickListener() {
		 
								@Override
								public void onPositiveClick() {
									promptDialog.dismiss();
									Intent intent = new Intent();
									intent.setClass(GlobalContext.getInstance(), LoginActivity.class);
									GlobalContext.getInstance().startActivity(intent);
								}

								@Override
								public void onNegativeClick() {
									promptDialog.dismiss();
									GlobalContext.getInstance().exit();
								}

								@Override
								public void onDismissListener() {

								}
							});
					break;

				// Shows the login-success toast.
				case 888 :
					Toast.makeText(GlobalContext.getInstance(), R.string.login_successful, Toast.LENGTH_SHORT).show();
					break;
	 

				// Uses msg.obj's string form as the toast text and skips a null obj.
				case 444 :
					if (msg.obj != null) {
						Toast.makeText(GlobalContext.getInstance(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show(); 
					}
					break;

				case 291 :
					Bundle bu = msg.getData();
					from = bu.getString("userId");
					ooMessage = (DabooMessage) bu.getSerializable("ooMessage"); 
					break;

				default :
					break;
			}
		};
	};

	/**
	 * Passes every incoming message to the singleton's onMessage after the default handling.
	 * Receipts get only the default handling.
	 */
	private static class MsgHandler extends AVIMMessageHandler {
		@Override
		public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
			super.onMessage(message, conversation, client);
			im.onMessage(conversation, message, client);
		}

		public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
			super.onMessageReceipt(message, conversation, client);
		}
	}

	/**
	 * Clears the session token and login flag, notifies the login listeners, and cancels
	 * notifications before showing the dialog built in the constructor.
	 */
	public static void todoLogout() {
		Session.getInstance(null).setToKen(null);
		Session.getInstance(null).setLogin(false);
		Session.getInstance(null).startLoginToLogOutListeners(false);
		GlobalContext.getInstance().cancelNotifications();
		mLogoutDialogFragment.show();
	}
	
	/**
	 * The notification opens LoginActivity with CLEAR_TOP. FLAG_UPDATE_CURRENT reuses the
	 * PendingIntent for request code 0 and refreshes it.
	 */
	public static void notifyLogout() {
		Intent intent = new Intent();
		intent.setClass(GlobalContext.getInstance(), LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contenIntent = PendingIntent.getActivity(GlobalContext.getInstance(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		String content = GlobalContext.getInstance().getResources().getString(R.string.logout_message);
		android.app.Notification n = new NotificationCompat.Builder(GlobalContext.getInstance())
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(content)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setDefaults(android.app.Notification.DEFAULT_ALL)
				.setContentIntent(contenIntent)
				.setContentText(content).setContentTitle(
						GlobalContext.getInstance().getString(R.string.login_other_location)).build();
		// Cancelling first removes any earlier logout notification before the new one is posted
		// under the same id.
		getNotifyManager().cancel(NOTIFI_ID_LOGOUT);
		getNotifyManager().notify(NOTIFI_ID_LOGOUT, n);
	}
	
	public static NotificationManager getNotifyManager() {
		// Looked up once and then cached in the static field.
		if (nm == null) {
			nm = (NotificationManager) GlobalContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return nm;
	}
}
