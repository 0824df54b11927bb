/*
 * Main screen of the app: it hosts a drawer menu and a single main-page fragment, and opens other
 * activities from the menu items. On creation it builds the shared BLE device wrapper from the
 * globally stored Bluetooth device, sends a version check, and may auto-login with saved
 * credentials. Server replies for both arrive on one Handler, which starts the Umeng update flow,
 * and a forced-update flag decides whether the update dialog's buttons exit the app. A broadcast
 * receiver and a Session login listener, both registered in onCreate and removed in onDestroy,
 * keep the avatar and nickname views current. onDestroy closes and clears the BLE device.
 */
package com.galrilio.cup.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrilio.cup.AppConstants;
import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.entity.User;
import com.galrilio.cup.fragment.MainPageFragment;
import com.galrilio.cup.http.HttpUtils;
import com.galrilio.cup.service.CubicBLEDevice;
import com.galrilio.cup.tittle.TitleView;
import com.galrilio.cup.utils.ImageLoaderHelper;
import com.galrilio.cup.view.PreferenceView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read only by changeTittle; selectItem builds a fragment for position 0 alone.
	 */
	private final static int DRINKING_HISTORY = 1;// 饮水历史
	/**
	 * Bundle key for the selected position; Bundle.getInt returns 0 when the key is absent, so a
	 * restore without it falls back to the main page.
	 */
	private static String CHOOSE_TAG = "select_positon";// 选择了哪一项
	private Fragment showFragment = null;
	/**
	 * Starts at -1 so the first selectItem call never matches and always runs the fragment
	 * transaction.
	 */
	private int choosedPosition = -1;
	protected FragmentManager mFragmentManager;
	private TitleView titleView;
	private GlobalContext globalContext;
	private ImageLoader imageloader;
	private Session session;
	private ImageView userIcon, menu_user_icon;
	private ImageView userUnread;
	private DrawerLayout drawerLayout;
	private PreferenceView item_settings, item_drinking_histroy,
			item_drinking_tips;
	private MainPageFragment mainPageFragment;
	private TextView menu_user_name, menu_user_phone, tv_tittle;
	private static final int CHANGED = 23;
	private static final int SERVER_CAN_BE_USED = 790;
	private static final int SERVER_IS_NOT_AVAILABLE = 791;
	private String update_mode;
	private View rl_userinfo;
	/**
	 * Zero means an optional update; above zero, the update dialog's button statuses 6 and 7 exit
	 * the app. Set by a 360 handler message or by forceUpdate().
	 */
	private int isForceUpdate=0;
	private View v_blod;
	private ImageView unread_icon;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"oncreate");
		setContentView(R.layout.activity_main);
		
		// This activity owns the wrapper it creates here; onDestroy closes it and nulls both
		// global references, so a later onCreate needs bluetoothDevice set again.
		if(GlobalContext.getInstance().bluetoothDevice != null){
			GlobalContext.getInstance().cubicBLEDevice = new CubicBLEDevice(MainActivity.this,
					GlobalContext.getInstance().bluetoothDevice);
		}
		session = Session.getInstance(this);
		globalContext = GlobalContext.getInstance();
		mFragmentManager = getSupportFragmentManager();
		imageloader = ImageLoaderHelper.getImageLoader();
		drawerLayout = getDrawerLayout();
		drawerLayout.closeDrawers();
        getVersionInfo(globalContext.versionName);
		initTittle();
		initMenu();
		// A fresh start shows position 0; a recreated activity reselects the saved position.
		if (savedInstanceState == null) {
			selectItem(0);
		} else {
			int position = savedInstanceState.getInt(CHOOSE_TAG);
			selectItem(position);
		}

		// Paired with unregisterReceiver in onDestroy; the receiver must be registered exactly
		// once per instance or that call throws.
		IntentFilter intentFilter = new IntentFilter(
				"com.daboo.user.ACTION_IMAGE_CHANGE");
		registerReceiver(userInfoChangedReceiver, intentFilter);
		Session.getInstance(this).addLoginToLogOutListener(loginListener);
		// 启动时使用保存的账号密码自动登录
		Session session = Session.getInstance(MainActivity.this);
		String userName = session.getSp().getString("sessionUserName", "");
		String savedPas = session.getSp().getString("sessionPassword", "");
		// Auto-login runs only when the launching intent has isStart true and both saved
		// credentials are non-empty; the reply reaches handler, whose 444 case clears the saved
		// login flag and shows an error.
		boolean isStart = getIntent().getBooleanExtra("isStart", false);
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(savedPas)
				&& isStart) {
			HttpUtils.login(userName, savedPas, AppConstants.PUSHID, handler);
		}
	}

	private void getVersionInfo(String version) {
    	// The version sent comes from GetVersion; the reply reaches handler, where cases 360 and
    	// 361 both continue into initUmeng.
    	String versionName = GlobalContext.GetVersion(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appVersion", versionName);
		HttpUtils.VersionCheck(map,handler);
	}
	
	private void initUmeng(){
		com.umeng.update.UmengUpdateAgent.setDefault();
		com.umeng.update.UmengUpdateAgent.setUpdateOnlyWifi(false);
		com.umeng.update.UmengUpdateAgent.setDeltaUpdate(false);
		com.umeng.update.UmengUpdateAgent.setUpdateAutoPopup(true);
		// Runs before UmengUpdateAgent.forceUpdate so isForceUpdate is already decided when a
		// dialog can report a button status.
		forceUpdate();
		com.umeng.update.UmengUpdateAgent.forceUpdate(this);
		com.umeng.update.UmengUpdateAgent
				.setUpdateListener(new com.umeng.update.UmengUpdateListener() {

					@Override
					public void onUpdateReturned(int updateStatus,
							com.umeng.update.UpdateResponse updateInfo) {
						// Status 0 shows the update dialog with the returned info; any other
						// status is ignored.
						switch (updateStatus) {
						case 0:
							com.umeng.update.UmengUpdateAgent.showUpdateDialog(
									MainActivity.this, updateInfo);
							break;
						default:
							break;
						}
					}
				});
		com.umeng.update.UmengUpdateAgent
				.setDialogListener(new com.umeng.update.UmengDialogButtonListener() {

					@Override
					public void onClick(int status) {
						switch (status) {
						case 6:
							// Statuses 6 and 7 share one rule: exit only when a forced update is
							// flagged, otherwise the dialog just closes.
							if(isForceUpdate>0){
								globalContext.exit();
							}
							break;
						case 7:
							if(isForceUpdate>0){
								globalContext.exit();
							}
							break;
						}
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG,"onDestroy");
		super.onDestroy();
		// Undoes the registration and listener added in onCreate, keeping the Session singleton
		// from holding this activity.
		unregisterReceiver(userInfoChangedReceiver);
		Session.getInstance(null).removeLoginToLogOutListener(loginListener);
		// Releases the BLE connection created in onCreate so the next MainActivity starts from a
		// clean global state.
		if(GlobalContext.getInstance().cubicBLEDevice != null){
			GlobalContext.getInstance().cubicBLEDevice.closeDevice();
			GlobalContext.getInstance().cubicBLEDevice = null;
		}
		if(GlobalContext.getInstance().bluetoothDevice != null){
			GlobalContext.getInstance().bluetoothDevice = null;
		}
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG,"onResume");
		super.onResume();
	}

	/**
	 * 头部控件初始化
	 */
	private void initTittle() {
		titleView = getTitleView();
		titleView.setUp(false);
		titleView.setCustomView(null);

		tv_tittle = (TextView) findViewById(android.R.id.title);
		tv_tittle.setText("蓝波水杯");

		setBag(R.drawable.line_bg);
		titleView.getUser().setVisibility(View.VISIBLE);
		userIcon = (ImageView) titleView.getUser().findViewById(R.id.user_icon);
		userUnread = (ImageView) titleView.getUser().findViewById(
				R.id.user_unread);
		userIcon.setVisibility(View.VISIBLE);
		// The unread badge starts hidden and nothing in this class shows it.
		userUnread.setVisibility(View.INVISIBLE);
		imageloader.displayImage(Session.getInstance(null).getUserIcon(),
				userIcon, ImageLoaderHelper.getDefaultDisplayImageOptions());
		// Tapping the title avatar is the way into the left drawer menu.
		userIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		});
	}

	/**
	 * 菜单初始化
	 */
	private void initMenu() {
		item_settings = (PreferenceView) findViewById(R.id.item_setting);
		item_drinking_histroy = (PreferenceView) findViewById(R.id.item_drinking_history);
		item_drinking_tips = (PreferenceView) findViewById(R.id.item_drinking_tips);
		v_blod = findViewById(R.id.v_blod);
		// Setting even a null listener marks the view clickable, so touches on it are consumed
		// instead of reaching views underneath.
		v_blod.setOnClickListener(null);
		item_settings.setOnClickListener(this);
		item_drinking_histroy.setOnClickListener(this);
		item_drinking_tips.setOnClickListener(this);
		
		item_settings.setTitleColor(getResources().getColor(R.color.text_color_ffffff_1d202b));
		item_drinking_histroy.setTitleColor(getResources().getColor(R.color.text_color_ffffff_1d202b));
		item_drinking_tips.setTitleColor(getResources().getColor(R.color.text_color_ffffff_1d202b));

		menu_user_icon = (ImageView) findViewById(R.id.menu_user_icon);
		menu_user_name = (TextView) findViewById(R.id.menu_user_name);
		menu_user_phone = (TextView) findViewById(R.id.menu_user_phone);
		rl_userinfo = findViewById(R.id.rl_userinfo);
		rl_userinfo.setOnClickListener(this);

		imageloader.displayImage(Session.getInstance(null).getUserIcon(),
				menu_user_icon,
				ImageLoaderHelper.getDefaultDisplayImageOptions());
		Session session = Session.getInstance(MainActivity.this);
		String userName = session.getSp().getString("sessionNickName", "");// 用户昵称
		String userPhone = session.getSp().getString("sessionUserName", "");// 用户的手机号
		if (!TextUtils.isEmpty(userName)) {
			menu_user_name.setText(userName);
		}
		// Only an 11-character value is masked: for example 12345678901 becomes 123****8901 (first
		// three and last four kept); any other length leaves the view's default text.
		if (!TextUtils.isEmpty(userPhone) && userPhone.length() == 11) {
			String maskedPhone = userPhone.substring(0, 3) + "****"
					+ userPhone.substring(7, 11);
			menu_user_phone.setText(maskedPhone);
		}
	}

	private void selectItem(int position) {
		drawerLayout.closeDrawers();

		// Reselecting the current position only closes the drawer; the menu handlers call
		// selectItem(0) for exactly that effect.
		if (choosedPosition != position) {
			choosedPosition = position;

			changeTittle(position);
			FragmentTransaction fragementTransaction = mFragmentManager
					.beginTransaction();

			Fragment newFragment = null;
			switch (position) {
			case 0:
				if (mainPageFragment == null) {
					mainPageFragment = new MainPageFragment();
				}
				newFragment = mainPageFragment;
				break;

			default:
				break;
			}
			// The previous fragment is hidden, not removed, so its state survives switching back.
			if (showFragment != null && newFragment != showFragment) {
				showFragment.setUserVisibleHint(false);
				fragementTransaction.hide(showFragment);
			}
			newFragment.setUserVisibleHint(true);
			// A fragment already in the manager is shown again; otherwise it is added under a tag
			// equal to its position, such as "0".
			if (newFragment.isAdded()) {
				fragementTransaction.show(newFragment);
			} else {
				fragementTransaction.add(R.id.content_frame, newFragment,
						String.valueOf(position));
			}
			fragementTransaction.commit();
			showFragment = newFragment;
		}
	}

	/**
	 * 根据选择的位置改变顶部TitleView的样式
	 */

	@SuppressWarnings("deprecation")
	private void changeTittle(int position) {
		switch (position) {
		// Only position 1 changes the title; position 0 keeps what initTittle set.
		case DRINKING_HISTORY:
			titleView.setTitle(getString(R.string.drinking_history));
			tv_tittle.setCompoundDrawables(null, null, null, null);
			tv_tittle.setBackgroundDrawable(null);
			titleView.setCustomView(null);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back sends the whole task to the background instead of finishing, so onDestroy does
			// not run and the BLE wrapper stays open.
			moveTaskToBack(true);
			return true;
		case KeyEvent.KEYCODE_MENU: {

			// The menu key is consumed with no action.
			return true;
		}

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private BroadcastReceiver userInfoChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.daboo.user.ACTION_IMAGE_CHANGE".equals(action)) {
				String iconUrl = Session.getInstance(null).getUserIcon();
				// The broadcast only signals a change; current values are re-read from the Session
				// singleton.
				String nickName = Session.getInstance(null).getUser()
						.getNickName();
				// Empty values are skipped so a partial update never blanks out an avatar or name
				// already shown.
				if (!TextUtils.isEmpty(iconUrl)) {
					if (imageloader != null) {
						if (userIcon != null) {
							imageloader
									.displayImage(
											iconUrl,
											userIcon,
											ImageLoaderHelper
													.getDefaultDisplayImageOptions());
						}
						if (menu_user_icon != null) {
							imageloader
									.displayImage(
											iconUrl,
											menu_user_icon,
											ImageLoaderHelper
													.getDefaultDisplayImageOptions());
						}
					}
				}
				if (!TextUtils.isEmpty(nickName)) {
					if (menu_user_name != null) {
						menu_user_name.setText(nickName);
					}

				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_userinfo:
			Intent intent_userinfo = new Intent(this, UserInfoActivity.class);
			startActivity(intent_userinfo);
			selectItem(0);
			break;
		case R.id.item_setting:
			Intent intent = new Intent(MainActivity.this, SettingActivity.class);
			startActivity(intent);
			selectItem(0);
			break;
		case R.id.item_drinking_history:
			// Builds the history request as "**$LM," + DEVID + ";" + a 14-digit yyyyMMddHHmmss
			// timestamp + ",4;!".
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyyMMddHHmmss", Locale.CHINA);      
			Date curDate = new Date(System.currentTimeMillis());
			String strDate = formatter.format(curDate);
			StringBuilder builder = new StringBuilder().
					append("**$LM,").
					append(AppConstants.DEVID).
					append(";").append(strDate).append(",4;!");
			
			String applyforcommand = builder.toString();

			// Written only when a device wrapper exists and UnBind is false; the history screen
			// opens either way.
			if (GlobalContext.getInstance().cubicBLEDevice != null && !GlobalContext.getInstance().UnBind) {
				GlobalContext.getInstance().cubicBLEDevice.writeValue("ffe5", "ffe9", applyforcommand);
			}
			Intent intent_history = new Intent(MainActivity.this,
					DrinkHistoryActivity.class);
			startActivity(intent_history);
			selectItem(0);
			break;

		case R.id.item_drinking_tips:
			Intent intent_tips = new Intent(MainActivity.this,
					TipsActivity.class);
			startActivity(intent_tips);
			// Unlike the other items, this one does not call selectItem, so the drawer is not
			// closed here.
			break;
		default:
			break;
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Failed auto-login: clears the saved login flag so the session is no longer treated
			// as logged in.
			case 444:
				Session.getInstance(null).updateLoginSharePre(false);
				toast(R.string.login_error);
				break;
			case 360:
				if (msg.obj != null) {
					// obj is turned into a string and parsed, so it may arrive as an Integer or a
					// numeric String.
					isForceUpdate = Integer.parseInt("" + msg.obj);
				}
				initUmeng();
				break;
			case 361:
				if (msg.obj != null) {
					toast("" + msg.obj);
				}
				// The message text is shown, and the update check still proceeds.
				initUmeng();
				break;
			default:
				break;
			}
		}
	};
	private Session.OnLoginToLogOutListener loginListener = new Session.OnLoginToLogOutListener() {
		@Override
		public void OnUpDate() {
		}

		@Override
		public void OnLogin() {
			// Refreshes both avatars and the drawer name after a login; the other callbacks do
			// nothing.
			imageloader.displayImage(Session.getInstance(null).getUserIcon(),
					menu_user_icon,
					ImageLoaderHelper.getDefaultDisplayImageOptions());
			if (userIcon != null) {
				imageloader.displayImage(
						Session.getInstance(null).getUserIcon(), userIcon,
						ImageLoaderHelper.getDefaultDisplayImageOptions());
			}
			User user = Session.getInstance(null).getUser();
			if (user != null) {
				String showName = user.getNickName();
				// Falls back to the phone value when the nickname is empty.
				if (TextUtils.isEmpty(showName)) {
					showName = user.getPhone();
				}
				menu_user_name.setText(showName);
			}
		}

		@Override
		public void OnLogout() {
		}

		@Override
		public void OnGetUser(User user) {
		}
	};
	private void forceUpdate() {
		update_mode = MobclickAgent.getConfigParams(MainActivity.this, "update_mode");
		if (!TextUtils.isEmpty(update_mode)) {
			// Example: update_mode "1.0.2F,1.0.3" with versionName "1.0.2" gives entries "1.0.2F"
			// and "1.0.3"; the first is cut to "1.0.2", matches, and sets isForceUpdate to 1.
			String[] version_name = update_mode.split(",");
			for (int i = 0; i < version_name.length; i++) {
				Log.i("update_mode", version_name[i]);
				// indexOf > 0 strips from the first F onward only when the F is not the first
				// character; an entry starting with F is compared unchanged.
				if (version_name[i].indexOf("F") > 0) {
					version_name[i] = version_name[i].substring(0, version_name[i].indexOf("F"));
				}
				if (version_name[i].equals(GlobalContext.getInstance().versionName)) {
					isForceUpdate = 1;
				}
			}
		}
	}
}
