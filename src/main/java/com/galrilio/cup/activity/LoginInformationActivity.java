/*
 * Collects a newly signed-in user's profile: nickname, sex, birth date, weight and an optional
 * avatar photo. Each field is chosen through a dialog that is created once and reused, and whose
 * callback stores the value in a field and shows it on screen. The title-bar "next" button checks
 * the required fields and passes them, with the scaled avatar bitmap, to HttpUtils.updateUserInfo.
 * The result comes back as message 821 or 822 on the handler. The camera, gallery and crop steps
 * all read and write one temp file, and both crop paths end in the REQ_PICK branch of
 * onActivityResult, which decodes, scales and keeps the image for upload.
 */
package com.galrilio.cup.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.http.HttpUtils;
import com.galrilio.cup.tittle.TitleView;
import com.galrilio.cup.utils.ChooseDialogListener;
import com.galrilio.cup.utils.Utils;
import com.galrilio.cup.view.CircleImageView;
import com.galrilio.cup.view.ModNameDialog;
import com.galrilio.cup.view.RegisterChooseBirthDialog;
import com.galrilio.cup.view.RegisterChooseHeadDialog;
import com.galrilio.cup.view.RegisterChooseSexDialog;
import com.galrilio.cup.view.RegisterChooseWeightDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

public class LoginInformationActivity extends BaseActivity implements OnClickListener {
    /**
     * REQ_PICK covers two results: a gallery pick that crops its own image, and the crop started
     * after a camera shot. Both therefore end in the same decode branch.
     */
    private static final int REQ_PICK = 100; // 相册选择/裁剪的请求码
    private static final int REQ_EXTRA_OUTPUT = 101; // 拍照的请求码
    /**
     * Width and height in pixels asked of the crop activity; with aspect 1:1 the avatar is a
     * 180x180 square.
     */
    private static final int CROP = 180;
    private TitleView titleView;
    private CircleImageView civHead;
    private TextView tvHead, tvNext;
    private RegisterChooseHeadDialog registerChooseDialog;
    /**
     * headBmp holds the decoded photo only until its scaled copy exists, and is then recycled.
     */
    private Bitmap headBmp;
    /**
     * The scaled avatar that is uploaded; it stays null if no photo was chosen, and updateInfo
     * then passes null.
     */
    private Bitmap fileBmp;
    /**
     * One path shared by the camera output, the crop input and output, and saveMyBitmap. It is
     * fixed once in init so every step of one activity instance uses the same file.
     */
    private File sdcardTempFile;
    private TextView tvName;
    private View lySex;
    private TextView tvSex;
    private View lyBirth;
    private TextView tvBirth;
    private View lyWeight;
    private TextView tvWeight;
    private RegisterChooseWeightDialog registerChooseWeightDialog;
    private RegisterChooseBirthDialog registerChooseBirthDialog;
    private RegisterChooseSexDialog registerChooseSexDialog;
    private ModNameDialog modNameDialog;
    private String userName;
    /**
     * Stays 0 until the sex dialog reports a value; updateInfo sends it even if never chosen.
     */
    private int userSex;
    private String userBirth;
    /**
     * 0 means "not chosen yet"; updateInfo refuses to upload while it is 0.
     */
    private int userWeight;
    /**
     * Non-null while an upload is in progress; the handler dismisses it and sets it back to null.
     */
    private ProgressDialog releaseDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_information);
        init();
    }

    private void init() {
        titleView = getTitleView();
        titleView.setUp(true);
        titleView.setTitle(getResources().getString(R.string.information_title));
        titleView.setOnIconClicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Given the id btn_title_right so that onClick can route this title view through the same
        // switch as the layout views.
        tvNext = new TextView(this);
        tvNext.setId(R.id.btn_title_right);
        tvNext.setText(R.string.nextStep);
        tvNext.setTextColor(Color.WHITE);
        tvNext.setBackgroundColor(getResources().getColor(R.color.transparent));
        tvNext.setGravity(Gravity.CENTER);
        tvNext.setTextSize(18);
        tvNext.setOnClickListener(this);
        titleView.setCustomView(tvNext);


        // Placed at the root of external storage, with a suffix taken from the current thread's
        // running time in milliseconds.
        sdcardTempFile = new File(Environment.getExternalStorageDirectory().getPath() + "/health_pic_" + SystemClock.currentThreadTimeMillis() + ".jpg");
        tvHead = (TextView) findViewById(R.id.tv_head);
        civHead = (CircleImageView) findViewById(R.id.civ_head);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvBirth = (TextView) findViewById(R.id.tv_birth);
        tvWeight = (TextView) findViewById(R.id.tv_weight);
        lySex = findViewById(R.id.ly_sex);
        lyBirth = findViewById(R.id.ly_birth);
        // The weight row is looked up under R.id.ly_height, and onClick opens the weight dialog
        // for that same id.
        lyWeight = findViewById(R.id.ly_height);
        tvName.setOnClickListener(this);
        lySex.setOnClickListener(this);
        lyBirth.setOnClickListener(this);
        lyWeight.setOnClickListener(this);

        tvHead.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_right:
                updateInfo();
                break;
            case R.id.tv_head:
                // 显示头像选择对话框
                ShowPickDialog();
                break;
            case R.id.tv_name:
                showModNameDialog();
                break;
            case R.id.ly_sex:
                showChooseSexDialog();
                break;
            case R.id.ly_birth:
                showChooseBirthDialog();
                break;
            case R.id.ly_height:
                showChooseWeightDialog();
                break;
        }
    }
    /**
     * Checks name, then birth date, then weight, and reports only the first one missing. For
     * example, with a name set and no birth date, the user sees input_birth and weight is not
     * checked. Sex is never checked.
     */
    private void updateInfo() {
        HashMap<String,String> params = new HashMap<>();

        if (!TextUtils.isEmpty(userName)) {
            params.put("nickName", userName);
            if (!TextUtils.isEmpty(userBirth)) {
                params.put("birthDay", userBirth);
                if(userWeight!=0){
                    params.put("weight", String.valueOf(userWeight));
                    params.put("gender", String.valueOf(userSex));
                    // 上传信息
                    if(releaseDialog==null){
                        releaseDialog = ProgressDialog.show(LoginInformationActivity.this, null,
                                getResources().getString(R.string.sub_fix));
                    }
                    HttpUtils.updateUserInfo(params,fileBmp,handler);
                } else{
                    toast(R.string.input_weigh);
                }
            }else{
                toast(R.string.input_birth);
            }
        } else {
            toast(R.string.input_nickname);
        }


    }

    /**
     * Created on the main thread at field initialisation, so handleMessage runs on the UI thread
     * and may touch views and start activities.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 821: // 保存用户信息成功
                    if (releaseDialog != null) {
                        releaseDialog.dismiss();
                        releaseDialog = null;
                    }
                    toast("保存成功");
                    Session session = Session.getInstance(GlobalContext.getInstance());
                    // Device scanning is offered only when the stored user has no device id yet;
                    // otherwise the user just stays on this screen.
                    if(TextUtils.isEmpty(session.getUser().getDeviceId())){
                        // Without Bluetooth LE support the scan screen is not opened and only a
                        // message is shown.
                        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                            Toast.makeText(LoginInformationActivity.this, "不包含蓝牙4.0", Toast.LENGTH_SHORT).show();
                        }else{
                            Intent intent = new Intent();
                            intent.setClass(LoginInformationActivity.this, DeviceScanActivity.class);
                            intent.putExtra("fromActivity", 3);
                            startActivity(intent);
                        }
                    }

                    break;
                // On failure the server's message is shown through String.valueOf (so a null obj
                // shows "null"), followed by a generic failure toast; all entered values are kept
                // for a retry.
                case 822: // 保存用户信息失败
                    if (releaseDialog != null) {
                        releaseDialog.dismiss();
                        releaseDialog = null;
                    }
                    toast(String.valueOf(msg.obj));
                    toast("保存失败");
                    break;
                default:
                    break;
            }
        }
    };

    private void showModNameDialog() {
        // Created and given its listener only on first use; later taps reuse the same dialog.
        if (modNameDialog == null) {
            modNameDialog = new ModNameDialog(this);
            modNameDialog.setListener(new ModNameDialog.OnNameListener() {
                @Override
                public void onNameCallBack(String name) {
                    tvName.setText(name);
                    userName = name;
                }
            });
        }
        modNameDialog.show();
    }

    private void showChooseSexDialog() {
        if (registerChooseSexDialog == null) {
            registerChooseSexDialog = new RegisterChooseSexDialog(this);
            registerChooseSexDialog.setListener(new RegisterChooseSexDialog.OnSexListener() {
                @Override
                public void onSexCallBack(int sex) {
                    // A value of 1 shows the girl label; any other value, including 0, shows the
                    // boy label.
                    if (sex == 1) {
                        tvSex.setText(getString(R.string.sex_girl1));
                    } else {
                        tvSex.setText(getString(R.string.sex_boy1));
                    }
                    userSex = sex;
                }
            });
        }
        registerChooseSexDialog.show();
    }

    private void showChooseBirthDialog() {
        if (registerChooseBirthDialog == null) {
            registerChooseBirthDialog = new RegisterChooseBirthDialog(this);
            registerChooseBirthDialog.setListener(new RegisterChooseBirthDialog.OnBirthListener() {
                @Override
                public void onBirthCallBack(int year, int month, int day) {
                    // Zero-padded fields keep the layout fixed: year 1995, month 3, day 7 gives
                    // "1995-03-07". The fixed locale keeps the digits independent of the device's
                    // language.
                    String birth = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
                    tvBirth.setText(birth);
                    userBirth = birth;
                }
            });
        }
        // Preselects the previously chosen date, or 1990-01-01 when none has been chosen yet.
        registerChooseBirthDialog.setData(!TextUtils.isEmpty(userBirth) ? userBirth : "1990-01-01");
        registerChooseBirthDialog.show();
    }

    private void showChooseWeightDialog() {
        if (registerChooseWeightDialog == null) {
            registerChooseWeightDialog = new RegisterChooseWeightDialog(this);
            registerChooseWeightDialog.setListener(new RegisterChooseWeightDialog.OnWeightListener() {
                @Override
                public void onWeightCallBack(int weight) {
                    userWeight = weight;
                    tvWeight.setText(userWeight + "KG");
                }
            });
        }
        registerChooseWeightDialog.show();
        // Preselects 10 when no weight has been chosen yet, otherwise the last chosen weight.
        registerChooseWeightDialog.setCurrent(userWeight==0?10:userWeight);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // Only closes the screen; nothing entered here is saved or sent.
        finish();
    }

    //---------------图片处理----------------------------------
    /**
     * 显示拍照对话框
     */
    private void ShowPickDialog() {

        // In this dialog the first option takes a photo and the second picks one from the gallery.
        if (registerChooseDialog == null) {
            registerChooseDialog = new RegisterChooseHeadDialog(this);
            registerChooseDialog.setListener(new ChooseDialogListener() {
                @Override
                public void onSecondClick() {
                    // 从相册选
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    // The picker is asked to crop to a 180x180 square and write the result into
                    // the temp file. This is why the REQ_PICK branch reads the file and not the
                    // returned intent.
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    // 指定裁剪后图片的存储路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(sdcardTempFile));
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", CROP);
                    intent.putExtra("outputY", CROP);
                    startActivityForResult(intent, REQ_PICK);
                    registerChooseDialog.dismiss();
                }

                @Override
                public void onFirstClick() {
                    // 拍照
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full-size photo into the temp file; cropping follows
                    // in the REQ_EXTRA_OUTPUT branch.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(sdcardTempFile));
                    startActivityForResult(intent, REQ_EXTRA_OUTPUT);
                    registerChooseDialog.dismiss();
                }
            });
        }
        registerChooseDialog.show();
    }

    /**
     * 对返回结果进行处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_PICK:
                // 从相册或裁剪返回的数据
                if (resultCode == Activity.RESULT_OK) {

                    try {
                        // The image is taken from the temp file that the crop step wrote, not from
                        // data.
                        InputStream is = new FileInputStream(
                                sdcardTempFile.getPath());
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inPurgeable = true;
                        // The image is decoded at half width and height, so a 180x180 crop becomes
                        // 90x90 before Utils.zoomImage.
                        opts.inSampleSize = 2;
                        headBmp = BitmapFactory.decodeStream(is, null, opts);
                        is.close();
                        Bitmap bit = Utils.zoomImage(headBmp);
                        // Overwrites the temp file with the scaled image.
                        saveMyBitmap(bit);
                        // The decoded original is released once the scaled copy has been written.
                        if (headBmp != null && !headBmp.isRecycled()) {
                            // 回收原图
                            headBmp.recycle();
                        }
                        civHead.setImageBitmap(bit);
                        fileBmp = bit;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQ_EXTRA_OUTPUT:
                // 从相机返回的数据
                if (resultCode == Activity.RESULT_OK) {
                    // Cropping starts only if the camera actually wrote the file; otherwise the
                    // result is ignored.
                    if (sdcardTempFile.exists()) {
                        // The crop reads and writes the same temp file, and its result returns
                        // under REQ_PICK. The camera photo therefore goes through the same decode
                        // path as a gallery pick.
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", CROP);
                        intent.putExtra("outputY", CROP);
                        intent.setDataAndType(Uri.fromFile(sdcardTempFile), "image/*");
                        intent.putExtra("output",
                                Uri.fromFile(sdcardTempFile));
                        startActivityForResult(intent, REQ_PICK);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存Bitmap到SD卡
     */
    private void saveMyBitmap(Bitmap mBitmap) throws IOException {
        // Replaces the temp file's contents with the given bitmap. An IOException from
        // createNewFile propagates to the caller, while errors on open, flush and close are only
        // logged.
        File f = new File(sdcardTempFile.toString());
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // PNG is lossless, so the quality value 80 has no effect on the output.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
