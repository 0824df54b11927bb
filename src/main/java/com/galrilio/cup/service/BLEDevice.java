/*
 * Manages one Bluetooth link through RFStarBLEService. The constructor registers a receiver for
 * the service's GATT and cup actions and binds the service. Once the binding arrives,
 * onServiceConnected stores the service and connects the current device. Every matching broadcast
 * is passed to the delegate together with this object's device address. Calls made while the
 * service is unbound do nothing; closeDevice undoes the registration and the binding.
 */
package com.galrilio.cup.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

/**
 * 一个蓝牙设备的连接：绑定 RFStarBLEService，服务连上后连接设备，并把服务发出的广播转给 delegate。
 */
public abstract class BLEDevice {

	protected static final String TAG = "BLEDevice";

	protected Context context;
	protected BluetoothDevice device;
	protected RFStarBLEService bleService;
	/**
	 * While this is null, received broadcasts are dropped.
	 */
	private RFStarBLEBroadcastReceiver delegate;

	/**
	 * 接收 RFStarBLEService 转来的广播。macData 是本设备的地址，uuid 是广播里带的特征值 id（没有则为 null）。
	 */
	public interface RFStarBLEBroadcastReceiver {
		void onReceive(Context context, Intent intent, String macData, String uuid);
	}

	public BLEDevice(Context context, BluetoothDevice device) {
		this.context = context;
		this.device = device;

		IntentFilter filter = makeGattUpdateIntentFilter();
		// On API 33 and above the receiver is registered as not exported, so only broadcasts sent
		// from within the app reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(gattUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(gattUpdateReceiver, filter);
		}
		Intent serviceIntent = new Intent(context, RFStarBLEService.class);
		// Binding is asynchronous: bleService stays null until onServiceConnected, so connect,
		// disconnect and close calls made right after construction are skipped.
		context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public void setBLEBroadcastDelegate(RFStarBLEBroadcastReceiver delegate) {
		this.delegate = delegate;
	}

	/**
	 * This only changes the target of later disconnect and close calls, the address given to the
	 * delegate, and the device connected when the service binds; it does not connect anything
	 * itself.
	 */
	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	/**
	 * 服务还没绑定上时什么也不做，绑定上后会自动连接 device。
	 */
	public void connectDevice(BluetoothDevice device) {
		if (bleService != null) {
			// This connects the argument, not the stored field, so the two can differ.
			bleService.connect(device);
		}
	}

	// 断开连接，服务的绑定和广播接收保留，之后还能 connectDevice
	public void disconnectedDevice() {
		if (bleService != null) {
			bleService.disconnect(device);
		}
	}

	// 释放连接，解绑服务并注销广播接收
	public void closeDevice() {
		if (bleService != null) {
			// The link is closed before unbinding, while bleService is still reachable; setting it
			// to null afterwards makes later connect and disconnect calls no-ops.
			bleService.close(device);
		}
		context.unregisterReceiver(gattUpdateReceiver);
		context.unbindService(serviceConnection);
		bleService = null;
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bleService = ((RFStarBLEService.LocalBinder) service).getService();
			Log.d(TAG, "service connected, connecting " + device.getAddress());
			// Uses the device field as it is at binding time, so a setDevice call made before the
			// binding arrives takes effect here.
			bleService.connect(device);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The system calls this only when the service is lost unexpectedly, not after
			// unbindService.
			bleService = null;
		}
	};

	private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (delegate != null) {
				// macData is this object's current device address, read when the broadcast arrives
				// rather than taken from the intent, so every BLEDevice instance reports its own
				// address for any broadcast it receives.
				delegate.onReceive(context, intent, device.getAddress(),
						intent.getStringExtra(RFStarBLEService.RFSTAR_CHARACTERISTIC_ID));
			}
		}
	};

	/**
	 * An action missing from this list never reaches the delegate, even if the service sends it.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(RFStarBLEService.ACTION_GATT_CONNECTING);
		filter.addAction(RFStarBLEService.ACTION_GATT_CONNECTED);
		filter.addAction(RFStarBLEService.ACTION_GATT_DISCONNECTED);
		filter.addAction(RFStarBLEService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(RFStarBLEService.ACTION_GAT_RSSI);
		filter.addAction(RFStarBLEService.ACTION_DATA_AVAILABLE);
		filter.addAction(RFStarBLEService.ACTION_NOTIFY_SUCCEED);
		filter.addAction(RFStarBLEService.ACTION_START_CUP_DISINFECT_SUCCEED);
		filter.addAction(RFStarBLEService.ACTION_START_WATER_DISINFECT_SUCCEED);
		filter.addAction(RFStarBLEService.ACTION_STOP_DISINFECT_SUCCEED);
		filter.addAction(RFStarBLEService.ACTION_UPDATE_CUP_INFO);
		filter.addAction(RFStarBLEService.ACTION_CHANGE_DEVICEID_SECCEED);
		filter.addAction(RFStarBLEService.ACTION_CHANGE_BLUETOOTH_SECCEED);
		filter.addAction(RFStarBLEService.ACTION_RESUME_DISINFECT);
		filter.addAction(RFStarBLEService.ACTION_START_TEST_SECCEED);
		filter.addAction(RFStarBLEService.ACTION_STOP_TEST_SECCEED);
		filter.addAction(RFStarBLEService.ACTION_UPDATE_DRINKINGWATER_NUM);
		return filter;
	}
}
