/*
 * Runs the first step of password recovery: it checks a phone number, asks a server to send an SMS
 * or voice code, counts down 60 seconds before a resend is allowed, and then checks the entered
 * code. Each network callback only posts a message to handler, and handler makes all the view
 * changes and runs the countdown. GET_CODE_SUCCESS starts a Timer that posts REST_TIME once per
 * second and decrements registeredRestTime, which is shared with handler. A verified code stores
 * the returned accessKey in ForgetPwdActivity, sets its page to 2 and calls
 * ifragmentCallback.next().
 */
package com.galrilio.cup.fragment;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.LogUtil;
import com.loopj.android.http.RequestParams;
import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.activity.BaseActivity;
import com.galrilio.cup.activity.ForgetPwdActivity;
import com.galrilio.cup.http.AsyncHttpHelp;
import com.galrilio.cup.http.ConstantConfig;
import com.galrilio.cup.http.Response;
import com.galrilio.cup.interfaces.HttpResponseCallback;
import com.galrilio.cup.interfaces.IfragmentCallback;
import com.galrilio.cup.tittle.TitleView;
import com.galrilio.cup.utils.ChooseDialogListener;
import com.galrilio.cup.utils.Utils;
import com.galrilio.cup.utils.VoiceCodeDialog;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdOneFragment extends BaseFragment implements View.OnClickListener {
	private Button btnDelCode, btnDelPhone;
	/**
	 * REST_TIME messages carry the seconds left in arg1.
	 */
	private static final int REST_TIME = 0;
	private static final int GET_CODE_SUCCESS = 301;
	private static final int GET_CODE_ERROR = 300;
	private static final int REGISTER_OK = 200;
	private static final int MSG_ERROR_INFO = 400;
	private static final int CODE_VERIFY_OK = 200;
	private TextView tv_getcode; // textview
	private EditText phoneEdit, codeEdit; // EditText
	private Timer registeredTimer;// timer
	/**
	 * Seconds left before a resend is allowed. The timer task decrements it, and it is reset to 60
	 * when the count reaches zero or a request fails.
	 */
	private int registeredRestTime = 60; // num 60s
	public final static String TAG = "ForgetPwdOneFragment";
	/**
	 * Static, so the value outlives this instance. onClick sets it from the phone field when Next
	 * is pressed, before validation runs, so invalid input is stored too.
	 */
	public static String phoneNumber;
	private ProgressDialog releaseDialog;// progress

	private String[] countryString;
	/**
	 * Selects which phone pattern the validation applies and is sent as "zone" when a code is
	 * requested.
	 */
	private String countryCode = "86";

	private IfragmentCallback ifragmentCallback;
	private TitleView titleView;
	/**
	 * The "next step" button placed in the activity's title bar. onResume puts it back into the
	 * title bar whenever both views exist.
	 */
	private TextView textView;// button
	private VoiceCodeDialog voiceCodeDialog;

	public ForgetPwdOneFragment() {
	}

	/**
	 * The callback given here is called when the code is verified; the no-argument constructor
	 * leaves it null until setIfragmentCallback is called.
	 */
	public ForgetPwdOneFragment(IfragmentCallback ifragmentCallback) {
		this.ifragmentCallback = ifragmentCallback;
	}

	public IfragmentCallback getIfragmentCallback() {
		return ifragmentCallback;
	}

	public void setIfragmentCallback(IfragmentCallback ifragmentCallback) {
		this.ifragmentCallback = ifragmentCallback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forgetpwd_layout, container, false);
		tv_getcode = (TextView) view.findViewById(R.id.tv_getcode);
		tv_getcode.setOnClickListener(this);
		phoneEdit = (EditText) view.findViewById(R.id.phoneEdit);
		codeEdit = (EditText) view.findViewById(R.id.et_inputcode);
		view.findViewById(R.id.text_annotation).setOnClickListener(this);
		countryString = getResources().getStringArray(R.array.phone_number_area_array);
		// The host must be a BaseActivity, or this cast throws ClassCastException.
		titleView = ((BaseActivity) getActivity()).getTitleView();
		titleView.setUp(true);
		// A no-op listener; setTitleView, called right after, sets the icon listener again with
		// the back behaviour.
		titleView.setOnIconClicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		setTitleView();
		initDelButton(view);
		return view;
	}

	/**
	 * Each clear button is visible only while its field has text. The text watcher shows it on any
	 * edit, while a focus change shows it only if the field is focused and not empty.
	 */
	private void initDelButton(View view) {
		btnDelPhone = (Button) view.findViewById(R.id.btn_del_phone);
		btnDelCode = (Button) view.findViewById(R.id.btn_del_code);
		btnDelPhone.setVisibility(View.INVISIBLE);
		btnDelCode.setVisibility(View.INVISIBLE);
		btnDelPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the field fires afterTextChanged, which hides this button again.
				phoneEdit.setText("");
			}
		});

		btnDelCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				codeEdit.setText("");
			}
		});

		phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !TextUtils.isEmpty(phoneEdit.getText())) {
					btnDelPhone.setVisibility(View.VISIBLE);
				} else {
					btnDelPhone.setVisibility(View.INVISIBLE);
				}
			}
		});

		codeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !TextUtils.isEmpty(codeEdit.getText())) {
					btnDelCode.setVisibility(View.VISIBLE);
				} else {
					btnDelCode.setVisibility(View.INVISIBLE);
				}
			}
		});

		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					btnDelPhone.setVisibility(View.INVISIBLE);
				} else {
					btnDelPhone.setVisibility(View.VISIBLE);
				}
			}
		});

		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					btnDelCode.setVisibility(View.INVISIBLE);
				} else {
					btnDelCode.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (titleView != null && textView != null) {
			titleView.setCustomView(textView);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown timer so its task posts no more ticks after destroy.
		if (registeredTimer != null) {
			registeredTimer.cancel();
		}
	}

	/**
	 * check phone number validate
	 */
	public void checkPhone(String codeType) {
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			toast(R.string.input_phonenumber);
		} else if ("86".equals(countryCode) && !phone.matches("1\\d{10}$")) {
			toast(R.string.input_phone_number_not_valid);
		} else if ("852".equals(countryCode) && !phone.matches("\\d{8,9}$")) {
			toast(R.string.input_phone_number_not_valid);
		} else if (!Utils.isPhone(phone)) {
			toast(R.string.number_format_not_valid);
		} else {
			setResendTime(codeType);
		}
	}

	/**
	 * Uses the application context to get the input method service, so it also works without an
	 * activity.
	 */
	private void hideKeyboard(EditText et) {
		InputMethodManager mInputMethodManager = (InputMethodManager) GlobalContext.getInstance()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mInputMethodManager != null) {
			mInputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// tab_id_next is the id given to the title bar's Next text view in setTitleView.
		case R.id.tab_id_next:
			phoneNumber = phoneEdit.getText().toString();
			String code = codeEdit.getText().toString();
			if (TextUtils.isEmpty(phoneNumber)) {
				toast(R.string.input_phonenumber);
			} else if ("86".equals(countryCode) && !phoneNumber.matches("1\\d{10}$")) {
				toast(R.string.input_phone_number_not_valid);
			} else if ("852".equals(countryCode) && !phoneNumber.matches("\\d{8,9}$")) {
				toast(R.string.input_phone_number_not_valid);
			} else if (!Utils.isPhone(phoneNumber)) {
				toast(R.string.number_format_not_valid);
			} else if (TextUtils.isEmpty(code)) {
				toast(R.string.input_code);
			} else { // CodeVerify
				// Runs only after the same phone checks as checkPhone pass and a code has been
				// entered.
				verifyCode();
			}
			break;
		// start timer
		case R.id.tv_getcode:
			checkPhone("1");
			break;
		case R.id.text_annotation:
			// This branch does not call Utils.isPhone, but onFirstClick goes through checkPhone,
			// which does.
			String phone = phoneEdit.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				toast(R.string.input_phonenumber);
				return;
			} else if ("86".equals(countryCode) && !phone.matches("1\\d{10}$")) {
				toast(R.string.input_phone_number_not_valid);
				return;
			} else if ("852".equals(countryCode) && !phone.matches("\\d{8,9}$")) {
				toast(R.string.input_phone_number_not_valid);
				return;
			} else {
				// The dialog is built once and reused on later clicks.
				if (voiceCodeDialog == null) {
					voiceCodeDialog = new VoiceCodeDialog(getBaseActivity(), R.style.MyDialog);
					voiceCodeDialog.setTitleText(R.string.notify_title);
					voiceCodeDialog.setMessage(R.string.voice_code_title);
					voiceCodeDialog.setPositiveText(R.string.ok);
					voiceCodeDialog.setNegativeText(R.string.cancle);
					voiceCodeDialog.setListener(new ChooseDialogListener() {

						@Override
						public void onSecondClick() {
							voiceCodeDialog.dismiss();
						}

						@Override
						public void onFirstClick() {
							checkPhone("2");
							voiceCodeDialog.dismiss();
						}
					});
				}
				voiceCodeDialog.show();
			}
			break;
		}
	}

	/**
	 * set timer to resend
	 */
	public void setResendTime(String codeType) {
		// Disables the get-code link so no duplicate request can be sent; it is enabled again on
		// error or when the countdown ends.
		tv_getcode.setEnabled(false);
		registeredTimer = null;
		getCode(codeType);

	}

	public void getCode(final String verifyType) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phoneEdit.getText().toString());
		params.put("type", verifyType);
		// businessType "2" is sent both here and in verifyCode.
		params.put("businessType", "2");
		params.put("zone", countryCode);
		params.put("mac", GlobalContext.getInstance().getMac());
		RequestParams requestParams;
		try {
			// If the params cannot be built, an empty RequestParams is used, so the post still
			// goes out without these fields.
			requestParams = AsyncHttpHelp.buildRequestParams(params, "galrilio.user.code.send", null);
		} catch (UnsupportedEncodingException | FileNotFoundException e1) {
			requestParams = new RequestParams();
		}
		// The callback only posts messages, so view updates run on the thread handler was created
		// on, not inside the callback.
		AsyncHttpHelp.post(false, ConstantConfig.getJavaHttpsServer(), requestParams, new HttpResponseCallback() {
			@Override
			public void OnResponseCallback(Response response) {
				LogUtil.log.d("---lusain---", "response = " + response.toString());
				if (Response.isSuccessful(response)) {
					Message msg = new Message();
					msg.what = GET_CODE_SUCCESS;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = GET_CODE_ERROR;
					// The server's error text travels in obj and is shown as a toast by
					// GET_CODE_ERROR.
					msg.obj = response.getErrorMessage();
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Sends the phone and the entered code to the "galrilio.user.code.check" method. Success posts
	 * CODE_VERIFY_OK; failure posts MSG_ERROR_INFO with the error text.
	 */
	public void verifyCode() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phoneEdit.getText().toString());
		params.put("businessType", "2");
		params.put("code", codeEdit.getText().toString());
		RequestParams requestParams;
		try {
			requestParams = AsyncHttpHelp.buildRequestParams(params, "galrilio.user.code.check", null);
		} catch (UnsupportedEncodingException | FileNotFoundException e1) {
			requestParams = new RequestParams();
		}
		AsyncHttpHelp.post(false, ConstantConfig.getJavaHttpsServer(), requestParams, new HttpResponseCallback() {
			@Override
			public void OnResponseCallback(Response response) {
				LogUtil.log.d(TAG, "response = " + response);
				if (Response.isSuccessful(response)) {
					JSONObject json = null;
					try {
						json = new JSONObject(response.getResponseString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Stores the key in a static field of ForgetPwdActivity so it can be used
					// outside this fragment.
					ForgetPwdActivity.accessKey = json.optString("accessKey");
					Message msg = new Message();
					msg.what = CODE_VERIFY_OK;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MSG_ERROR_INFO;
					msg.obj = response.getErrorMessage();
					handler.sendMessage(msg);
				}
			}
		});
	}

	public void setTitleView() {
		titleView.getHomeView().setVisibility(View.VISIBLE);
		titleView.setTitle(getResources().getString(R.string.find_password));
		titleView.setUp(true);

		// Built anew on each call and handed to the title bar as its custom view.
		textView = new TextView(getActivity());
		textView.setId(R.id.tab_id_next);
		textView.setText(R.string.nextStep);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundColor(getResources().getColor(R.color.transparent));
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(18);
		textView.setOnClickListener(this);
		titleView.setCustomView(textView);
		// Back icon: it steps back one page if previous() allows it, otherwise it closes the
		// activity.
		titleView.setOnIconClicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!previous()) {
					getActivity().finish();
				}
			}
		});
	}

	/**
	 * Returns true and decrements the shared page index only when it is above 1. For example, page
	 * 2 becomes 1 and returns true, while page 1 returns false.
	 */
	public boolean previous() {
		if (ForgetPwdActivity.curentPage <= 1) {
			return false;
		}
		ForgetPwdActivity.curentPage--;
		return true;
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the count, for example arg1 59 gives "(59)" followed by the again_send text.
			// At 0 it cancels the timer, resets the count to 60 and enables the link again.
			case REST_TIME:
				tv_getcode.setText("(" + String.valueOf(msg.arg1) + ")"
						+ GlobalContext.getInstance().getString(R.string.again_send));
				tv_getcode.setEnabled(false);
				if (msg.arg1 == 0) {
					registeredTimer.cancel();
					registeredRestTime = 60;
					tv_getcode.setText(R.string.again_send);
					tv_getcode.setEnabled(true);
				}
				break;

			case GET_CODE_SUCCESS:
				// Each success creates a new Timer whose first tick runs at once. The first tick
				// turns 60 into 59, so arg1 reaches 0 after about 59 seconds.
				registeredTimer = new Timer();
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = REST_TIME;
						// Keeps the count from going below 0 if ticks run before the cancel takes
						// effect.
						if (registeredRestTime != 0)
							registeredRestTime--;
						msg.arg1 = registeredRestTime;
						handler.sendMessage(msg);
					}
				};

				registeredTimer.schedule(timerTask, 0, 1000);
				break;
			case GET_CODE_ERROR: // GetCode Error
				if (msg.obj != null) {
					toast(String.valueOf(msg.obj));
				}

				if (registeredTimer != null) {
					registeredTimer.cancel();
					// Drops ticks still queued, so a stale count does not overwrite the reset text
					// or disable the link again.
					handler.removeMessages(REST_TIME);
					registeredRestTime = 60;
					tv_getcode.setText(R.string.again_send);
				}
				tv_getcode.setEnabled(true);
				break;
			case CODE_VERIFY_OK:
				// Marks the flow as being on page 2 before the callback moves it forward.
				ForgetPwdActivity.curentPage = 2;
				ifragmentCallback.next();
				break;
			case MSG_ERROR_INFO:
				if (msg.obj != null) {
					toast(String.valueOf(msg.obj));
				}
				// releaseDialog is dismissed here only when it exists.
				if (releaseDialog != null) {
					releaseDialog.dismiss();
				}

				if (registeredTimer != null) {
					registeredTimer.cancel();
					handler.removeMessages(REST_TIME);
					registeredRestTime = 60;
					tv_getcode.setText(R.string.again_send);
				}
				tv_getcode.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};
}
