/*
 * Maps wheel positions to consecutive integers starting at minValue and formats each as text. A
 * maxValue below minValue gives a count of zero or less, which WheelView treats as empty.
 */
package com.galrilio.cup.view.wheelview;

import android.content.Context;

/**
 * 滚轮的数据：从minValue到maxValue（含）的整数，按format显示，第0项是minValue。
 */
public class WheelViewAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	/**
	 * @param context 调用方传入的滚轮所在的Context；文字由WheelView自己画，这里不用
	 * @param format  String.format的格式，如"%s"、"%3s"
	 */
	public WheelViewAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getMinValue() {
		return minValue;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItemText(int index) {
		// Position 3 with minValue 10 and format "%3s" gives " 13".
		return String.format(format, minValue + index);
	}
}
