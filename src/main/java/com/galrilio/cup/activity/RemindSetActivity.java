/*
 * Lets the user pick the reminder mode with two mutually exclusive check images, automatic and
 * custom, and submit it from a text button placed in the title bar. init seeds
 * GlobalContext.remindState from the session user and checks the matching box. The submit click
 * maps the two checks to 1, 2 or 0 and sends the result as remindState through
 * HttpUtils.updateUserInfo. On what 821 the handler copies the session user's state back into
 * GlobalContext and finishes, which lets RemindActivity.onResume show the new mode; on 822 it only
 * shows the error text.
 */
package com.galrilio.cup.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.LogUtil;
import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.entity.User;
import com.galrilio.cup.http.HttpUtils;
import com.galrilio.cup.tittle.TitleView;
import com.galrilio.cup.view.CheckImageView;

import java.util.HashMap;

public class RemindSetActivity extends BaseActivity implements View.OnClickListener {

	private TitleView titleView;
	private CheckImageView checkAuto;
	private CheckImageView checkDiy;
	private TextView tvSubmit;
	
	/**
	 * State to submit, computed afresh on each submit click from the checks: 1 for auto only, 2
	 * for custom only, 0 otherwise.
	 */
	private int remindState = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_set_layout);
		init();
	}

	private void init() {

		titleView = getTitleView();
		titleView.setUp(true);
		titleView.setTitle(getResources().getString(R.string.setting_remind));

		titleView.setOnIconClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		// The submit button is built in code and given the R.id.tv_submit id so that onClick can
		// recognise it.
		tvSubmit = new TextView(this);
		tvSubmit.setId(R.id.tv_submit);
		tvSubmit.setText(R.string.submit);
		tvSubmit.setTextColor(Color.WHITE);
		tvSubmit.setBackgroundColor(getResources().getColor(R.color.transparent));
		tvSubmit.setGravity(Gravity.CENTER);
		tvSubmit.setTextSize(18);
		tvSubmit.setOnClickListener(this);
		titleView.setCustomView(tvSubmit);
		
		checkAuto = (CheckImageView) findViewById(R.id.check_auto);
		checkDiy = (CheckImageView) findViewById(R.id.check_diy);
		
		//remindState
        User user = Session.getInstance(null).getUser();
		if(user != null && user.getRemindState() != null){
			if(!TextUtils.isEmpty(user.getRemindState())){
				GlobalContext.getInstance().remindState = Integer.parseInt(user.getRemindState());
			}else{
				GlobalContext.getInstance().remindState = 0;
			}
		}else{
			GlobalContext.getInstance().remindState = 0;
		}
		
		// Any state other than 1 or 2, including 0, starts with both boxes unchecked.
		if(GlobalContext.getInstance().remindState == 1){
			checkAuto.setChecked(true);
			checkDiy.setChecked(false);
		}else if(GlobalContext.getInstance().remindState == 2){
			checkAuto.setChecked(false);
			checkDiy.setChecked(true);
		}else{
			checkAuto.setChecked(false);
			checkDiy.setChecked(false);
		}
		
		// Checking one box unchecks the other, so at most one is checked and the submit mapping
		// never sees both.
		checkAuto.setOnCheckedListener(new CheckImageView.OnCheckedListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (isChecked) {
					tvSubmit.setTextColor(Color.WHITE);
					tvSubmit.setEnabled(true);
					checkDiy.setChecked(false);
				} else {
					// Unchecking auto while custom is also unchecked keeps the submit button white
					// and does not disable it, so mode 0 can still be submitted.
					if (!checkDiy.isChecked()){
						tvSubmit.setTextColor(Color.WHITE);
						checkAuto.setChecked(false);
					}
				}

			}
		});
		checkDiy.setOnCheckedListener(new CheckImageView.OnCheckedListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (isChecked) {
					tvSubmit.setTextColor(Color.WHITE);
					tvSubmit.setEnabled(true);
					checkAuto.setChecked(false);
				} else {
					// Unchecking custom while auto is unchecked greys out and disables submit;
					// checking either box enables it again.
					if (!checkAuto.isChecked()){
						tvSubmit.setTextColor(getResources().getColor(R.color.color_all_9));
						tvSubmit.setEnabled(false);
						checkDiy.setChecked(false);
					}
				}

			}
		});
	}

	protected void goBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			if (checkAuto.isChecked() && !checkDiy.isChecked()) {
				remindState = 1;
			} else if (!checkAuto.isChecked() && checkDiy.isChecked()) {
				remindState = 2;
			} else {
				remindState = 0;
			}
			tvSubmit.setEnabled(true);
			HashMap<String, String> params = new HashMap<String, String>();
			LogUtil.log.d(TAG, "remindState = " + remindState);
			// Example: auto checked and custom unchecked give remindState 1, sent as the string
			// "1".
			params.put("remindState", remindState + "");
			HttpUtils.updateUserInfo(params, null, handler);
			break;
			
		default:
			break;
		}
	}
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 821:
				toast("提交成功！");
				// The new state is taken from the session user, not from the local remindState
				// field; if the user or its state is null the shared value keeps its old value,
				// and an empty string gives 0.
				User user = Session.getInstance(null).getUser();
				if(user != null && user.getRemindState() != null){
					if(!TextUtils.isEmpty(user.getRemindState())){
						GlobalContext.getInstance().remindState = Integer.parseInt(user.getRemindState());
					}else{
						GlobalContext.getInstance().remindState = 0;
					}
				}
				finish();
				break;
			case 822:
				if (msg.obj != null) {
					toast(msg.obj+"");
				}
				break;
			}
		}
		
	};

}
