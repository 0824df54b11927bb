/*
 * Builds the ASCII command frames sent to the cup: each public method passes its command code to
 * build, which adds the device id from AppConstants and the current local time.
 */
package com.galrilio.cup.utils;

import com.galrilio.cup.AppConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 发给水杯的命令帧："**$LM,<DEVID>;<yyyyMMddHHmmss>,<命令码>;!"，写到 ffe5/ffe9。
 */
public class BluetoothCommand {

	// 开始净化
	public static String Command_start_disinfect() {
		return build(1);
	}

	// 上传饮水记录
	public static String Command_upload_data() {
		return build(3);
	}

	// 开始测试
	public static String Command_start_test() {
		return build(7);
	}

	// 停止测试
	public static String Command_stop_test() {
		return build(8);
	}

	private static String build(int code) {
		// HH is the 24-hour clock, so 2 pm prints as 14. A new formatter per call avoids sharing
		// SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		String strDate = formatter.format(new Date(System.currentTimeMillis()));
		return new StringBuilder().append("**$LM,").append(AppConstants.DEVID)
				.append(";").append(strDate).append(",").append(code).append(";!").toString();
	}
}
