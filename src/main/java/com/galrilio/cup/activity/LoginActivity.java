/*
 * Phone-and-password login screen that also looks for a previously bound Bluetooth device while
 * the user signs in. onCreate loads saved session data, starts push-ID registration when none is
 * stored, wires the views and creates a ConnectBluetoothAuto scanner. onStart runs one scan if a
 * device ID is saved. gotoLogin validates input, and login sends it through HttpUtils. One Handler
 * receives both the HTTP results (444, 888) and the scan results, so the blueToothContected flag
 * set by the scan is read when login succeeds. The flag only counts as found if the scan reports
 * before the login response arrives.
 */
package com.galrilio.cup.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.LogUtil;
import com.avos.avoscloud.SaveCallback;
import com.galrilio.cup.AppConstants;
import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.entity.User;
import com.galrilio.cup.http.HttpUtils;
import com.galrilio.cup.service.ConnectBluetoothAuto;
import com.galrilio.cup.tittle.TitleView;
import com.galrilio.cup.utils.Utils;

/**
 * 账号登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

   
	private TitleView titleView;
    private EditText pwdEdit;
    private EditText phoneEdit;
    private TextView forgetBtn;
    private TextView loginBtn;
    private boolean isHidden = true;
    private TextView textView;
    private Button btnDelPhone;
    private Button btnDelPwd;

    /**
     * Whole-string match because String.matches anchors both ends: a "1" followed by exactly ten
     * digits, so "13812345678" passes and "1381234567" (ten digits) fails.
     */
    public static final String CHINA_MOBILE_PHONE_NUMBER = "1\\d{10}$"; // 中国手机号码
    /**
     * Eight or nine digits and nothing else, so "91234567" passes and "9123456" fails.
     */
    public static final String HONGKONG_MOBILE_PHONE_NUMBER = "\\d{8,9}$";
    /**
     * Filled from a string-array resource in onCreate.
     */
    public String[] countryString;
    /**
     * Chooses which regional pattern gotoLogin applies. Only "+86" and "+852" have their own
     * check, and any other code skips straight to Utils.isPhone.
     */
    public String countryCode = "+86";

    
    /**
     * Spinner shown during the startup device scan; the scan-result cases in handler dismiss it
     * and set it to null.
     */
    private Dialog loadingDialog;
    /**
     * Set true by SCAN_SUCCESS with a device and false by SCAN_NODEVICE; the 888 case reads it to
     * choose which toast to show.
     */
    private boolean blueToothContected = false;
    private ConnectBluetoothAuto scanDevice;
    private Session session;

    /**
     * Counts scans started by onStart, so the scan runs only on the first onStart of this activity
     * instance.
     */
    private int scantimes = 0 ;
    /**
     * Progress dialog for the HTTP login; the 444 and 888 cases in handler dismiss it.
     */
    private ProgressDialog releaseDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_login_layout2);
        countryString = getResources().getStringArray(R.array.phone_number_area_array);
        // Uses the application-wide context, so this session instance is the one read later in
        // onStart and handler.
        session = Session.getInstance(GlobalContext.getInstance());
        // Starts before the views are built; the push ID is stored asynchronously and may still be
        // empty when the user taps login.
        regesterPushId();
    	init();
    	
    	// Created after init and before onStart runs, so onStart can use it. Passing handler makes
    	// scan results arrive as DeviceScanActivity.SCAN_SUCCESS or SCAN_NODEVICE messages.
    	scanDevice = new ConnectBluetoothAuto();
    	scanDevice.init(this, handler);
    }
    
    /**
     * 注册推送ID
     */
    private void regesterPushId(){
        // Registers only while the static PUSHID is empty, so later activity creations in the same
        // process skip the network save.
        if (TextUtils.isEmpty(AppConstants.PUSHID)){
            AVInstallation.getCurrentInstallation().saveInBackground(
                    new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                Log.i("PushIDRegesterBroadcastReceiver", "AVInstallation  done");
                                String installation = AVInstallation.getCurrentInstallation().getInstallationId();
                                if (TextUtils.isEmpty(installation)) {
                                    Log.i(TAG, "AVInstallation installation is null");
                                } else {
                                    Log.i(TAG, "AVInstallation installation = " + installation);
                                    // Static field shared app-wide; login passes it as the
                                    // installation ID.
                                    AppConstants.PUSHID = installation ; // 赋值给静态变量
                                }

                            } else {
                                Log.i(TAG, "regesterPushId e = " + e.toString());
                            }
                        }
                    }
            );
        }
    }

    private void init(){
        titleView = getTitleView();
        titleView.setUp(true);
        titleView.setTitle(getResources().getString(R.string.login));
        // The title-bar back icon and the back key both go through goBack.
        titleView.setOnIconClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    	forgetBtn = (TextView) findViewById(R.id.forgetBtn);
    	loginBtn = (TextView) findViewById(R.id.loginBtn);
    	pwdEdit = (EditText) findViewById(R.id.passwordEdit);
        phoneEdit = (EditText) findViewById(R.id.phoneEdit);

        loginBtn.setOnClickListener(this);
        forgetBtn.setOnClickListener(this);

        // Title-bar "register" button built in code. Its id btn_register_ok is what onClick
        // switches on to open RegisterActivity.
        textView = new TextView(this);
        textView.setId(R.id.btn_register_ok);
        textView.setText(R.string.register);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(getResources().getColor(R.color.transparent));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        textView.setOnClickListener(this);
        titleView.setCustomView(textView);

        final Session session = Session.getInstance(this);
        // Prefills both fields from the saved preferences and puts the caret at the end of each.
        String userName = session.getSp().getString("sessionUserName", "");
        String savedPas = session.getSp().getString("sessionPassword", "");
        session.getSp().getBoolean("sessionIsLogin", false);
        phoneEdit.setText(userName);
        phoneEdit.setSelection(phoneEdit.getText().length());
        pwdEdit.setText(savedPas);
        pwdEdit.setSelection(pwdEdit.getText().length());
        // Listen to login/logout actions
    	Session.getInstance(this).addLoginToLogOutListener(loginListener);
        initEditWatcher();
    }
    private void initEditWatcher(){
        btnDelPhone = (Button) findViewById(R.id.btn_del_phone);
        btnDelPwd = (Button) findViewById(R.id.btn_del_pwd);
        // Starts hidden even when fields were prefilled; focus or a text change reveals each
        // button.
        btnDelPhone.setVisibility(View.INVISIBLE);
        btnDelPwd.setVisibility(View.INVISIBLE);
        btnDelPwd.setOnClickListener(this);
        btnDelPhone.setOnClickListener(this);

        // A clear button is visible only while its field has focus and is non-empty, e.g. focusing
        // an empty phone field keeps it hidden.
        View.OnFocusChangeListener focuschangelistener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()){
                    case R.id.phoneEdit:
                        if (hasFocus && !TextUtils.isEmpty(phoneEdit.getText())){
                            btnDelPhone.setVisibility(View.VISIBLE);
                        }else {
                            btnDelPhone.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case R.id.passwordEdit:
                        if (hasFocus && !TextUtils.isEmpty(pwdEdit.getText())){
                            btnDelPwd.setVisibility(View.VISIBLE);
                        }else{
                            btnDelPwd.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
            }
        };
        phoneEdit.setOnFocusChangeListener(focuschangelistener);
        pwdEdit.setOnFocusChangeListener(focuschangelistener);

        // When the password becomes empty, the saved "sessionPassword" is blanked with a
        // synchronous commit, so a cleared password is not prefilled next time.
        pwdEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (pwdEdit != null){
                    String pwd = pwdEdit.getText().toString();
                    if (TextUtils.isEmpty(pwd)){
                        SharedPreferences.Editor editor = Session.getInstance(null).getSp().edit();
                        editor.putString("sessionPassword", "");
                        editor.commit();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Toggles on content alone, without checking focus, unlike the focus listener.
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    btnDelPwd.setVisibility(View.INVISIBLE);
                }else{
                    btnDelPwd.setVisibility(View.VISIBLE);
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    btnDelPhone.setVisibility(View.INVISIBLE);
                }else{
                    btnDelPhone.setVisibility(View.VISIBLE);
                }
            }
        });

        // The keyboard's Done key hides the keyboard and runs the same validation as the login
        // button. Returning true consumes the action; other actions fall through with false.
        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) { //判断是否是“完成”键
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
                    gotoLogin();
                    return true;
                }
                return false;
            }
        });
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Unregistering stops the session from calling back into a destroyed activity.
    	Session.getInstance(null).removeLoginToLogOutListener(loginListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Scans only if a device was bound before. Example: the first onStart raises scantimes
        // from 0 to 1 and scans; returning from ForgetPwdActivity calls onStart again with 1, so
        // no rescan.
        if (!TextUtils.isEmpty(session.getSp().getString("sessionDeviceId","")) && scantimes ==0){
            scantimes ++ ;
            loadingDialog = createLoadingDialog(LoginActivity.this, "设备扫描中...");
            loadingDialog.show();//进度条启动
            scanDevice.onStartDeviceScan();
        }
    }
    public void gotoLogin() {
		String phone = phoneEdit.getText().toString();
    	String pwd = pwdEdit.getText().toString();
    	// Checks run in order and the first failure shows its toast and stops. Example: code "+86"
    	// with "12345678" fails the China pattern and shows the not-valid message, and the
    	// password is never checked.
    	if (TextUtils.isEmpty(phone)) {
    		toast(R.string.please_mobile_phone_number);
    	} else if ("+86".equals(countryCode) && ! phone.matches(CHINA_MOBILE_PHONE_NUMBER)) {
            toast(R.string.input_phone_number_not_valid);
        } else if("+852".equals(countryCode) && !phone.matches(HONGKONG_MOBILE_PHONE_NUMBER)){
			toast(R.string.input_phone_number_not_valid);
		} else if (!Utils.isPhone(phone)) {
    		toast(R.string.number_format_not_valid);
    	} else if (TextUtils.isEmpty(pwd)){
    		toast(R.string.please_input_password);
    	} else {
    		login(phone, pwd, AppConstants.PUSHID);
    	}
	}
    
    /**
     * 登录接口
     * @param phone 手机号
     * @param pwd 密码
     * @param InstallationId 推送ID
     */
    private void login(String phone,String pwd,String InstallationId){
    	// Creates a new progress dialog only if none is showing, so repeated taps do not stack
    	// dialogs, but each tap still sends a request.
    	if (releaseDialog == null || !releaseDialog.isShowing()) {
			releaseDialog = ProgressDialog.show(this,
					null,
					getResources().getString(R.string.Logining));
		}
    	// The result comes back on handler as what 444 (failure, with optional message text) or
    	// 888 (success).
    	HttpUtils.login(phone, pwd, InstallationId, handler);

    }

    /**
     * Built during field initialisation with no looper argument, so it uses the looper of the
     * thread that creates the activity. Both the HTTP callback and the scanner post here.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 444:
                    if (releaseDialog != null) {
                        releaseDialog.dismiss();
                    }
                    // The failure message in msg.obj is shown as text only when present; otherwise
                    // the dialog just closes.
                    if(msg.obj != null){
                        toast(String.valueOf(msg.obj));
                    }
                    break;
                // Success routing, each branch finishing this screen. With a saved device ID:
                // MainActivity if "sessionBirth" is saved, else LoginInformationActivity, plus a
                // "device not found" toast when the scan failed. Without a device ID:
                // LoginInformationActivity if birth is empty, else DeviceScanActivity with
                // fromActivity 3.
                case 888:
                    if (releaseDialog != null) {
                        releaseDialog.dismiss();
                    }
                    LogUtil.log.d("LoginActivity", "登陆成功");
                    toast(R.string.login_successful);
                    if (!TextUtils.isEmpty(session.getSp().getString("sessionDeviceId",""))){
                        // False also when the scan has not reported yet, so a slow scan leads to
                        // the "not found" toast even if the device appears later.
                        if (blueToothContected){
                            
                            if (!TextUtils.isEmpty(session.getSp().getString("sessionBirth",""))){
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }else{
                                Intent intent = new Intent(LoginActivity.this, LoginInformationActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }else{
                            Toast.makeText(LoginActivity.this,"未找到您绑定的设备！" ,Toast.LENGTH_SHORT).show();
                            if (!TextUtils.isEmpty(session.getSp().getString("sessionBirth",""))){
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }else{
                                Intent intent = new Intent(LoginActivity.this, LoginInformationActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }else{
                        if (TextUtils.isEmpty(session.getSp().getString("sessionBirth",""))){
                            Toast.makeText(LoginActivity.this,"您还未绑定任何设备！" ,Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(LoginActivity.this, LoginInformationActivity.class);
                            startActivity(intent);
                            finish();
                        }else {
                            Toast.makeText(LoginActivity.this,"您还未绑定任何设备!" ,Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(LoginActivity.this, DeviceScanActivity.class);
                            intent.putExtra("fromActivity", 3);
                            startActivity(intent);
                            finish();
                        }
                    }
                    break;
                // Stores the found device in GlobalContext and stops scanning. With a null obj it
                // only closes the spinner and leaves the flag unchanged.
                case DeviceScanActivity.SCAN_SUCCESS:
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg.obj != null){
                        GlobalContext.getInstance().bluetoothDevice = (BluetoothDevice)msg.obj;
                        blueToothContected = true;
                        scanDevice.onStopDeviceScan();
                    }
                    break;
                // Closes the spinner and records the device as not found for the 888 case.
                case DeviceScanActivity.SCAN_NODEVICE:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    blueToothContected = false;
                    break;
                default :
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.loginBtn: // 登录操作
                gotoLogin();
                break;
            case R.id.forgetBtn:
                // 忘记密码操作
                Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_register_ok:
                // 注册页面操作
                Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(registerIntent);
                break;
            // Clearing text fires the watchers, which hide the button again; for the password this
            // also blanks the saved password.
            case R.id.btn_del_phone:
                phoneEdit.setText("");
                break;
            case R.id.btn_del_pwd:
                pwdEdit.setText("");
                break;
        }

    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Closes only this activity; no session state is changed.
     */
    private void goBack() {
        finish();
    }

    /**
     * Finishes this screen when the session reports a login. Logout, user-fetch and update events
     * are ignored.
     */
    private Session.OnLoginToLogOutListener loginListener = new Session.OnLoginToLogOutListener() {

        @Override
        public void OnLogin() {
            LoginActivity.this.finish();
        }

        @Override
        public void OnLogout() {
        }

        @Override
        public void OnGetUser(User user) {

        }

        @Override
        public void OnUpDate() {

        }
    };


    /**
     * Builds a spinner dialog from loading_dialog. It starts the image animation, sets msg as the
     * tip text and uses the loading_dialog style.
     */
    public Dialog createLoadingDialog(Context context,String msg){
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.load_animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        // Back cannot dismiss it, so during the startup scan only the scan-result messages close
        // it.
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the scanner, so any request it started through this
        // activity gets its answer.
        scanDevice.onRequestResult(requestCode, resultCode, data);

    }
}
