/*
 * Converts between bytes and lowercase hex text; the two methods are independent and both return
 * null for null input.
 */
package com.galrilio.cup.utils;

import java.nio.charset.Charset;

/**
 * 字节与十六进制字符串之间的转换。
 */
public class ByteUtils {

	/**
	 * {0x24, 0x4c} 得到 "244c"；null 得到 null。
	 */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as ff
			// rather than ffffffff.
			String hex = Integer.toHexString(b & 0xFF);
			if (hex.length() < 2) {
				builder.append('0');
			}
			builder.append(hex);
		}
		return builder.toString();
	}

	/**
	 * "244c4d" 得到 "$LM"；null 得到 null。
	 */
	public static String hexStr2Str(String hexStr) {
		if (hexStr == null) {
			return null;
		}
		// An odd-length string drops its last digit: "244" gives one byte, 0x24.
		byte[] bytes = new byte[hexStr.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(bytes, Charset.forName("UTF-8"));
	}
}
