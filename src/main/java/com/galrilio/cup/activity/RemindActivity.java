/*
 * Shows the user's reminder mode and, in custom mode, the list of timed reminders, which can be
 * deleted by long-press. The mode comes from the session user's remindState string, parsed into
 * the shared GlobalContext.remindState, and that shared value decides the label and whether the
 * list and add row are visible. List loading and deletion go through HttpUtils with mHandler as
 * the callback; the handler stores the returned list in data, refreshes the adapter, and reloads
 * after a delete or add result. The rule row and the add icon open the two editing screens, and
 * onResume re-applies the mode and reloads so their changes show on return.
 */
package com.galrilio.cup.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.LogUtil;
import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.adapter.RemindAdapter;
import com.galrilio.cup.entity.RRemindTaskModel;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.entity.User;
import com.galrilio.cup.http.HttpUtils;
import com.galrilio.cup.interfaces.DialogOnClickListener;
import com.galrilio.cup.tittle.TitleView;
import com.galrilio.cup.view.ExitCompileDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class RemindActivity extends BaseActivity implements View.OnClickListener {
	private TitleView titleView;
	private LinearLayout ll_add_remind;
	private RelativeLayout llRemindRule; 
	private ListView listRemind;
	private RemindAdapter remindAdapter;
	private TextView tvRemindRule;
	private ImageView iv_add_remind;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_layout);
		init();
	}
	
	/**
	 * Asks for confirmation before deleting the item at pos; pos must be a valid index into data,
	 * because the confirm button reads data.get(pos).id.
	 */
	private void showdeleteDialog(final int pos){
    	// The dialog is reused while the field is non-null, and its listener keeps the pos of the
    	// call that built it; onDismissListener nulls the field so that a later call builds a
    	// fresh dialog bound to its own position.
    	if (deleteDialog == null) {
			deleteDialog = new ExitCompileDialog(RemindActivity.this, R.style.MyDialog);
			deleteDialog.setTitleText("", "");
			deleteDialog.setCancel(getString(R.string.cancel));
			deleteDialog.setDialogOnClickListener(new DialogOnClickListener() {
				
				@Override
				public void onPositiveClick() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", data.get(pos).id);
					// The delete result comes back through mHandler, which reloads the list on
					// what 356.
					HttpUtils.RemindTaskDelete(map,mHandler);
					deleteDialog.dismiss();
				}
				
				@Override
				public void onNegativeClick() {
					deleteDialog.dismiss();
				}
				
				@Override
				public void onDismissListener() {
					deleteDialog = null;
				}
			});
        }
        deleteDialog.setSure("删除");
    	deleteDialog.setPrompt("是否删除该条定时提醒？");
        deleteDialog.show();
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
		
		// An empty or missing remind state counts as 0; a non-numeric string would make parseInt
		// throw NumberFormatException here.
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
		
		llRemindRule = (RelativeLayout) findViewById(R.id.ll_remind_rule);
		tvRemindRule = (TextView) findViewById(R.id.tv_remind_rule);
		iv_add_remind = (ImageView) findViewById(R.id.iv_add_remind);
		listRemind = (ListView) findViewById(R.id.list_remind);
		
		iv_add_remind.setOnClickListener(this);
		llRemindRule.setOnClickListener(this);
		remindAdapter = new RemindAdapter(this);
		
		listRemind.setAdapter(remindAdapter);
		listRemind.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				LogUtil.log.d(TAG, "onItemLongClick position = " + position);
				showdeleteDialog(position);
				// Returning false leaves the long-press unconsumed.
				return false;
			}
		});
		
		ll_add_remind = (LinearLayout) findViewById(R.id.ll_add_remind);
		// Modes 0 and 1 hide the list and the add row; mode 2 leaves their layout visibility as it
		// is, and onResume, which runs after onCreate, makes them visible.
		switch (GlobalContext.getInstance().remindState) {
		case 0:
			tvRemindRule.setText("未设置");
			listRemind.setVisibility(View.INVISIBLE);
			ll_add_remind.setVisibility(View.INVISIBLE);
			break;
		case 1:
			tvRemindRule.setText("智能提示");
			listRemind.setVisibility(View.INVISIBLE);
			ll_add_remind.setVisibility(View.INVISIBLE);
			break;
		case 2:
			tvRemindRule.setText("自定义提示");
			break;

		default:
			break;
		}
		// On first start the list is requested here and again from onResume.
		getRemindData();
	}

	protected void goBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll_remind_rule:
			intent =  new Intent();
			intent.setClass(RemindActivity.this, RemindSetActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_add_remind:
			intent =  new Intent();
			intent.setClass(RemindActivity.this, RemindSetByOwnActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	private ExitCompileDialog deleteDialog;
	/**
	 * Last list delivered to the handler under what 352; it is null until the first one arrives,
	 * and the delete dialog indexes into it by list position.
	 */
	private ArrayList<RRemindTaskModel> data;

	/**
	 * Receives HttpUtils results and dispatches on msg.what; 353, 355 and 357 only toast the
	 * message object as text.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 352: {
					if (msg.obj != null) {
						try {
							// If obj is not an ArrayList, the cast throws, the exception is
							// swallowed, and data keeps its previous list, which is then pushed to
							// the adapter again.
							data = (ArrayList<RRemindTaskModel>) msg.obj;
						} catch (Exception e) {
						}
					}
					if (data != null) {
						remindAdapter.setData(data);
						remindAdapter.notifyDataSetChanged();
					}
				}
				break;
				case 353: {
					if (msg.obj != null) {
						toast(msg.obj + "");
					}
				}
				break;
				case 356: {
					toast("成功删除定时提醒！");
					// Both the delete result (356) and 354 trigger a fresh fetch so that the
					// adapter matches the server list.
					getRemindData();
				}
				break;
				case 357: {
					if (msg.obj != null) {
						toast(msg.obj + "");
					}
				}
				break;
				case 354: {
					getRemindData();
				}
				break;
				case 355:
					if (msg.obj != null) {
						toast(msg.obj + "");
					}
					break;
			}
		}
	};

	/**
	 * Sends an empty parameter map, so no filter is passed; results arrive in mHandler under what
	 * 352 or 353.
	 */
	private void getRemindData() {
		HashMap<String, String> params = new HashMap<String, String>();
		HttpUtils.RemindTaskFind(params, mHandler);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-reads the shared mode on every return, because RemindSetActivity may have changed
		// GlobalContext.remindState before finishing; values other than 0, 1 and 2 leave the views
		// untouched.
		switch (GlobalContext.getInstance().remindState) {
		case 0:
			tvRemindRule.setText("未设置");
			listRemind.setVisibility(View.INVISIBLE);
			ll_add_remind.setVisibility(View.INVISIBLE);
			break;
		case 1:
			tvRemindRule.setText("智能提示");
			listRemind.setVisibility(View.INVISIBLE);
			ll_add_remind.setVisibility(View.INVISIBLE);
			break;
		case 2:
			tvRemindRule.setText("自定义提示");
			listRemind.setVisibility(View.VISIBLE);
			ll_add_remind.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		getRemindData();
	}

}
