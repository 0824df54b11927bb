/*
 * Thin AlertDialog subclass whose helpers route a message resource and two button labels to the
 * platform's setMessage and setButton. The nested listener interface is declared here, but nothing
 * in this class calls it.
 */
package com.galrilio.cup.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 提示框：图标、标题、内容和确定、取消两个按钮
 */
public class SimpleAlertDialog extends AlertDialog {

	/**
	 * 按钮点击的回调，requestCode区分是哪个对话框
	 */
	public interface OnClickListener {
		/**
		 * requestCode lets one listener tell apart several dialogs that share it.
		 */
		void onDialogPositiveButtonClicked(SimpleAlertDialog dialog, int requestCode, View view);

		void onDialogNegativeButtonClicked(SimpleAlertDialog dialog, int requestCode, View view);
	}

	public SimpleAlertDialog(Context context) {
		super(context);
	}

	public void setMessage(int resId) {
		// getText, unlike getString, keeps any styling in the resource text.
		setMessage(getContext().getText(resId));
	}

	public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_POSITIVE, text, listener);
	}

	public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_NEGATIVE, text, listener);
	}
}
