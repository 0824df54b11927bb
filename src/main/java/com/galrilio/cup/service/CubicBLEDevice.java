/*
 * Talks to the cup over a bound BLEDevice link. Each write or notification call looks up the
 * characteristic by expanding short ids to full 128-bit UUIDs and scanning the services the
 * connected GATT reports. If the lookup fails, the call logs a warning and sends nothing.
 */
package com.galrilio.cup.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;

/**
 * 水杯的蓝牙连接。服务和特征值用短 uuid 表示，例如 "ffe5" 即 0000ffe5-0000-1000-8000-00805f9b34fb。
 * 写命令用 ffe5/ffe9，通知用 ffe0/ffe4（发现服务后由 RFStarBLEService 打开）。
 */
public class CubicBLEDevice extends BLEDevice {

	public CubicBLEDevice(Context context, BluetoothDevice device) {
		super(context, device);
	}

	/**
	 * 把命令字符串写到 serviceUuid 下的 characteristicUuid；服务还没发现时只记日志。
	 */
	public void writeValue(String serviceUuid, String characteristicUuid, String value) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid, characteristicUuid);
		if (characteristic == null) {
			Log.w(TAG, "writeValue: no characteristic " + serviceUuid + "/" + characteristicUuid);
			return;
		}
		// Each character becomes one US-ASCII byte, so "AB" is sent as the two bytes 0x41 and
		// 0x42.
		characteristic.setValue(value.getBytes(Charset.forName("US-ASCII")));
		bleService.writeValue(device, characteristic);
	}

	/**
	 * Like writeValue, this silently does nothing beyond a log line if services have not been
	 * discovered yet.
	 */
	public void setNotification(String serviceUuid, String characteristicUuid, boolean enable) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid, characteristicUuid);
		if (characteristic == null) {
			Log.w(TAG, "setNotification: no characteristic " + serviceUuid + "/" + characteristicUuid);
			return;
		}
		bleService.setCharacteristicNotification(device, characteristic, enable);
	}

	/**
	 * Returns null when the service is unbound, no service list exists yet, no service matches, or
	 * the matched service lacks the characteristic. A non-null result therefore means bleService
	 * was bound at lookup time.
	 */
	private BluetoothGattCharacteristic getCharacteristic(String serviceUuid, String characteristicUuid) {
		if (bleService == null) {
			return null;
		}
		List<BluetoothGattService> services = bleService.getSupportedGattServices(device);
		if (services == null) {
			return null;
		}
		UUID sUuid = fullUuid(serviceUuid);
		for (BluetoothGattService service : services) {
			// The first service with a matching UUID decides the result; later services with the
			// same UUID are never checked.
			if (sUuid.equals(service.getUuid())) {
				return service.getCharacteristic(fullUuid(characteristicUuid));
			}
		}
		return null;
	}

	/**
	 * The short id must be exactly four hex digits, such as "ffe9", or the resulting string is not
	 * a valid UUID and fromString throws.
	 */
	private static UUID fullUuid(String shortUuid) {
		return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
	}
}
