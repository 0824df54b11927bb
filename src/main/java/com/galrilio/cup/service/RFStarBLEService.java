/*
 * Bound service that keeps one BluetoothGatt per device in a shared list, turns GATT events into
 * broadcasts, and parses text frames that arrive as characteristic notifications. Clients get the
 * instance through LocalBinder and call connect, then readValue, writeValue or
 * setCharacteristicNotification, each of which finds the gatt by device address. After connection
 * the callback discovers services; after a successful discovery it asks the global cubicBLEDevice
 * to enable notification on "ffe0"/"ffe4". Notified bytes go to requestHanld, which joins frames
 * that start with "$LM" and end with "!", and displayData picks a broadcast action from the field
 * after the first ";".
 */
package com.galrilio.cup.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.utils.ByteUtils;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("NewApi") public final class RFStarBLEService extends Service {

	public final static String TAG = "RFStarBLEService";
	public final static String ACTION_GATT_CONNECTING = "com.galrilio.cup.service.ACTION_GATT_CONNECTING";
	public final static String ACTION_GATT_CONNECTED = "com.galrilio.cup.service.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.galrilio.cup.service.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.galrilio.cup.service.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_GAT_RSSI = "com.galrilio.cup.service.RSSI";

	public final static String ACTION_DATA_AVAILABLE = "com.galrilio.cup.service.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.galrilio.cup.service.EXTRA_DATA";

	public final static String ACTION_NOTIFY_SUCCEED = "com.galrilio.cup.service.ACTION_NOTIFY_SUCCEED";

	public final static String RFSTAR_CHARACTERISTIC_ID = "com.galrilio.cup.service.characteristic";

	

	public static final String ACTION_START_CUP_DISINFECT_SUCCEED = "com.daboo.galrilio.start.cup.disinfect.success";
	public static final String ACTION_START_WATER_DISINFECT_SUCCEED = "com.daboo.galrilio.start.water.disinfect.success";
	public static final String ACTION_STOP_DISINFECT_SUCCEED = "com.daboo.galrilio.stop.disinfect.success";
	public static final String ACTION_UPDATE_CUP_INFO = "com.daboo.galrilio.cup.info";
	public static final String ACTION_CHANGE_DEVICEID_SECCEED = "com.daboo.galrilio.change.deviceid.success";
	public static final String ACTION_CHANGE_BLUETOOTH_SECCEED = "com.daboo.galrilio.change.bluetooth.success";
	
	public static final String ACTION_RESUME_DISINFECT = "com.daboo.galrilio.resume.disinfect";

	public static final String ACTION_START_TEST = "com.daboo.galrilio.start.test";
	public static final String ACTION_STOP_TEST = "com.daboo.galrilio.stop.test";

	public static final String ACTION_START_TEST_SECCEED = "com.daboo.galrilio.start.tes.success";
	public static final String ACTION_STOP_TEST_SECCEED = "com.daboo.galrilio.stop.test.success";

	public static final String ACTION_UPDATE_DRINKINGWATER_NUM = "com.daboo.galrilio.update.water.num";

	private BluetoothGatt mBluetoothGatt;
	private final IBinder kBinder = new LocalBinder();

	/**
	 * Static, so all instances share it. CopyOnWriteArrayList lets getBluetoothGatt and onDestroy
	 * iterate while GATT callbacks remove entries, without a ConcurrentModificationException.
	 */
	private static List<BluetoothGatt> arrayGatts = new CopyOnWriteArrayList<BluetoothGatt>();
	
	/**
	 * Holds a frame that has started but not yet ended; it is null when no frame is in progress.
	 */
	public String buff;

	/**
	 * Returns the service object itself, so a bound client in the same process calls its methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public RFStarBLEService getService() {
			return RFStarBLEService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "service onBind");
		return kBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "service onUnbind");
		return super.onUnbind(intent);
	}

	// Various callback methods defined by the BLE API.
	private final BluetoothGattCallback bleGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			
			// Only the connected and disconnected states set an action; any other state broadcasts
			// nothing.
			String intentAction = null;

			// 手机连接上蓝牙后，去发现蓝牙里面的服务
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				intentAction = ACTION_GATT_CONNECTED;
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				intentAction = ACTION_GATT_DISCONNECTED;
				// Closing and removing the gatt here means getBluetoothGatt no longer finds it, so
				// the next connect creates a new one.
				gatt.close();
				arrayGatts.remove(gatt);
			}

			if (null != intentAction) {
				if (!intentAction.equals("")) {
					broadcastUpdate(intentAction);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.w(TAG, "eeeeeeee  onServicesDiscovered received: " + status);

			if (status == BluetoothGatt.GATT_SUCCESS) {

				// Notification is turned on only after discovery succeeds, since the
				// characteristics are known only from that point.
				if (GlobalContext.getInstance().cubicBLEDevice != null) {
					GlobalContext.getInstance().cubicBLEDevice.setNotification(
							"ffe0", "ffe4", true);
				}
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

			Log.d(TAG, "11111111111111111 onCharacteristicRead  : ");

			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			} else {
				Log.d(TAG, "onCharacteristicRead received: " + status);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// The broadcast goes out before parsing and carries only the action, not the bytes.
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);

			Log.d(TAG, "11111111111111111 onCharacteristicChanged  : "
					+ ByteUtils.bytesToHexString(characteristic.getValue()));

			requestHanld(characteristic.getValue());
		}

		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// ACTION_GAT_RSSI is sent only when gatt.connect() returns true, and the rssi value
			// itself is only logged.
			if (gatt.connect()) {
				broadcastUpdate(ACTION_GAT_RSSI);

				Log.d(TAG, "11111111111111111 onReadRemoteRssi  : " + rssi);
			}
		};

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);

			System.out.println("--------write success----- status:" + status);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);

			System.out.println("--------onDescriptorRead success----- status:"
					+ status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {

			System.out.println("--------onDescriptorWrite success----- status:"
					+ status);

			// Reports the result of the descriptor write made by setCharacteristicNotification.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_NOTIFY_SUCCEED);
			} else {
				Log.w(TAG, "onDescriptorWrite received: " + status);
			}
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			super.onReliableWriteCompleted(gatt, status);
			System.out.println("--------onReliableWriteCompleted success----- status:"
					+ status);
		}
	};

	/**
	 * 销毁服务的时候调用的方法，关闭并清除所有的gatt对象。
	 */
	@Override
	public void onDestroy() {
		Log.i(TAG, "销毁");
		for (BluetoothGatt gatt : arrayGatts) {
			gatt.close();
		}
		// The loop has closed every gatt, so the list is emptied for any later instance that
		// shares it.
		arrayGatts.clear();
		super.onDestroy();
	}

	/**
	 * 连接蓝牙设备，并记录对应的gatt对象。
	 */

	public boolean initBluetoothDevice(BluetoothDevice bleDevice) {
		BluetoothGatt bluetoothGatt = getBluetoothGatt(bleDevice);

		Log.d(TAG, "5555" + bleDevice.getName() + ": 蓝牙设备正准备连接");

		// With autoConnect true, the system reconnects by itself when the device comes back in
		// range. A gatt the device already has is closed and replaced, so each device keeps one.
		// This method always returns true.
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			arrayGatts.remove(bluetoothGatt);
		}
		// connectGatt's result is stored so later calls can look it up by address.
		arrayGatts.add(bleDevice.connectGatt(this, true,
				bleGattCallback));

		return true;
	}

	/**
	 * 断开蓝牙连接
	 * 
	 */

	public void disconnect(BluetoothDevice bleDevice) {

		BluetoothGatt bluetoothGatt = getBluetoothGatt(bleDevice);

		if (bluetoothGatt == null) {
			Log.w(TAG, "kBluetoothGatt 不能断开连接");
		} else {
			// The entry is removed right away; the later disconnected callback closes the gatt.
			// After this, close(bleDevice) no longer finds it.
			bluetoothGatt.disconnect();
			arrayGatts.remove(bluetoothGatt);
		}
	}

	/**
	 * 释放资源
	 */

	public void close(BluetoothDevice bleDevice) {
		// Leaves the entry in arrayGatts; only initBluetoothDevice, disconnect, the disconnected
		// callback and onDestroy remove entries.
		BluetoothGatt bluetoothGatt = getBluetoothGatt(bleDevice);

		if (bluetoothGatt != null) {
			bluetoothGatt.close();
		}
	}

	public boolean connect(BluetoothDevice bleDevice) {
		return initBluetoothDevice(bleDevice);
	}

	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * The characteristic is not put into the intent, so receivers get only the action.
	 */
	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {

		final Intent intent = new Intent(action);

		sendBroadcast(intent);
	}

	public void readValue(BluetoothDevice bleDevice,
			BluetoothGattCharacteristic characteristic) {

		BluetoothGatt bluetoothGatt = getBluetoothGatt(bleDevice);

		if (bluetoothGatt == null) {
			Log.w("", "kBluetoothGatt 为没有初始化，所以不能读取数据");
		} else {
			bluetoothGatt.readCharacteristic(characteristic);
		}

	}

	public void writeValue(BluetoothDevice bleDevice,BluetoothGattCharacteristic characteristic) {

		BluetoothGatt bluetoothGatt = getBluetoothGatt(bleDevice);

		if (bluetoothGatt == null) {
			Log.w(TAG, "kBluetoothGatt 为没有初始化，所以不能写入数据");
		} else {
			bluetoothGatt.writeCharacteristic(characteristic);
		}
	}

	public void setCharacteristicNotification(BluetoothDevice bleDevice,BluetoothGattCharacteristic characteristic, boolean enable) {

		BluetoothGatt bluetoothGatt = getBluetoothGatt(bleDevice);

		if (bluetoothGatt == null) {
			Log.w(TAG, "kBluetoothGatt 为没有初始化，所以不能发送使能数据");
		} else {
			// The descriptor whose value switches notification on or off. It must exist on the
			// characteristic, because a null descriptor would throw at setValue.
			UUID desUuid = UUID
					.fromString("00002902-0000-1000-8000-00805F9B34FB");
			BluetoothGattDescriptor descriptor = characteristic
					.getDescriptor(desUuid);
			if (enable) {
				descriptor
						.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			} else {
				descriptor
						.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			}
			bluetoothGatt.setCharacteristicNotification(characteristic, enable);
			bluetoothGatt.writeDescriptor(descriptor);
		}

	}

	/**
	 * 获得支持的服务
	 */

	public List<BluetoothGattService> getSupportedGattServices(BluetoothDevice bleDevice) {

		BluetoothGatt bluetoothGatt = getBluetoothGatt(bleDevice);
		
		if (bluetoothGatt == null) {
			Log.w(TAG, "111111111111  services is null ");
			// Gives null rather than an empty list when the device has no gatt, so callers must
			// check for null.
			return null;
		}
		return bluetoothGatt.getServices();
	}

	// 通过蓝牙设备找出对应的gatt对象
	private BluetoothGatt getBluetoothGatt(BluetoothDevice bleDevice) {

		BluetoothGatt bluetoothGatt = null;

		// The loop does not stop at a match, so the last entry with the same address wins;
		// bleDevice must not be null.
		for (BluetoothGatt tmpGatt : arrayGatts) {

			if (tmpGatt.getDevice().getAddress().equals(bleDevice.getAddress())) {
				bluetoothGatt = tmpGatt;
			}
		}

		return bluetoothGatt;
	}

	/**
	 * Synchronized because buff is shared between calls that may come from different threads.
	 */
	public synchronized void requestHanld(byte[] data) {

		if (null == data) {
			return;
		}

		// 将收到的字节转换为字符串，分包的数据拼接后再解析
		String dataString = ByteUtils.hexStr2Str(ByteUtils
				.bytesToHexString(data));

		Log.d("requestHanld", "dataString = " + dataString);

		// A frame that fits in one packet goes straight to parsing and leaves buff as it was.
		if (dataString.startsWith("$LM") && dataString.endsWith("!")) {
			displayData(dataString);
		
		}
		
		else if (dataString.startsWith("$LM") && !dataString.endsWith("!")) {

			// A start packet that arrives while buff already holds one leaves buff unchanged, and
			// that packet is dropped.
			if (buff == null) {
				buff = dataString;
			}
		} 
		
		else if (!dataString.startsWith("$LM") && !dataString.endsWith("!") && buff != null) {
			// A middle packet that arrives while buff is null is dropped.
			buff = buff + dataString;
		} 
		
		else if (!dataString.startsWith("$LM") && dataString.endsWith("!") &&  buff != null) {
			// Example: packets "$LMab", "c;4,1" and "2!" build "$LMabc;4,12!", which is parsed,
			// and buff is then reset to null.
			buff = buff + dataString;

			if (buff.startsWith("$LM") && dataString.endsWith("!")) {
				displayData(buff);
				buff = null;
			}
		}
	}

	// 解析数据并发送对应的广播
	private void displayData(String data) {
		Log.e("aaa", "data = " + data);

		if (data != null && data.startsWith("$")) {
			// Example: "$LM01;4,20!" gives ArrayData[0] "$LM01" and ArrayData[1] "4,20!"; the "!"
			// stays on the last field.
			String[] ArrayData = data.split(";");

			Log.d(TAG, "ArrayData.size = " + ArrayData.length);

			if (ArrayData.length > 1) {
				String deviceInfo = ArrayData[0];
				Log.d(TAG, "deviceInfo = " + deviceInfo);

				String paseData = ArrayData[1];

				// Order matters here. "20,..." does not start with "2,", so it reaches the last
				// branch, while any field beginning with "0" takes this first one.
				if (paseData.startsWith("0")) {
					
					broadcastUpdate(ACTION_RESUME_DISINFECT);
					

				} else if (paseData.startsWith("1,")) {

					String[] fields = paseData.split(",");

					if (fields.length > 1) {
						// fields[1] must match exactly, so "1,1!" gives "1!" and sends nothing,
						// while "1,1,x!" sends the cup action.
						if (fields[1].equals("1")) {
							
							final Intent intent = new Intent(ACTION_START_CUP_DISINFECT_SUCCEED);
							intent.putExtra(EXTRA_DATA, paseData);
							sendBroadcast(intent);
							
							
						} else if (fields[1].equals("2")) {
							
							final Intent intent = new Intent(ACTION_START_WATER_DISINFECT_SUCCEED);
							intent.putExtra(EXTRA_DATA, paseData);
							sendBroadcast(intent);
							
						}
					}
				} else if (paseData.startsWith("2,")) {

					String[] fields = paseData.split(",");

					if (fields.length > 1) {
						
						final Intent intent = new Intent(ACTION_STOP_DISINFECT_SUCCEED);
						intent.putExtra(EXTRA_DATA, paseData);
						sendBroadcast(intent);					

					}
				} else if (paseData.startsWith("4,")) {

					final Intent intent = new Intent(ACTION_UPDATE_CUP_INFO);
					intent.putExtra(EXTRA_DATA, paseData);
					sendBroadcast(intent);

				} else if (paseData.startsWith("5,")) {

					broadcastUpdate(ACTION_CHANGE_DEVICEID_SECCEED);

				} else if (paseData.startsWith("6,")) {

					broadcastUpdate(ACTION_CHANGE_BLUETOOTH_SECCEED);

				} else if (paseData.startsWith("7,")) {

					final Intent intent = new Intent(ACTION_START_TEST_SECCEED);

					intent.putExtra(EXTRA_DATA, paseData);

					sendBroadcast(intent);

				} else if (paseData.startsWith("8,")) {

					final Intent intent = new Intent(ACTION_STOP_TEST_SECCEED);

					intent.putExtra(EXTRA_DATA, paseData);

					sendBroadcast(intent);

				} else if (paseData.startsWith("20")) {
					String[] fields = paseData.split(",");
					if (fields.length > 2) {
						// Example: "20,3,5!" splits into three fields with fields[1] equal to 3,
						// so the drinking-water broadcast is sent. A non-integer fields[1] makes
						// parseInt throw NumberFormatException.
						switch (Integer.parseInt(fields[1])) {
						case 3:
							final Intent intent = new Intent(
									ACTION_UPDATE_DRINKINGWATER_NUM);
							intent.putExtra(EXTRA_DATA, paseData);
							sendBroadcast(intent);
							break;
						default:
							break;
						}
					}
				}
			}
		}

	}

}
