/*
 * Settings screen that shows the signed-in user's profile, a daily water plan, device binding,
 * reminder mode and test-mode state, and sends taps to the screens that change them.
 * updateUserInfo reads the Session user and the shared GlobalContext fields contected, remindState
 * and test_flag, then rewrites every label. It runs from init and again in each onResume, so edits
 * made on a launched screen show up on return. Test-mode taps write a command to the connected
 * Bluetooth device. Logout goes through a confirmation dialog, HttpUtils and the mHandler
 * callback.
 */
package com.galrilio.cup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.entity.User;
import com.galrilio.cup.http.HttpUtils;
import com.galrilio.cup.interfaces.DialogOnClickListener;
import com.galrilio.cup.tittle.TitleView;
import com.galrilio.cup.utils.BluetoothCommand;
import com.galrilio.cup.utils.ImageLoaderHelper;
import com.galrilio.cup.view.CircleImageView;
import com.galrilio.cup.view.ExitCompileDialog;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements
        View.OnClickListener {
    private TitleView titleView;
    /**
     * Text button placed in the title bar as its custom view; onClick handles it through the id
     * given to it in init.
     */
    private TextView tvNext;
    private CircleImageView civHead;
    private TextView tvName, tvWeight, tvPlanInfo, tvDeviceInfo, tvRemindInfo,
            tvTestMode;
    private View lyPlan, lyRemind, lyDevice, lyTest;
    private Button btnExit;
    private ImageLoader imageloader;// 加载图片
    private ExitCompileDialog exitDialog;// 退出登录提示窗口

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        imageloader = ImageLoaderHelper.getImageLoader();// 加载图片
        init();
    }

    /**
     * Sets up the title bar, binds views and registers this activity as the click listener for the
     * five tappable views, then fills the labels once; onResume fills them again afterwards.
     */
    private void init() {
        titleView = getTitleView();
        titleView.setUp(true);
        ((TextView) titleView.getTitle()).setTextColor(getResources().getColor(
                R.color.color_all_9));
        titleView.setTitle(getResources().getString(R.string.settings));
        titleView.setBackgroundResource(R.color.white);
        titleView.setLeftIcon(R.drawable.icon_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // 标题右边“修改”按钮
        tvNext = new TextView(this);
        // The view is created in code, so it needs this id for onClick to match it; without it a
        // tap would fall to the default branch.
        tvNext.setId(R.id.btn_title_right);
        tvNext.setText(R.string.setting_fix);
        tvNext.setTextColor(getResources().getColor(R.color.color_all_9));
        tvNext.setBackgroundColor(getResources().getColor(R.color.transparent));
        tvNext.setGravity(Gravity.CENTER);
        tvNext.setTextSize(18);
        tvNext.setOnClickListener(this);
        titleView.setCustomView(tvNext);

        civHead = (CircleImageView) findViewById(R.id.set_user_icon);
        tvName = (TextView) findViewById(R.id.set_user_name);
        // Bound to the set_user_height view, but it shows the weight line.
        tvWeight = (TextView) findViewById(R.id.set_user_height);
        lyPlan = findViewById(R.id.ly_plan);
        lyDevice = findViewById(R.id.ly_device);
        lyRemind = findViewById(R.id.ly_remind);
        lyTest = findViewById(R.id.ly_test_mode);
        btnExit = (Button) findViewById(R.id.btn_exit);
        tvPlanInfo = (TextView) findViewById(R.id.tv_plan_info);
        tvDeviceInfo = (TextView) findViewById(R.id.tv_manage_info);
        tvRemindInfo = (TextView) findViewById(R.id.tv_notice_info);
        tvTestMode = (TextView) findViewById(R.id.tv_start_stop);

        lyPlan.setOnClickListener(this);
        lyDevice.setOnClickListener(this);
        lyRemind.setOnClickListener(this);
        lyTest.setOnClickListener(this);
        btnExit.setOnClickListener(this);

        updateUserInfo();
    }

    // 更新用户信息
    private void updateUserInfo() {
        // The Session instance comes from the application context, so the data read here reflects
        // whatever the other screens stored.
        Session session = Session.getInstance(GlobalContext.getInstance());

        User user = session.getUser();
        String logo = session.getUserIcon();

        // With no icon URL nothing is loaded and the image view keeps what the layout gives it.
        if (!TextUtils.isEmpty(logo)) {
            imageloader.displayImage(logo, civHead,
                    ImageLoaderHelper.getDefaultDisplayImageOptions());
        }
        tvName.setText(session.getUserName());
        tvWeight.setText(getString(R.string.information_weight) + ":"
                + user.getWeight() + "KG");

        // The plan is 40 ml per kilogram, capped at 3000: a weight of "60" gives 2400 ml, and "80"
        // gives 3200, which is cut to 3000. The weight string has to parse as a whole number here.
        int water = Integer.parseInt(user.getWeight()) * 40;
        if (water > 3000) {
            water = 3000;
        }
        tvPlanInfo.setText("计划饮水量：" + water + "ml");
        // A non-empty device id is what counts as bound, and the connection flag only matters once
        // bound; an empty id shows the unbound text whether or not contected is true.
        if (!TextUtils.isEmpty(Session.getInstance(GlobalContext.getInstance())
                .getUser().getDeviceId())
                && GlobalContext.getInstance().contected) {
            tvDeviceInfo.setText("已绑定设备（已连接）");
        } else if (!TextUtils.isEmpty(Session.getInstance(
                GlobalContext.getInstance()).getUser().getDeviceId())
                && !GlobalContext.getInstance().contected) {
            tvDeviceInfo.setText("已绑定设备（未连接）");
        } else if (TextUtils.isEmpty(Session.getInstance(GlobalContext
                .getInstance()).getUser().getDeviceId())) {
            tvDeviceInfo.setText("未绑定设备");
        }

        // 设置提醒状态更新
        switch (GlobalContext.getInstance().remindState) {
            case 0:
                tvRemindInfo.setText("未设置");
                break;
            case 1:
                tvRemindInfo.setText("智能提示");
                break;
            case 2:
                tvRemindInfo.setText("自定义提示");
                break;
            default:
                break;
        }

        // 测试模式更新
        if (!GlobalContext.getInstance().test_flag)
            tvTestMode.setText("开启测试");
        else
            tvTestMode.setText("停止测试");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the labels after returning from the profile, device or reminder screens; on
        // first launch this repeats the work init already did.
        updateUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_right:// 修改
                Intent intent = new Intent(this, UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.ly_device:// 设备管理
                Intent deviceIntent = new Intent(this, DeviceScanActivity.class);
                deviceIntent.putExtra("fromActivity", 2);
                startActivity(deviceIntent);
                break;

            case R.id.ly_remind:// 智能提醒
                Intent remindIntent = new Intent();
                remindIntent.setClass(this, RemindActivity.class);
                startActivity(remindIntent);
                break;

            case R.id.ly_test_mode:// 开启/结束测试模式
                // With no connection only a toast appears. With a connection but a null device or
                // UnBind set, the tap does nothing.
                if (GlobalContext.getInstance().contected) {
                    if (!GlobalContext.getInstance().test_flag) {// 开启测试
                        if (GlobalContext.getInstance().cubicBLEDevice != null
                                && !GlobalContext.getInstance().UnBind) {
                            // Sends the start command through writeValue with the two fixed
                            // identifiers, then closes the screen; test_flag is not changed in
                            // this file, so the label only changes once other code sets it.
                            GlobalContext.getInstance().cubicBLEDevice
                                    .writeValue("ffe5", "ffe9",
                                            BluetoothCommand
                                                    .Command_start_test());
                            goBack();
                        }

                    } else {// 停止测试
                        // Mirrors the start branch with the stop command and the same device and
                        // UnBind checks.
                        if (GlobalContext.getInstance().cubicBLEDevice != null
                                && !GlobalContext.getInstance().UnBind) {
                            GlobalContext.getInstance().cubicBLEDevice
                                    .writeValue("ffe5", "ffe9",
                                            BluetoothCommand
                                                    .Command_stop_test());
                            goBack();
                        }
                    }
                } else {
                    toast("设备未连接！");
                }
                break;

            case R.id.btn_exit:
                exit();
                break;
            default:
                break;
        }
    }

    // 退出
    private void exit() {
        // The dialog is built on first use and reused afterwards, so its listener is attached only
        // once.
        if (exitDialog == null) {
            exitDialog = new ExitCompileDialog(this, R.style.ShowDialog);
            exitDialog.setPrompt("是否退出APP");
            exitDialog.setDialogOnClickListener(new DialogOnClickListener() {

                @Override
                public void onPositiveClick() {
                    // The logout result arrives later as a message on mHandler; the dialog is
                    // closed at once without waiting for it.
                    HttpUtils.logout(mHandler);
                    exitDialog.dismiss();
                }

                @Override
                public void onNegativeClick() {
                    exitDialog.dismiss();
                }

                @Override
                public void onDismissListener() {

                }
            });

        }
        exitDialog.show();
    }

    /**
     * Receives logout results. It is created as a field while the activity is constructed, so it
     * is bound to the main thread's looper and handleMessage runs on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 退出提示
                case 338:
                    // Code 338 hands the shutdown to GlobalContext.exit.
                    GlobalContext.getInstance().exit();
                    break;
                case 339:
                    // Code 339 shows msg.obj as a toast, but only when an object is attached.
                    if (msg.obj != null) {
                        toast(String.valueOf(msg.obj));
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onBackPressed() {
        // The back key and the title arrow both go through goBack, which only finishes this
        // activity.
        goBack();
    }

    private void goBack() {
        finish();
    }
}
