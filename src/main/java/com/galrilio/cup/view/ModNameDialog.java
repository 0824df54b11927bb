/*
 * Dialog for editing a name, as wide as the screen and not closed by touches outside it. The
 * layout is built in the constructor, so setData can run before show(). Confirm dismisses and
 * passes the text, untrimmed, to the listener only when it has a non-whitespace character; cancel
 * only dismisses.
 */
package com.galrilio.cup.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galrilio.cup.R;

public class ModNameDialog extends Dialog {
	Context mContext;


	private TextView tvCancel;
	private TextView tvConfirm;
	private ContainsEmojiEditText edtName;

	public interface OnNameListener {
		public void onNameCallBack(String name);
	}

	private OnNameListener listener;

	public void setListener(OnNameListener l) {
		listener = l;
	}

	public ModNameDialog(Context context) {
		super(context, R.style.MyDialog);
		mContext = context;
		setContentView(R.layout.dialog_mod_name);
		setCanceledOnTouchOutside(false);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用

		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth() ; // 宽度为屏幕宽度

		getWindow().setAttributes(p);

		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvConfirm = (TextView) findViewById(R.id.tv_confirm);
		edtName = (ContainsEmojiEditText) findViewById(R.id.edt_name);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
				String name = edtName.getText().toString();
				// Example: "  " fails the trim check and no callback fires, while " ab " is passed
				// with its spaces.
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.trim())) {
					if (listener != null) {
						listener.onNameCallBack(name);
					}
				}
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Clears the field first, so an empty or null nickname leaves it blank; otherwise the cursor
	 * is placed after the text.
	 */
	public void setData(String nickName) {
		edtName.setText("");
		if (!TextUtils.isEmpty(nickName)) {
			Log.d("ModName setData", "nickname = " + nickName);
			edtName.setText(nickName);
			Editable spanText = edtName.getText();
			edtName.setSelection(spanText.length());
		}
	}

}
