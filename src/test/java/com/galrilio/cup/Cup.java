package com.galrilio.cup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galrilio.cup.service.RFStarBLEService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Test helper: the cup, played through Robolectric's Bluetooth shadows (the cup is a device and has
 * no class of its own). It also does the system's part: Bluetooth on, and RFStarBLEService bound
 * when the app binds it.
 */
public final class Cup {
	public final BluetoothDevice device;
	private final BluetoothAdapter adapter;
	private final BluetoothGattCharacteristic notify;
	private BluetoothGatt gatt;

	public Cup(String address, String name) {
		Application app = RuntimeEnvironment.getApplication();
		adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setEnabled(true);
		Intent bind = new Intent(app, RFStarBLEService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RFStarBLEService.class),
				Robolectric.setupService(RFStarBLEService.class).onBind(bind));

		BluetoothGattService write = new BluetoothGattService(uuid("ffe5"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		write.addCharacteristic(new BluetoothGattCharacteristic(uuid("ffe9"),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		BluetoothGattService read = new BluetoothGattService(uuid("ffe0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notify = new BluetoothGattCharacteristic(uuid("ffe4"), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
		read.addCharacteristic(notify);

		device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(g -> {
			gatt = g;
			shadowOf(g).addDiscoverableService(write);
			shadowOf(g).addDiscoverableService(read);
		});
	}

	/** The cup comes in range: every LE scan running hears it (and others' devices). */
	public void advertise(BluetoothDevice... others) {
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			for (BluetoothDevice other : others) {
				scan.onLeScan(other, -60, new byte[0]);
			}
			scan.onLeScan(device, -50, new byte[0]);
		}
		idle();
	}

	/** The app's last connect attempt succeeds (the app then finds the services). */
	public void connect() {
		idle();
		shadowOf(gatt).notifyConnection(device.getAddress());
		idle();
	}

	/** The last command the app wrote to the cup (ffe5/ffe9). */
	public String lastCommand() {
		byte[] bytes = shadowOf(gatt).getLatestWrittenBytes();
		return bytes == null ? null : new String(bytes, StandardCharsets.US_ASCII);
	}

	/** The cup notifies on ffe0/ffe4, one chunk per notification. */
	public void send(String... chunks) {
		for (String chunk : chunks) {
			notify.setValue(chunk.getBytes(StandardCharsets.US_ASCII));
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
		}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static UUID uuid(String id) {
		return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
	}
}
