/*
 * Screen class that receives view clicks, long clicks and the positive and negative button results
 * of SimpleAlertDialog. It also holds click-timing counters and request codes. PREF_NAME_VERSION
 * and PREF_KEY_IS_TEST_VERSION match the preference file and key that
 * GlobalContext.initSharedPrefs reads to set test-version mode.
 */
package com.galrilio.cup.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.galrilio.cup.dialog.SimpleAlertDialog;

/**
 * 关于页面
 * 
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener,
		SimpleAlertDialog.OnClickListener, View.OnLongClickListener {
	private static final String TAG_DEVICE_INFO_DIALOG = "info";
	private static final long CLICK_TIME_INTERVAL = 300;
	private long mLastClickedTime = 0L;
	private int mClickedTimes = 0;
	private long mLastClickedId = 0L;

	/** 切换版本的请求码 */
	private static final int REQUEST_CODE_SWITCH_VERSION = 100;
	/** 显示push信息的请求码 */
	private static final int REQUEST_CODE_SHOW_PUSH_INFO = 200;

	/**
	 * Must stay equal to the file name GlobalContext reads, or the test-version switch will not be
	 * seen at startup.
	 */
	public static final String PREF_NAME_VERSION = "switch_version";
	public static final String PREF_KEY_IS_TEST_VERSION = "is_test_version";
	private boolean mIsTestVersion;
	private SharedPreferences mPreferences;
	private static final String TAG_SWITCH_VERSION_DIALOG = "switch";

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDialogPositiveButtonClicked(SimpleAlertDialog dialog,
			int requestCode, View view) {
	}

	@Override
	public void onDialogNegativeButtonClicked(SimpleAlertDialog dialog,
			int requestCode, View view) {
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed, so normal click handling still
		// proceeds.
		return false;
	}
}
