/*
 * Second step of password recovery. onCreateView takes the host activity's TitleView and puts a
 * "Done" TextView on it. A click on it validates the two password fields, and resetPassword posts
 * the new password with the phone number and access key stored by the first step. The reply
 * becomes a Message for the handler, which shows a toast and, on success, finishes the activity.
 * The host must be a BaseActivity that has already called setContentView, or the title view is
 * null.
 */
package com.galrilio.cup.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galrilio.cup.R;
import com.galrilio.cup.activity.BaseActivity;
import com.galrilio.cup.activity.ForgetPwdActivity;
import com.galrilio.cup.http.AsyncHttpHelp;
import com.galrilio.cup.http.ConstantConfig;
import com.galrilio.cup.http.Response;
import com.galrilio.cup.interfaces.HttpResponseCallback;
import com.galrilio.cup.interfaces.IfragmentCallback;
import com.galrilio.cup.tittle.TitleView;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码第二页：输入两次新密码，用第一页的手机号和accessKey重设密码，成功后回到登录界面
 */
public class ForgetPwdTwoFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * These codes are only local Message.what values used between the reply callback and the
	 * handler; they are not compared with server codes.
	 */
	private static final int RESET_OK = 200;
	private static final int MSG_ERROR_INFO = 400;
	private EditText pwdEdit, pwdEdit2;
	private Button btnDelPwd, btnDelPwd2;
	private IfragmentCallback ifragmentCallback;
	private TitleView titleView;
	/**
	 * The same instance is reused on every resume. Its id, tv_submit, is what onClick switches on.
	 */
	private TextView textView;// button

	public ForgetPwdTwoFragment() {
	}

	public void setIfragmentCallback(IfragmentCallback ifragmentCallback) {
		this.ifragmentCallback = ifragmentCallback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forgetpwd2_layout, container, false);
		pwdEdit = (EditText) view.findViewById(R.id.pwdEdit);
		pwdEdit2 = (EditText) view.findViewById(R.id.pwdEdit2);
		// This cast throws if the fragment is hosted by anything other than a BaseActivity.
		titleView = ((BaseActivity) getActivity()).getTitleView();
		setTitleView();
		btnDelPwd = (Button) view.findViewById(R.id.btn_del_pwd);
		btnDelPwd2 = (Button) view.findViewById(R.id.btn_del_pwd2);
		initDelButton(pwdEdit, btnDelPwd);
		initDelButton(pwdEdit2, btnDelPwd2);
		return view;
	}

	/**
	 * 清除按钮在输入框有内容时显示
	 */
	private void initDelButton(final EditText edit, final Button btnDel) {
		// The button starts hidden even when the field is pre-filled; the listeners below show it
		// later.
		btnDel.setVisibility(View.INVISIBLE);
		btnDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.setText("");
			}
		});
		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus, the button appears only when there is text to clear. Losing focus
				// always hides it.
				if (hasFocus && !TextUtils.isEmpty(edit.getText())) {
					btnDel.setVisibility(View.VISIBLE);
				} else {
					btnDel.setVisibility(View.INVISIBLE);
				}
			}
		});
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This runs on every edit, whether or not the field has focus, so typing into an
				// empty field shows the button and clearing it hides the button.
				btnDel.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title view belongs to the activity, so the Done view is reinstalled on every resume.
		if (titleView != null && textView != null) {
			titleView.setCustomView(textView);
		}
	}

	public void setTitleView() {
		titleView.getHomeView().setVisibility(View.VISIBLE);
		titleView.setTitle(getResources().getString(R.string.find_password));
		titleView.setUp(true);

		textView = new TextView(getActivity());
		// Without this id, clicks on the view would match no case in onClick and be ignored.
		textView.setId(R.id.tv_submit);
		textView.setText(R.string.done);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundColor(getResources().getColor(R.color.transparent));
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(18);
		textView.setOnClickListener(this);
		titleView.setCustomView(textView);
		// 返回上一页；已在第一页时关闭界面
		titleView.setOnIconClicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// previous() returning false means there is no earlier page to go back to.
				if (!ifragmentCallback.previous()) {
					getActivity().finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			String pwd = pwdEdit.getText().toString();
			String pwd2 = pwdEdit2.getText().toString();
			// Checks run in order and only the first failure is shown. "12345" fails the length
			// check; "123456" with an empty confirmation asks for the confirmation; "123456" with
			// "123457" reports a mismatch; only two equal strings of six or more characters send
			// the reset.
			if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
				toast(R.string.input_new_password);
			} else if (TextUtils.isEmpty(pwd2)) {
				toast(R.string.input_ok_password);
			} else if (!pwd.equals(pwd2)) {
				toast(R.string.input_error_password);
			} else {
				resetPassword(pwd);
			}
			break;
		}
	}

	/**
	 * The phone number and accessKey come from page one's code check.
	 */
	public void resetPassword(String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", ForgetPwdOneFragment.phoneNumber);
		params.put("accessKey", ForgetPwdActivity.accessKey);
		params.put("password", password);
		RequestParams requestParams;
		try {
			// buildRequestParams also adds the method name and, when the session has one, the
			// token.
			requestParams = AsyncHttpHelp.buildRequestParams(params, "galrilio.user.password.reset", null);
		} catch (UnsupportedEncodingException | FileNotFoundException e1) {
			requestParams = new RequestParams();
		}
		// secret is false, so the full reply text is written to the debug log.
		AsyncHttpHelp.post(false, ConstantConfig.getJavaHttpsServer(), requestParams, new HttpResponseCallback() {
			@Override
			public void OnResponseCallback(Response response) {
				Message msg = new Message();
				if (Response.isSuccessful(response)) {
					msg.what = RESET_OK;
				} else {
					msg.what = MSG_ERROR_INFO;
					// The error text produced by AsyncHttpHelp (timeout, no response, or server
					// error) rides in obj for the toast.
					msg.obj = response.getErrorMessage();
				}
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so toasts and finish() run
	 * there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESET_OK:
				toast(R.string.forget_password_ok);
				// 关闭找回密码界面，回到登录界面（ForgetPwdActivity.onDestroy把页码重置为1）
				getActivity().finish();
				break;
			case MSG_ERROR_INFO:
				// A null error text shows nothing rather than the string "null".
				if (msg.obj != null) {
					toast(String.valueOf(msg.obj));
				}
				break;
			default:
				break;
			}
		}
	};
}
