/*
 * Collects a reminder time and text and submits them as a new timed reminder. The time is kept as
 * an "HH:mm" string in time, first taken from the current clock and later from
 * RemindChooseTimeDialog, whose picks are also stored in Chour and Cmin to seed the dialog next
 * time. The submit button in the title bar sends executionTime and content through
 * HttpUtils.RemindTaskAdd. mHandler closes the screen on what 354 and toasts the error text on
 * 355.
 */
package com.galrilio.cup.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.LogUtil;
import com.galrilio.cup.R;
import com.galrilio.cup.http.HttpUtils;
import com.galrilio.cup.tittle.TitleView;
import com.galrilio.cup.view.RemindChooseTimeDialog;

import java.util.HashMap;

public class RemindSetByOwnActivity extends BaseActivity implements View.OnClickListener {

	private TitleView titleView;
	private View ly_set_time;
	private TextView tv_time_info;
	private EditText ed_content;
	/**
	 * Time text that is shown and submitted; init sets it, so after init it is never empty.
	 */
	private String time;
	private TextView tvSubmit;

	/**
	 * Last hour and minute picked in the dialog; both stay 0 until a pick, so the first dialog
	 * opens at 0 and 0 rather than at the time shown.
	 */
	private int Chour = 0;
	private int Cmin = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_set2_layout);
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
		tvSubmit = new TextView(this);
		tvSubmit.setId(R.id.tv_submit);
		tvSubmit.setText(R.string.submit);
		tvSubmit.setTextColor(Color.WHITE);
		tvSubmit.setBackgroundColor(getResources().getColor(R.color.transparent));
		tvSubmit.setGravity(Gravity.CENTER);
		tvSubmit.setTextSize(18);
		tvSubmit.setOnClickListener(this);
		titleView.setCustomView(tvSubmit);
		
		ly_set_time = (RelativeLayout) findViewById(R.id.ly_set_time);
		ly_set_time.setOnClickListener(this);
		tv_time_info = (TextView) findViewById(R.id.tv_time_info);
		
		Time localTime=new Time("GMT+8");
		localTime.setToNow();
		// Trace: with hour 17 this stores (25 % 24) - 8 = -7, and the display below adds 8 back to
		// show 1; with hour 3 it stores 3 and shows 11.
		localTime.hour = (localTime.hour + 8) % 24 - 8;// hour+8 stays within 0-23 past midnight
		// Pads the minute and the displayed hour to two digits; displayed hour 1 and minute 5 give
		// "01:05".
		if(localTime.minute > 9){
			if(localTime.hour+8> 9){
				time = (localTime.hour+8)+":"+localTime.minute;
			}else{
				time = "0"+(localTime.hour+8)+":"+localTime.minute;
			}
		}else{
			if(localTime.hour+8> 9){
				time = (localTime.hour+8)+":0"+localTime.minute;
			}else{
				time = "0"+(localTime.hour+8)+":0"+localTime.minute;
			}
		}
		
		tv_time_info.setText(time);
		ed_content = (EditText) findViewById(R.id.ed_content);
	}

	protected void goBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// Because time is filled in init, only blank content stops the request here; nothing
			// is sent until some content is entered.
			if(TextUtils.isEmpty(ed_content.getText().toString()) || TextUtils.isEmpty(time)){
				toast("请写点什么吧！");
			}else{
				HashMap<String, String> params = new HashMap<String, String>();
				LogUtil.log.d(TAG, "time = " + time);
				params.put("executionTime", time);
				params.put("content", ed_content.getText().toString());
				HttpUtils.RemindTaskAdd(params, mHandler);
			}
			break;
		case R.id.ly_set_time:
			showChooseTimeDialog();
			break;
			
		default:
			break;
		}
	}
	
	private RemindChooseTimeDialog chooseTimeDialog;
	/**
	 * 显示时间选择
	 */
	private void showChooseTimeDialog() {
		// Both branches set a new listener and seed the dialog with the last pick; they differ
		// only in that the first call builds the dialog.
		if (chooseTimeDialog == null) {
			chooseTimeDialog = new RemindChooseTimeDialog(this);
			chooseTimeDialog.setListener(new RemindChooseTimeDialog.OnTimeListener() {
				@Override
				public void onTimeCallBack(int hour, int min) {
					Chour = hour;
					Cmin = min;
					// Example: hour 7 and minute 5 give "07:05"; hour 14 and minute 30 give
					// "14:30".
					if(min > 9){
						if(hour > 9){
							time = hour+":"+min;
						}else{
							time = "0"+hour+":"+min;
						}
					}else{
						if(hour > 9){
							time = hour+":0"+min;
						}else{
							time = "0"+hour+":0"+min;
						}
					}
					tv_time_info.setText(time);
				}
			});
			chooseTimeDialog.setData(Chour,Cmin);
			chooseTimeDialog.show();
		} else {
			chooseTimeDialog.setListener(new RemindChooseTimeDialog.OnTimeListener() {
				@Override
				public void onTimeCallBack(int hour, int min) {
					Chour = hour;
					Cmin = min;
					if(min > 9){
						if(hour > 9){
							time = hour+":"+min;
						}else{
							time = "0"+hour+":"+min;
						}
					}else{
						if(hour > 9){
							time = hour+":0"+min;
						}else{
							time = "0"+hour+":0"+min;
						}
					}
					tv_time_info.setText(time);
				}
			});
			chooseTimeDialog.setData(Chour,Cmin);
			chooseTimeDialog.show();
		}

	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 354: {
				toast("新增提醒成功!");
				// Finishing returns to RemindActivity, whose onResume fetches the reminder list
				// again.
				goBack();
			}
				break;
			case 355: {
				if (msg.obj != null) {
					toast(msg.obj + "");
				}
			}
				break;

			default:
				break;
			}
		};
	};
	
}
