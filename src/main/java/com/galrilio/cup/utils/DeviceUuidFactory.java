/*
 * Makes sure a random UUID is stored under the device_id key in the private device_id preferences,
 * writing only when none exists yet.
 */
package com.galrilio.cup.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 本机的设备 id：第一次启动时生成并保存在 SharedPreferences 里，之后一直是同一个。
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	public static synchronized void initDeviceUuid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		if (prefs.getString(PREFS_DEVICE_ID, null) == null) {
			// commit writes synchronously, and the synchronized method keeps two callers in one
			// process from storing different ids.
			prefs.edit().putString(PREFS_DEVICE_ID, UUID.randomUUID().toString()).commit();
		}
	}
}
