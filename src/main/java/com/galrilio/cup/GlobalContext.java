/*
 * Android Application subclass whose onCreate runs once per process and sets up shared services in
 * a fixed order: it stores itself as the singleton, opens the database manager, reads preferences,
 * starts the AVOS cloud, push and IM layers, chooses crash handling, configures the image loader,
 * probes BLE support and records the package version. Other classes reach the shared state through
 * getInstance. That state includes the list of open activities, the BLE device handles, the water
 * counters and several flags. exit closes the BLE device, finishes the registered activities and
 * ends the process.
 */
package com.galrilio.cup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.galrilio.cup.activity.LancherActivity;
import com.galrilio.cup.db.DBManager;
import com.galrilio.cup.entity.RUserLogModel;
import com.galrilio.cup.server.IM;
import com.galrilio.cup.service.CubicBLEDevice;
import com.galrilio.cup.utils.CrashManager;
import com.galrilio.cup.utils.DeviceUuidFactory;
import com.galrilio.cup.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GlobalContext extends Application {

	/**
	 * Assigned at the start of onCreate, so getInstance returns null if it is called before the
	 * Application has been created.
	 */
	private static GlobalContext sGlobalContext;
	/**
	 * Activities add and remove themselves here; exit finishes every activity still in the list.
	 */
	private ArrayList<Activity> mActivitys = new ArrayList<Activity>();
	private boolean needRefreshDynamic = false;

	public ArrayList<Activity> getActivities() {
		return mActivitys;
	}

	public static synchronized GlobalContext getInstance() {
		return sGlobalContext;
	}

	public void addActivity(Activity activity) {
		this.mActivitys.add(activity);
	}

	public void removeActivity(Activity activity) {
		this.mActivitys.remove(activity);
	}

	/**
	 * The BLE link is disconnected before it is closed, and every activity is finished before
	 * System.exit(0), because nothing after that call runs.
	 */
	public void exit() {
		if (this.cubicBLEDevice != null) {
			this.cubicBLEDevice.disconnectedDevice();
			this.cubicBLEDevice.closeDevice();
			this.cubicBLEDevice = null;
		}
		if (this.bluetoothDevice != null) {
			this.bluetoothDevice = null;
		}
		for (Activity activity : this.mActivitys) {
			activity.finish();
		}
		System.exit(0);
	}

	private void initAVOS() {
		// The region endpoint is chosen before initialize, and IM is started only after AVOS is
		// initialised and the push callback is set.
		AVOSCloud.useAVCloudCN();
		AVOSCloud.setDebugLogEnabled(true); // 设置开启日志,发布时请关闭日志

		AVOSCloud.initialize(this, AppConstants.AVOSID, AppConstants.AVOSKEY);
		PushService.setDefaultPushCallback(this, LancherActivity.class);
		IM.getInstance().init();
	}

	private void initImageLoader() {
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. The same avatar drawable
		// appears when a URI is empty and when loading fails.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.touxiang108)
				.showImageOnFail(R.drawable.touxiang108).cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build();
		// Three loader threads run at priority NORM_PRIORITY - 2, which is 5 - 2 = 3. The LRU
		// memory cache holds 1 * 1024 * 1024 = 1,048,576 bytes, and the disk cache holds 50 * 1024
		// * 1024 = 52,428,800 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(1 * 1024 * 1024))
				// 可以通过自己的内存缓存实现
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSizePercentage(13)
				// 内存缓存的最大值
				.diskCacheSize(50 * 1024 * 1024)
				// 50M SD卡的缓存大小 . 自己可以修改
				.defaultDisplayImageOptions(defaultOptions)
				.build();
		// This must run before any ImageLoader display call, so it is done inside onCreate.
		ImageLoader.getInstance().init(config);
	}

	public String getMac() {
		WifiManager wifi = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// The Wi-Fi MAC is lower-cased; a null address passes through as null.
		return toLowerCase(info.getMacAddress());
	}

	public static String toLowerCase(String string) {
		// Null is returned unchanged instead of throwing; the lower-casing uses the default
		// locale.
		return string != null ? string.toLowerCase() : string;
	}

	/**
	 * 获取推送ID
	 * 
	 * @return
	 */
	public String getPushId() {
		// Reads the installation id of the current AVOS installation, so AVOS must already be
		// initialised by onCreate.
		return AVInstallation.getCurrentInstallation().getInstallationId();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set first so that later steps such as initBuletooth, which call getInstance(), get this
		// object and not null.
		this.sGlobalContext = this;
		this.dbHelper = new DBManager(this);

		initSharedPrefs();

		initAVOS();// 初始化AVOS

		// If the signing certificate fingerprint matches, the app runs in release mode with the
		// crash handler registered. Otherwise sIsDebug stays true and Umeng stops catching
		// uncaught exceptions.
		if (Utils.isCertificateFingerprintCorrect(this)) {
			sIsDebug = false;
			CrashManager.registerHandler(this);

		} else {
			sIsDebug = true;
			// 友盟的捕捉功能关闭
			MobclickAgent.setCatchUncaughtExceptions(false);
		}

		initImageLoader();// 图片加载初始化

		initBuletooth();

		// If the package lookup fails, versionName stays null and versionCode stays 0.
		try {
			String pkName = this.getPackageName();
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					pkName, 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Defaults to true until onCreate sets it from the certificate check.
	 */
	public static boolean sIsDebug = true;

	public Dialog loadingDialog;
	public String versionName;
	public int versionCode;

	/**
	 * Static test-mode switch, loaded in initSharedPrefs from the "switch_version" preference
	 * file.
	 */
	private static boolean mIsForTest = false;
	private SharedPreferences mSharedPreferences;

	/** 判断蓝牙联不联网。是否支持4.0 */
	public static BluetoothAdapter bleAdapter = null;
	/**
	 * Starts true and is cleared by initBuletooth on any of its three failure branches.
	 */
	public static boolean isSupport = true;
	public static boolean isUpdate = false;

	public BluetoothDevice bluetoothDevice = null;
	public CubicBLEDevice cubicBLEDevice = null;

	public DBManager dbHelper;

	public boolean contected = false;
	public boolean reBind = false;
	public boolean UnBind = false;
	public int remindState = 0;// 提醒状态
	public int plan_water, dring_water;// 计划喝水量,今天已经饮用的水量

	private static String sVersion = null;
	private boolean mLoginPrivilegesNotify;
	private boolean mIsExit;
	private boolean mNeedWelcome;
	private boolean mNeedSendPackets;
	/**
	 * Filled by initVersionCode from the same package info as versionCode, so both hold the same
	 * number after onCreate.
	 */
	public int verisonCode;
	public boolean test_flag = false;// 测试杯子
	public static List<RUserLogModel> rUserLogModelBeans;
	private static Bundle shareBundle;

	private void initSharedPrefs() {

		// A separate preference file opened in private mode (0); a missing key counts as not test
		// mode.
		boolean isTestVersion = this.getSharedPreferences("switch_version", 0)
				.getBoolean("is_test_version", false);
		GlobalContext.setTestVersionMode(isTestVersion);

		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		initVersionCode();

		DeviceUuidFactory.initDeviceUuid(this);

	}

	private void initVersionCode() {
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			verisonCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static String GetVersion(Context context) {
		// The first successful lookup is cached in sVersion. A failed lookup returns "Unknown"
		// without caching, so later calls try again; a null versionName also leaves the cache
		// empty.
		if (sVersion != null)
			return sVersion;
		String str = "Unknown";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			sVersion = packageInfo.versionName;
			str = sVersion;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return str;
	}

	/** 取消通知 */
	public void cancelNotifications() {

		NotificationManager nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted.
		nm.cancelAll();
	}

	public static void setTestVersionMode(boolean isForTest) {
		mIsForTest = isForTest;
	}

	public static boolean isTestVersionMode() {
		return mIsForTest;
	}

	public boolean isNeedRefreshDynamic() {
		return needRefreshDynamic;
	}

	public void setNeedRefreshDynamic(boolean needRefreshDynamic) {
		this.needRefreshDynamic = needRefreshDynamic;
	}

	/** 判断手机是否支持ble蓝牙4.0 */
	@SuppressLint("NewApi")
	public void initBuletooth() {
		// 判断API版本号是否不小于18
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// BLE needs API 18 or higher, the BLE system feature and a non-null adapter; any
			// missing condition shows a toast and sets isSupport to false.
			if (!getInstance().getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				Toast.makeText(getInstance(), "不包含蓝牙4.0的标准Jar包",
						Toast.LENGTH_SHORT).show();
				isSupport = false;
			} else {
				// BLUETOOTH_SERVICE is the static Context constant, reached here through this.
				BluetoothManager bluetoothManager = (BluetoothManager) getInstance()
						.getSystemService(this.BLUETOOTH_SERVICE);
				bleAdapter = bluetoothManager.getAdapter();

				if (bleAdapter == null) {
					Toast.makeText(getInstance(), "不支持ble蓝牙4.0",
							Toast.LENGTH_SHORT).show();
					isSupport = false;
				}
			}

		} else {
			Toast.makeText(getInstance(), "您的手机不支持蓝牙4.0！",
					Toast.LENGTH_SHORT).show();
			isSupport = false;
		}
	}

	/**
	 * Inflates the loading layout, starts the animation on its image and sets the tip text before
	 * building the dialog. The dialog is returned unshown, and the local variable shadows the
	 * loadingDialog field, so that field is not set.
	 */
	public Dialog createLoadingDialog(Context context, String msg) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.load_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));// 设置布局

		return loadingDialog;
	}
}
