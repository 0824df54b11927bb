/*
 * Shows the signed-in user's avatar, nickname, gender, birthday and weight, and lets the user edit
 * each one through a dialog that opens when its row is tapped. Each dialog callback changes the
 * label at once and calls updateInfo, which shows a progress dialog and passes one key/value pair,
 * or an avatar bitmap, to HttpUtils.updateUserInfo. The reply reaches the handler, which closes
 * the progress dialog, shows a toast and, on success, reloads the user from Session. For the
 * avatar, the gallery, camera and crop intents all write to the one temp file, sdcardTempFile,
 * which the activity then decodes, rewrites and uploads. Each dialog is built on first use and
 * reused after that.
 */
package com.galrilio.cup.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.entity.User;
import com.galrilio.cup.http.HttpUtils;
import com.galrilio.cup.tittle.TitleView;
import com.galrilio.cup.utils.ChooseDialogListener;
import com.galrilio.cup.utils.ImageLoaderHelper;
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

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{
	private TitleView titleView;
	private static final int REQ_PICK = 100;
	private static final int REQ_EXTRA_OUTPUT = 101;
	/**
	 * Side length in pixels, used for both outputX and outputY of the 1:1 crop requests.
	 */
	private static final int CROP = 180;
	private CircleImageView civHead;
	private View lyHead,lyName,lySex,lyBirth,lyWeight;
	private TextView tvName,tvSex,tvBirth,tvWeight;
	private ProgressDialog releaseDialog;
	/**
	 * The gallery picker, the camera and the crop step all read or write this single path, and
	 * saveMyBitmap later overwrites it.
	 */
	private File sdcardTempFile;
	/**
	 * Snapshot of the session user; the handler replaces it after a successful update, so dialogs
	 * opened later are pre-filled with the saved values.
	 */
	private User user;
	private RegisterChooseSexDialog registerChooseSexDialog;
	private RegisterChooseWeightDialog registerChooseWeightDialog;
	private RegisterChooseBirthDialog registerChooseBirthDialog;
	private RegisterChooseHeadDialog registerChooseDialog;
	private ModNameDialog modNameDialog;
	private Bitmap headBmp,fileBmp;
	private int userWeight;
	private ImageLoader imageloader;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		imageloader = ImageLoaderHelper.getImageLoader();
		init();
	}
	
	private void init(){
		titleView = getTitleView();
		titleView.setUp(true);
		titleView.setTitle(getResources().getString(R.string.userinfo_title));
		titleView.setOnIconClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		// The path is built once in init, so every avatar attempt in this activity's lifetime
		// reuses the same file.
		sdcardTempFile = new File(Environment.getExternalStorageDirectory().getPath()+"/health_pic_"+SystemClock.currentThreadTimeMillis()+".jpg");
		civHead = (CircleImageView) findViewById(R.id.civ_user_icon);
		tvName = (TextView) findViewById(R.id.tv_nickname);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvBirth = (TextView) findViewById(R.id.tv_birth);
		tvWeight = (TextView) findViewById(R.id.tv_weight);
		lyHead = findViewById(R.id.ly_head);
		lyName = findViewById(R.id.ly_nickname);
		lySex = findViewById(R.id.ly_sex);
		lyBirth = findViewById(R.id.ly_birth);
		// The weight row has the id ly_height; onClick maps that id to the weight dialog.
		lyWeight = findViewById(R.id.ly_height);
		lyHead.setOnClickListener(this);
		lyName.setOnClickListener(this);
		lySex.setOnClickListener(this);
		lyBirth.setOnClickListener(this);
		lyWeight.setOnClickListener(this);
		Session session = Session.getInstance(GlobalContext.getInstance());
		user = session.getUser();
		initData();
	}
	
	private void initData(){
		String logo = Session.getInstance(null).getUserIcon();
		// The image is loaded only for a non-empty URL; otherwise the view keeps its layout
		// default.
		if(!TextUtils.isEmpty(logo)){
			imageloader.displayImage(logo, civHead, ImageLoaderHelper.getDefaultDisplayImageOptions());
		}
		String nick = user.getNickName();
		if (!TextUtils.isEmpty(nick)) {
			tvName.setText(user.getNickName());
		}
		if(!TextUtils.isEmpty(user.getBirthDay())){
			// Only the first 10 characters are shown, so "1990-05-01 08:00:00" is displayed as
			// "1990-05-01"; shorter strings are shown unchanged.
			if (user.getBirthDay().length()>=10) {
				tvBirth.setText(user.getBirthDay().substring(0, 10));
			}else{
				tvBirth.setText(user.getBirthDay());
			}
		}
		// A gender of 1 shows the girl label and any other number shows the boy label, the same
		// rule the sex dialog callback uses.
		if(Integer.parseInt(user.getGender())==1){
			tvSex.setText(getString(R.string.sex_girl1));
		}else{
			tvSex.setText(getString(R.string.sex_boy1));
		}
		// The weight string is shown with a unit suffix, so "60" is displayed as "60KG".
		tvWeight.setText(user.getWeight()+"KG");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_sex:
			showChooseSexDialog();
			break;
		case R.id.ly_birth:
			showChooseBirthDialog();
			break;
		case R.id.ly_height:
			showChooseWeightDialog();
			break;
		case R.id.ly_head:
			ShowPickDialog();
			break;
		case R.id.ly_nickname:
			showModNameDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the progress dialog on the first call and re-shows it on later calls. The handler
	 * passed to HttpUtils dismisses it when the outcome arrives.
	 */
	private void updateInfo(String key,String value,Bitmap bmp) {
		if (releaseDialog == null) 
			releaseDialog = ProgressDialog.show(this, null, getResources().getString(R.string.sub_fix));
		else
			releaseDialog.show();
		HashMap<String, String> params = new HashMap<String,String>();
		// The pair is added only when both parts are non-empty. An avatar upload passes null for
		// both, so it sends an empty map along with the bitmap.
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			params.put(key, value);
		}
		HttpUtils.updateUserInfo(params,bmp, handler);
	}
	/**
	 * 点击用户昵称弹出修改昵称的dialog
	 */
	private void showModNameDialog() {
		if (modNameDialog == null) {
			modNameDialog = new ModNameDialog(this);
			modNameDialog.setListener(new ModNameDialog.OnNameListener() {
				@Override
				public void onNameCallBack(String name) {
					tvName.setText(name);
					// The label changes before the server replies.
					updateInfo("nickName", name, null);
				}
			});
		}
		// Pre-fills the dialog with the current nickname each time it opens, not just the first
		// time.
		modNameDialog.setData(user.getNickName());
		modNameDialog.show();
	}

	/**
	 * 点击用户性别弹出选择性别的dialog
	 */
	private void showChooseSexDialog() {
		if (registerChooseSexDialog == null) {
			registerChooseSexDialog = new RegisterChooseSexDialog(this);
			registerChooseSexDialog.setListener(new RegisterChooseSexDialog.OnSexListener() {
				@Override
				public void onSexCallBack(int sex) {
					if (sex == 1) {
						tvSex.setText(getString(R.string.sex_girl1));
					}else{
						tvSex.setText(getString(R.string.sex_boy1));
					}
					updateInfo("gender", sex+"", null);
				}
			});
		}
		registerChooseSexDialog.show();
	}

	/**
	 * 点击用户生日显示dialog
	 */
	private void showChooseBirthDialog() {
		if (registerChooseBirthDialog == null) {
			registerChooseBirthDialog = new RegisterChooseBirthDialog(this);
			registerChooseBirthDialog.setListener(new RegisterChooseBirthDialog.OnBirthListener() {
				@Override
				public void onBirthCallBack(int year, int month, int day) {
					// For example, 1990, 5, 1 becomes "1990-05-01", the same 10-character form
					// that initData displays.
					String birth = String.format(Locale.CHINA, "%04d-%02d-%02d", year,month,day);
					tvBirth.setText(birth);
					updateInfo("birthDay", birth, null);
				}
			});
		}
		registerChooseBirthDialog.setData(user.getBirthDay());
		registerChooseBirthDialog.show();
	}
	/**
	 * 点击用户体重弹出dialog
	 */
	private void showChooseWeightDialog() {
		if (registerChooseWeightDialog == null) {
			registerChooseWeightDialog = new RegisterChooseWeightDialog(this);
			registerChooseWeightDialog.setListener(new RegisterChooseWeightDialog.OnWeightListener() {
				@Override
				public void onWeightCallBack(int weight) {
					// The same number goes into the label and the request.
					userWeight = weight;
					tvWeight.setText(userWeight+"KG");
					updateInfo("weight", weight+"", null);
				}
			});
		}
		registerChooseWeightDialog.show();
		// Parses the stored weight string to an int so the picker opens on the current value.
		registerChooseWeightDialog.setCurrent(Integer.parseInt(user.getWeight()));
	}

	@Override
	public void onBackPressed() {
		goBack();
	}
	private void goBack(){
		finish();
	}
	/**
	 * 点击头像弹出选择头像的dialog
	 */
	private void ShowPickDialog(){
		if (registerChooseDialog == null) {
			registerChooseDialog = new RegisterChooseHeadDialog(this);
			registerChooseDialog.setListener(new ChooseDialogListener() {
				
				@Override
				public void onSecondClick() {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					// Asks the picker to crop to a 1:1, CROP-by-CROP image and write it into the
					// temp file. onActivityResult then reads the file rather than the returned
					// intent.
					intent.putExtra("output", Uri.fromFile(sdcardTempFile));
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
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full photo to the temp file. The REQ_EXTRA_OUTPUT
					// branch then sends that file to the crop step.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
			        startActivityForResult(intent, REQ_EXTRA_OUTPUT);
			        registerChooseDialog.dismiss();
				}
			});
		}
		registerChooseDialog.show();
	}
	// 选取图片的返回值
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case REQ_PICK:
			if(resultCode == RESULT_OK){
				InputStream is;
				try {
					is = new FileInputStream(sdcardTempFile.getPath());
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPurgeable = true;
					// Decodes at half resolution, so a 180x180 crop becomes 90x90 before
					// Utils.zoomImage is applied.
					opts.inSampleSize = 2;
					headBmp = BitmapFactory.decodeStream(is, null, opts);
					is.close();
					Bitmap bit = Utils.zoomImage(headBmp);
					// The derived bitmap overwrites the temp file before the decoded original is
					// recycled; after this only bit is used.
					saveMyBitmap(bit);
					if(headBmp != null && !headBmp.isRecycled()) { 
						 headBmp.recycle(); //回收图片所占的内存 
					} 
					civHead.setImageBitmap(bit);
					fileBmp = bit;
					updateInfo(null, null, fileBmp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case REQ_EXTRA_OUTPUT:
			if(resultCode == RESULT_OK){
				// Cropping goes ahead only if the camera actually wrote the file. The crop reads
				// and writes the same file and reports under REQ_PICK, so both avatar paths end in
				// the same decode-and-upload code.
				if(sdcardTempFile.exists()){
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", CROP);
					intent.putExtra("outputY", CROP);
					intent.setDataAndType(Uri.fromFile(sdcardTempFile), "image/*");
					intent.putExtra("output", Uri.fromFile(sdcardTempFile));
					startActivityForResult(intent, REQ_PICK);
				}
			}
			break;
		}
	}
	private void saveMyBitmap(Bitmap mBitmap) throws IOException { 
		File f = new File(sdcardTempFile.toString());
		f.createNewFile(); 
		FileOutputStream fOut = null; 
		try { fOut = new FileOutputStream(f); } 
		catch (FileNotFoundException e) { e.printStackTrace(); }
		// The file is written as PNG, a lossless format that ignores the quality value of 80.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut); 
		try { fOut.flush(); } 
		catch (IOException e) { e.printStackTrace(); } 
		try { fOut.close(); } 
		catch (IOException e) { e.printStackTrace(); } 
	}
	// 821: 修改成功, 822: 修改失败
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 822:
				if (releaseDialog != null) 
				releaseDialog.dismiss();
				// On failure, the text of msg.obj is shown first, then a generic failure toast.
				toast(String.valueOf(msg.obj));
				toast("修改失败");
				break;
			case 821:
				if (releaseDialog != null) 
				releaseDialog.dismiss();
				toast("修改成功");
				// Reloads the user so that later dialogs and weight parsing use the saved values.
				user = Session.getInstance(null).getUser();
				break;
			}
			return false;
		}
	});
}
