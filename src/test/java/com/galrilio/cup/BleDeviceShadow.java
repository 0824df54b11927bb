package com.galrilio.cup;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host's part: the Robolectric device that runs the app has Bluetooth LE, as the phones the
 * app is made for do. Without it GlobalContext.isSupport is false and the app stays on its launcher.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class BleDeviceShadow extends ShadowApplicationPackageManager {

	@Implementation
	@Override
	protected boolean hasSystemFeature(String name) {
		return PackageManager.FEATURE_BLUETOOTH_LE.equals(name) || super.hasSystemFeature(name);
	}
}
