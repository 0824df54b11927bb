/*
 * An EditText that adds an input filter to those already set. The filter removes emoji code points
 * from each edit and keeps every other character.
 */
package com.galrilio.cup.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不能输入表情符号的输入框：输入的表情字符被去掉，其它字符保留
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 保留布局里已有的过滤器（如maxLength）
		InputFilter[] filters = getFilters();
		// The emoji filter goes last, after filters set in XML.
		InputFilter[] all = new InputFilter[filters.length + 1];
		System.arraycopy(filters, 0, all, 0, filters.length);
		all[filters.length] = new EmojiFilter();
		setFilters(all);
	}

	/**
	 * 表情：基本平面以外的字符（代理对）、其它符号类字符及表情的连接符和变体选择符
	 */
	static boolean isEmoji(int codePoint) {
		// Any supplementary code point counts, so ideographs beyond the basic plane are stripped
		// too. 0x200D is the zero-width joiner, 0x20E3 the combining enclosing keycap, and 0xFE00
		// to 0xFE0F are variation selectors.
		return Character.isSupplementaryCodePoint(codePoint)
				|| Character.getType(codePoint) == Character.OTHER_SYMBOL
				|| codePoint == 0x200D || codePoint == 0x20E3
				|| (codePoint >= 0xFE00 && codePoint <= 0xFE0F);
	}

	private static class EmojiFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
				int dstart, int dend) {
			// Created lazily at the first emoji and seeded with the text before it. If no emoji
			// occurs it stays null and the edit is accepted as typed: "a", U+1F600, "b" becomes
			// "ab".
			StringBuilder kept = null;
			for (int i = start; i < end; ) {
				int cp = Character.codePointAt(source, i);
				// Steps by whole code points, so both halves of a surrogate pair are tested and
				// dropped together.
				int len = Character.charCount(cp);
				if (isEmoji(cp)) {
					if (kept == null) {
						kept = new StringBuilder(source.subSequence(start, i));
					}
				} else if (kept != null) {
					kept.append(source, i, i + len);
				}
				i += len;
			}
			// null 表示原样接受
			return kept;
		}
	}
}
