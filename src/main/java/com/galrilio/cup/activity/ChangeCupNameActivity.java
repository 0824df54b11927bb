/*
 * Screen for editing the cup name. A text watcher rewrites the input on every change: it strips
 * backslash and slash characters, then trims characters before the cursor until the UTF-8 byte
 * length is at most maxLen, and shows a centred tip toast when the text was too long. The
 * next-step button is wired to onClick.
 */
package com.galrilio.cup.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilio.cup.R;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 修改杯身名界面 */
public class ChangeCupNameActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText edit_cupname;
	private TextView tv_nextstep;

	/**
	 * The limit counts UTF-8 bytes, not characters: 12 ASCII letters fit, but only 4 CJK
	 * characters of 3 bytes each.
	 */
	private int maxLen = 12;
	/**
	 * The Java literal becomes the regex \\|/, which matches one backslash or one forward slash.
	 */
	private Pattern pattern = Pattern.compile("\\\\|/");
	private Matcher matcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_cupname);
		edit_cupname = (EditText) findViewById(R.id.edit_name);
		edit_cupname.addTextChangedListener(textWatcher);
		tv_nextstep = (TextView) findViewById(R.id.tv_next_step);

		tv_nextstep.setOnClickListener(this);
	}

	private TextWatcher textWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The selection is captured before any edit so the cursor can be moved back after
			// characters are removed.
			editStart = edit_cupname.getSelectionStart();
			editEnd = edit_cupname.getSelectionEnd();
			// Detaching the watcher stops the replace, delete and setText calls below from
			// re-entering afterTextChanged; it is attached again at the end.
			edit_cupname.removeTextChangedListener(this);
			if (!TextUtils.isEmpty(edit_cupname.getText())) {
				matcher = pattern.matcher(s);
				// 过滤特殊字符
				if (matcher.find()) {
					String editable = matcher.replaceAll("");
					// len is the number of characters removed, and both cursor ends move back by
					// it. For example, "ab/c" with the cursor at 4 becomes "abc" with the cursor
					// at 3.
					int len = s.length() - editable.length();
					s.replace(0, s.length(), editable);
					editStart -= len;
					editEnd -= len;
				}
				// 限制最大输入字节数
				if (calculateLength(s.toString()) > maxLen) {
					showToast(ChangeCupNameActivity.this,
							getResources().getString(R.string.changename_tips));
				}

				// Each pass deletes the text from just before the selection start to the selection
				// end. For example, typing a fifth CJK character at the end gives 15 bytes, and
				// one pass brings it back to 12.
				while (calculateLength(s.toString()) > maxLen) {
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				}
			}
			edit_cupname.setText(s);
			edit_cupname.setSelection(editStart);
			edit_cupname.addTextChangedListener(this);
		}
	};

	/** 按UTF-8字节数计算长度 */
	private int calculateLength(String etstring) {
		int varlength = 0;
		try {
			// UTF-8 must be supported on every Java platform, so the fallback of 0 is not expected
			// to be used.
			varlength = etstring.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException ex) {
		}
		return varlength;
	}

	public static void showToast(Context context, String text) {
		// Null or empty text shows nothing; otherwise the toast is centred on screen.
		if (!TextUtils.isEmpty(text)) {
			Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next_step:

			break;
		default:
			break;
		}
	}
}
