/*
 * A splash screen that, after one second, opens LoginActivity with isStart set to true and
 * finishes itself. This happens only if GlobalContext.isSupport is true; otherwise the screen
 * stays open. onDestroy drops the pending runnable so login is not started after this activity is
 * gone.
 */
package com.galrilio.cup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.tittle.TitleView;

public class LancherActivity  extends BaseActivity {
	private Handler handler;
	private TitleView titleView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_welcome_layout2);
		handler = new Handler();
		setNoTitleView();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				GlobalContext.getInstance();
				if(GlobalContext.isSupport){
					intent.setClass(LancherActivity.this, LoginActivity.class);
					intent.putExtra("isStart", true);
					LancherActivity.this.startActivity(intent);
					LancherActivity.this.finish();
				}
			}
		}, 1000);
	}
	private void init() {
		titleView = getTitleView();
		titleView.setUp(false);
		titleView.setVisibility(View.GONE);
		titleView.setBackgroundResource(R.color.touming);
		titleView.getHomeView().setVisibility(View.GONE);
		titleView.setTitle("");
		titleView.setUp(false);
		titleView.setCustomView(null);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every callback and message posted to this handler, including the
		// delayed start of login.
		handler.removeCallbacksAndMessages(null);
	}
}
