/*
 * Drives the phone-number registration screen: the user picks a dialling zone, asks for a text or
 * voice verification code, then submits phone, password and code to the server. Clicks on the
 * title-bar login view, the zone row, the send-code button, the voice-code link and the next
 * button all arrive at onClick, which sends them into validation and then getCode or verifyCode.
 * Both requests report back by posting message codes to the main-thread handler, which alone
 * updates the UI. The handler, a background Timer and the fields registeredTimer and
 * registeredRestTime together run the 60-second resend countdown. A successful registration fills
 * the shared Session and opens LoginInformationActivity.
 */
package com.galrilio.cup.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.LogUtil;
import com.loopj.android.http.RequestParams;
import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.entity.User;
import com.galrilio.cup.http.AsyncHttpHelp;
import com.galrilio.cup.http.ConstantConfig;
import com.galrilio.cup.http.Response;
import com.galrilio.cup.interfaces.HttpResponseCallback;
import com.galrilio.cup.server.IM;
import com.galrilio.cup.tittle.TitleView;
import com.galrilio.cup.utils.ChooseDialogListener;
import com.galrilio.cup.utils.Utils;
import com.galrilio.cup.utils.VoiceCodeDialog;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;
    private TextView textView, annotation, nextBtn;
    private boolean isHidden = true;
    private EditText code_text, phone_text, pwd_text;
    private ProgressDialog releaseDialog;
    private Timer registeredTimer;
    /**
     * Message code for one countdown tick; its value 0 must stay distinct from the four
     * request-result codes below, because they all share the handler's switch.
     */
    private static final int REST_TIME = 0;
    /**
     * Seconds left before another code can be requested. The timer thread decrements it and the
     * handler resets it to 60 whenever the countdown ends or a request fails.
     */
    private int registeredRestTime = 60;
    private TextView send_code_btn;
    private VoiceCodeDialog voiceCodeDialog;
    /**
     * Filled in onCreate from the same array that the zone dialog lists, so a dialog index picks
     * the matching label here.
     */
    public String[] countryString;
    /**
     * Zone sent with the code request. It also selects the phone pattern the validators apply:
     * "86" needs exactly 11 digits starting with 1, and "852" needs 8 or 9 digits.
     */
    public String countryCode = "86";
    private RelativeLayout rl_reg_country2;
    private TextView tv_reg_country;

    private Button btnDelPhone;
    private Button btnDelPwd;

    public static final String TAG = "RegisterActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_layout);
        // Sets up the title bar, including the login view whose id onClick switches on.
        init();

        nextBtn = (TextView) findViewById(R.id.nextBtn);
        send_code_btn = (TextView) findViewById(R.id.send_code_btn);
        send_code_btn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        pwd_text = (EditText) findViewById(R.id.passwordEdit);
        phone_text = (EditText) findViewById(R.id.phoneEdit);
        code_text = (EditText) findViewById(R.id.codeEdit);
        tv_reg_country = (TextView) findViewById(R.id.tv_reg_country);
        rl_reg_country2 = (RelativeLayout) findViewById(R.id.rl_reg_country2);
        rl_reg_country2.setOnClickListener(this);
        countryString = getResources().getStringArray(R.array.phone_number_area_array);

        annotation = (TextView) findViewById(R.id.text_annotation);
        annotation.setOnClickListener(this);
        // Must run after the edit fields are looked up, because it attaches listeners to
        // phone_text and pwd_text.
        initDelButton();
    }

    /**
     * Each clear button follows two rules. On a focus change it is shown only when the field is
     * focused and non-empty. On every text change it is shown whenever the field is non-empty,
     * whether focused or not. Typing one character into an unfocused-looking field therefore still
     * reveals its button.
     */
    private void initDelButton() {
        btnDelPhone = (Button) findViewById(R.id.btn_del_phone);
        btnDelPwd = (Button) findViewById(R.id.btn_del_pwd);

        btnDelPhone.setVisibility(View.INVISIBLE);
        btnDelPwd.setVisibility(View.INVISIBLE);

        btnDelPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone_text.setText("");
            }
        });

        btnDelPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd_text.setText("");
            }
        });

        phone_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(phone_text.getText()))
                    btnDelPhone.setVisibility(View.VISIBLE);
                else
                    btnDelPhone.setVisibility(View.INVISIBLE);
            }
        });

        pwd_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(pwd_text.getText())) {
                    btnDelPwd.setVisibility(View.VISIBLE);
                } else {
                    btnDelPwd.setVisibility(View.INVISIBLE);
                }
            }
        });

        phone_text.addTextChangedListener(new TextWatcher() {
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

        pwd_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    btnDelPwd.setVisibility(View.INVISIBLE);
                } else {
                    btnDelPwd.setVisibility(View.VISIBLE);
                }
            }
        });

        // Pressing the keyboard's done key in the password field hides the keyboard and runs the
        // same validation as the next button. It returns true only for that action, so any other
        // IME action keeps its default handling.
        pwd_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(pwd_text.getWindowToken(), 0);
                    next();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * The right-hand view is given the id btn_title_right_login so that this activity's onClick
     * can recognise it and open LoginActivity.
     */
    private void init() {
        titleView = getTitleView();
        titleView.setUp(true);
        titleView.setTitle(getResources().getString(R.string.register));
        titleView.setOnIconClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        textView = new TextView(this);
        textView.setId(R.id.btn_title_right_login);
        textView.setText(R.string.login);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(getResources().getColor(R.color.transparent));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        textView.setOnClickListener(this);
        titleView.setCustomView(textView);
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click this activity listens to by view id. Ids not listed fall through
        // with no effect.
        switch (v.getId()) {
            case R.id.btn_title_right_login:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_reg_country2:
                // The dialog lists the same resource array as countryString, so the index it
                // reports lines up with that array.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.chooseDialogStyle));
                builder.setItems(getResources().getStringArray(R.array.phone_number_area_array), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the first two entries change the zone. Any other index leaves both
                        // the label and countryCode as they were.
                        switch (which) {
                            case 0:
                                tv_reg_country.setText(countryString[0]);
                                countryCode = "86";
                                break;
                            case 1:
                                tv_reg_country.setText(countryString[1]);
                                countryCode = "852";
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
                break;
            case R.id.send_code_btn:
                checkPhone("1");
                break;
            case R.id.nextBtn:
                next();
                break;
            case R.id.text_annotation:
                // The voice-code link checks only emptiness and the zone pattern before showing
                // the dialog. Confirming in the dialog then calls checkPhone("2"), which repeats
                // these checks and adds Utils.isPhone.
                String phone = phone_text.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    toast(R.string.input_phonenumber);
                    return;
                }
                if ("86".equals(countryCode) && !phone.matches("1\\d{10}$")) {
                    toast(R.string.input_phone_number_not_valid);
                    return;
                }

                if ("852".equals(countryCode) && !phone.matches("\\d{8,9}$")) {
                    toast(R.string.input_phone_number_not_valid);
                    return;
                }

                //语音验证码提示
                if (voiceCodeDialog == null) {
                    // Built on first use and then reused, so the listener set here serves every
                    // later show.
                    voiceCodeDialog = new VoiceCodeDialog(this, R.style.MyDialog);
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
                break;
        }
    }

    /**
     * Runs the checks in order and toasts only the first that fails. For example, "12345" with
     * zone "86" fails the pattern and shows input_phone_number_not_valid, so the password is never
     * examined. Only when every check passes is verifyCode called.
     */
    private void next() {
        String phoneNumber = phone_text.getText().toString();
        String pwd = pwd_text.getText().toString();
        String code = code_text.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            toast(R.string.input_phonenumber);
        } else if ("86".equals(countryCode) && !phoneNumber.matches("1\\d{10}$")) {
            toast(R.string.input_phone_number_not_valid);
        } else if ("852".equals(countryCode) && !phoneNumber.matches("\\d{8,9}$")) {
            toast(R.string.input_phone_number_not_valid);
        } else if (!Utils.isPhone(phoneNumber)) {
            toast(R.string.number_format_not_valid);
        } else if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            toast(R.string.input_password);
        } else if (TextUtils.isEmpty(code)) {
            toast(R.string.input_code);
        } else {
            verifyCode();
        }
    }

    /**
     * The same phone checks as next(), without the password and code. The type is passed through
     * unchanged to getCode: "1" from the send button and "2" from the voice dialog.
     */
    public void checkPhone(String type) {
        String phone = phone_text.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            toast(R.string.input_phonenumber);
        } else if ("86".equals(countryCode) && !phone.matches("1\\d{10}$")) {
            toast(R.string.input_phone_number_not_valid);
        } else if ("852".equals(countryCode) && !phone.matches("\\d{8,9}$")) {
            toast(R.string.input_phone_number_not_valid);
        } else if (!Utils.isPhone(phone)) {
            toast(R.string.number_format_not_valid);
        } else {
            setResendTime(type);
        }
    }

    /**
     * Disables both request triggers before the network call, so no second request starts while
     * one is in flight. The handler re-enables them on error or when the countdown reaches 0.
     */
    public void setResendTime(String type) {
        send_code_btn.setEnabled(false);
        annotation.setEnabled(false);
        // Cleared so that a send failure reaching GET_CODE_ERROR skips the timer-cancel branch; a
        // new Timer is created only after GET_CODE_SUCCESS.
        registeredTimer = null;
        getCode(type);
    }

    /**
     * 获取验证码方法
     *
     * @param verifyType 1	文字验证码	2 获取语音验证码
     */
    public void getCode(String verifyType) {
        // Builds the signed request for the "galrilio.user.code.send" method. The outcome is not
        // handled here but posted to the handler as GET_CODE_SUCCESS, or as GET_CODE_ERROR
        // carrying the server's error message.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone_text.getText().toString());
        params.put("type", verifyType);
        params.put("businessType", "1"); // 注册功能传 1
        params.put("zone", countryCode);
        params.put("mac", GlobalContext.getInstance().getMac());
        RequestParams requestParams;
        // If building the parameters throws, the request is still posted, with an empty parameter
        // set.
        try {
            requestParams = AsyncHttpHelp.buildRequestParams(params, "galrilio.user.code.send", null);
        } catch (UnsupportedEncodingException e) {
            requestParams = new RequestParams();
        } catch (FileNotFoundException e) {
            requestParams = new RequestParams();
        }
        AsyncHttpHelp.post(false, ConstantConfig.getJavaHttpsServer(),
                requestParams, new HttpResponseCallback() {
                    @Override
                    public void OnResponseCallback(Response response) {

                        LogUtil.log.d(TAG, "response = " + response);
                        if (Response.isSuccessful(response)) {
                            Message msg = new Message();
                            msg.what = GET_CODE_SUCCESS;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = GET_CODE_ERROR;
                            msg.obj = response.getErrorMessage();
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Result codes the network callbacks post to the handler. Each must differ from REST_TIME and
     * from each other.
     */
    private static final int GET_CODE_ERROR = 300;
    private static final int GET_CODE_SUCCESS = 301;
    private static final int REGISTER_OK = 200;
    private static final int MSG_ERROR_INFO = 400;

    /**
     * Created with the default constructor while the activity is built on the main thread, so it
     * is bound to the main looper. This is why the Timer thread and the network callbacks send
     * messages here instead of touching views themselves.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REST_TIME:
                    // The button shows the remaining seconds from arg1. With a fresh countdown,
                    // the first tick carries 59 and the text reads "(59)" followed by the
                    // again_send string. The buttons stay disabled until a tick arrives carrying
                    // 0.
                    send_code_btn.setText("(" + String.valueOf(msg.arg1) + ")"
                            + GlobalContext.getInstance().getString(R.string.again_send));
                    send_code_btn.setEnabled(false);
                    annotation.setEnabled(false);
                    // After 60 one-second ticks arg1 reaches 0. The timer is stopped, the counter
                    // is reset to 60 for the next request, and both triggers are enabled again.
                    if (msg.arg1 == 0) {
                        registeredTimer.cancel();
                        registeredRestTime = 60;
                        send_code_btn.setText(R.string.again_send);
                        send_code_btn.setEnabled(true);
                        annotation.setEnabled(true);
                    }
                    break;
                case GET_CODE_ERROR:
                    if (msg.obj != null) {
                        toast(String.valueOf(msg.obj));
                    }
                    // If a countdown timer exists it is stopped, and any ticks already queued are
                    // removed so that a late one cannot disable the buttons again after they are
                    // re-enabled below.
                    if (registeredTimer != null) {
                        registeredTimer.cancel();
                        removeMessages(REST_TIME);
                        registeredRestTime = 60;
                        send_code_btn.setText(R.string.again_send);
                    }
                    send_code_btn.setEnabled(true);
                    annotation.setEnabled(true);
                    break;
                case GET_CODE_SUCCESS:
                    // The countdown starts only once the server has accepted the code request, so
                    // a failed send never locks the button for 60 seconds.
                    registeredTimer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = REST_TIME;
                            // The counter never drops below 0, even if a tick fires after it
                            // reaches 0 and before the handler cancels the timer.
                            if (registeredRestTime != 0) {
                                registeredRestTime--;
                            }
                            msg.arg1 = registeredRestTime;
                            handler.sendMessage(msg);
                        }
                    };
                    // With a delay of 0 the first tick fires at once, then one fires every 1000 ms
                    // on the Timer's own thread.
                    registeredTimer.schedule(timerTask, 0, 1000);
                    break;
                // Closes the progress dialog opened by verifyCode, stops any running countdown,
                // and replaces this screen with LoginInformationActivity.
                case REGISTER_OK:
                    if (releaseDialog != null) {
                        releaseDialog.dismiss();
                    }
                    toast(R.string.register_ok);
                    if (registeredTimer != null) {
                        registeredTimer.cancel();
                    }
                    Intent intent = new Intent();
                    intent.setClass(RegisterActivity.this, LoginInformationActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                // Registration failed or its response could not be parsed. The dialog is closed
                // and the countdown is torn down the same way as in GET_CODE_ERROR, so the user
                // can request a new code at once.
                case MSG_ERROR_INFO:
                    if (msg.obj != null) {
                        toast(String.valueOf(msg.obj));
                    }
                    if (releaseDialog != null) {
                        releaseDialog.dismiss();
                    }
                    if (registeredTimer != null) {
                        registeredTimer.cancel();
                        removeMessages(REST_TIME);
                        registeredRestTime = 60;
                        send_code_btn.setText(R.string.again_send);
                    }
                    send_code_btn.setEnabled(true);
                    annotation.setEnabled(true);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Shows a blocking progress dialog and posts phone, password and code for the
     * "galrilio.user.register" method. The dialog is closed only by the handler, in REGISTER_OK or
     * MSG_ERROR_INFO. Every path through the callback posts one of those two codes.
     */
    public void verifyCode() {
        releaseDialog = ProgressDialog.show(this, null, getResources().getString(R.string.registering));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone_text.getText().toString());
        params.put("password", pwd_text.getText().toString());
        params.put("code", code_text.getText().toString());
        RequestParams requestParams = new RequestParams();
        try {
            // Unlike getCode, this passes a fresh RequestParams instance to the builder rather
            // than null.
            requestParams = AsyncHttpHelp.buildRequestParams(params,
                    "galrilio.user.register", requestParams);
        } catch (UnsupportedEncodingException e) {
            requestParams = new RequestParams();
        } catch (FileNotFoundException e) {
            requestParams = new RequestParams();
        }
        AsyncHttpHelp.post(true, ConstantConfig.getJavaHttpsServer(),
                requestParams, new HttpResponseCallback() {

                    @Override
                    public void OnResponseCallback(Response response) {
                        // the response carries the session token, so its content is not logged
                        Log.d("RegisterActivity007", "response received");
                        try {
                            if (Response.isSuccessful(response)) {
                                // getJSONObject throws if "userInfoModel" is absent. That lands in
                                // the catch below, which reports a network error even though the
                                // server reported success.
                                JSONObject json = new JSONObject(response.getResponseString());
                                JSONObject userJson = json.getJSONObject("userInfoModel");
                                // The phone and password typed on this screen are stored in the
                                // shared Session before the user object is read from the response.
                                Session session = Session.getInstance(GlobalContext.getInstance());
                                // 保存用户的账号密码
                                session.setPassWrod(pwd_text.getText().toString());
                                session.setUserName(phone_text.getText().toString());
                                // Missing user fields fall back to optString's empty-string
                                // default, and gender is given "" explicitly.
                                if (userJson != null) {
                                    User user = new User();
                                    user.setBirthDay(userJson.optString("birthDay"));
                                    user.setPhone(userJson.optString("phone"));
                                    user.setNickName(userJson.optString("nickName"));
                                    user.setGender(userJson.optString("gender", ""));
                                    user.setId(userJson.optString("id"));
                                    user.setLogo(userJson.optString("logo"));
                                    user.setWeight(userJson.optString("weight"));
                                    user.setDeviceId(userJson.optString("deviceId"));
                                    user.setDeviceName(userJson.optString("deviceName"));
                                    // The token, login flag, registration time and stored login
                                    // state are set before setUser and before the listeners are
                                    // notified, so anything reacting to the login already sees a
                                    // complete session.
                                    session.setToKen(json.optString("token"));
                                    session.setLogin(true);
                                    session.setRegisterTime(userJson.optString("createTime"));
                                    session.updateLoginSharePre(true);
                                    session.setUser(user);
                                    session.startLoginToLogOutListeners(true);
                                }
                                Message msg = new Message();
                                msg.what = REGISTER_OK;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = MSG_ERROR_INFO;
                                msg.obj = response.getErrorMessage();
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            // Any exception from parsing or from filling the session ends here. It
                            // is turned into the network_is_error message, so the UI still leaves
                            // its in-progress state.
                            Message msg = new Message();
                            msg.what = MSG_ERROR_INFO;
                            msg.obj = GlobalContext.getInstance().getResources().getString(R.string.network_is_error);
                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                        }

                    }
                });
    }

    /**
     * Back from the title bar: when IM.isRelogin is set, GlobalContext's exit is called instead of
     * only finishing this screen.
     */
    private void goBack() {
        if (IM.isRelogin) {
            GlobalContext.getInstance().exit();
        } else {
            finish();
        }
    }
}
