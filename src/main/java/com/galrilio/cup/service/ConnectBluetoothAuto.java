/*
 * Looks for the Bluetooth LE device whose address matches the "sessionDeviceId" saved in the
 * session preferences, and reports the outcome through the caller's Handler. init stores the
 * context and handler and gets the adapter, asking the user to turn Bluetooth on if it is off;
 * onRequestResult then starts the scan or finishes the activity. A scan ends on a match, which
 * sends SCAN_SUCCESS with the device, or after 10000 ms, which sends SCAN_NODEVICE. The context
 * must be a FragmentActivity when Bluetooth is off, because checkBlue casts it.
 */
package com.galrilio.cup.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.avos.avoscloud.LogUtil;
import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.activity.DeviceScanActivity;
import com.galrilio.cup.entity.Session;

public class ConnectBluetoothAuto {

	/**
	 * Assigned in checkBlue; if the phone lacks the BLE feature, init never calls checkBlue, so
	 * this stays null and the start and stop methods do nothing.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Passed to startActivityForResult in checkBlue and matched again in onRequestResult.
	 */
	private static final int REQUEST_CODE = 1;

	private boolean mScanning;
	private Handler mHandler;
	/**
	 * Keeps the last posted timeout so that a later start or stop can remove it from mHandler.
	 */
	private Runnable mTimeout;

	private Context mContext;

	private Session session;

	/**
	 * Call this before the other methods, since checkBlue and the scan use mContext and mHandler.
	 * When Bluetooth is off, checkBlue still assigns the adapter but returns false, and the scan
	 * starts later from onRequestResult.
	 */
	@SuppressLint("NewApi") public void init(Context context, Handler hander) {
		mContext = context;
		mHandler = hander;

		session = Session.getInstance(GlobalContext.getInstance());

		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(context, "不包含蓝牙4.0的标准Jar包", Toast.LENGTH_SHORT).show();
		} else {
			if (checkBlue()) {
				final BluetoothManager bluetoothManager = (BluetoothManager) GlobalContext
						.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
				mBluetoothAdapter = bluetoothManager.getAdapter();
			}
		}
	}

	/**
	 * Returns true only when an adapter exists and is enabled. With no adapter it shows a toast;
	 * with Bluetooth off it launches the enable request, whose answer comes back through
	 * onRequestResult.
	 */
	@SuppressLint("NewApi") public boolean checkBlue() {
		boolean isCheck = false;

		final BluetoothManager bluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		if (mBluetoothAdapter == null) {
			Toast.makeText(mContext, R.string.no_support_blue,
					Toast.LENGTH_SHORT).show();
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				if (!mBluetoothAdapter.isEnabled()) {
					// 请求用户开启蓝牙
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					((FragmentActivity) mContext).startActivityForResult(
							enableBtIntent, REQUEST_CODE);
				}
			} else {
				isCheck = true;
			}
		}
		return isCheck;
	}

	// 开始搜索设备
	public void onStartDeviceScan() {
		// Skips the scan when there is no adapter or Bluetooth is off, so scanLeDevice never uses
		// a null adapter from here.
		if (null != mBluetoothAdapter && mBluetoothAdapter.isEnabled()) {
			scanLeDevice(true);
		}
	}

	// 停止搜索设备
	public void onStopDeviceScan() {
		if (null != mBluetoothAdapter && mBluetoothAdapter.isEnabled()) {
			scanLeDevice(false);
		}
	}

	// 扫描设备
	@SuppressLint("NewApi") private void scanLeDevice(final boolean enable) {
		if (enable) {
			// mHandler must be non-null before a scan starts. A new start or a stop removes the
			// last scan's timeout, so a 201 arrives only 10000 ms after a start left running.
			mHandler.removeCallbacks(mTimeout);
			// When it fires, this stops the scan and posts SCAN_NODEVICE.
			mHandler.postDelayed(mTimeout = new Runnable() {

				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);

					Message msg = new Message();
					msg.what = DeviceScanActivity.SCAN_NODEVICE;
					if (mHandler != null) {
						mHandler.sendMessage(msg);
					}
				}
			}, 10000);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);

		} else {
			mHandler.removeCallbacks(mTimeout);
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * Devices with a null name are skipped. A device whose address equals the saved id stops the
	 * scan and is sent to mHandler as msg.obj with SCAN_SUCCESS.
	 */
	@SuppressLint("NewApi") private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			if (device != null) {

				LogUtil.log.d("bbb", device.getName());
				if (device.getName() != null) {

					Log.d("mLeScanCallback",
							"device 1 = "
									+ session.getSp().getString(
											"sessionDeviceId", "") + "device 2 = "
									+ device.getAddress());

					session.getUser();

					if (session.getSp().getString("sessionDeviceId", "")
							.equals(device.getAddress())) {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						mScanning = false;

						Message msg = new Message();
						msg.what = DeviceScanActivity.SCAN_SUCCESS;
						msg.obj = device;
						if (mHandler != null) {
							mHandler.sendMessage(msg);
						}
					}
				}
			}
		}
	};


	// 回调结果
	public void onRequestResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK, onStartDeviceScan checks again that the adapter is enabled; on
		// RESULT_CANCELED, mContext must be an Activity for the finish call.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			onStartDeviceScan();
		} else if (requestCode == REQUEST_CODE
				&& resultCode == Activity.RESULT_CANCELED) {
			((Activity) mContext).finish();
		}
	}

}
