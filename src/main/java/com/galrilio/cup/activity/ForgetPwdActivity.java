/*
 * Runs a two-step password reset as two fragments sharing one container. The step number lives in
 * the static curentPage. next() only redisplays the page, so curentPage has to be raised before
 * next() is called through IfragmentCallback. showCurrentPage reuses a fragment found by its tag
 * or creates a new one, and showFragment hides the visible fragment before showing or adding the
 * target. A login reported by Session resets to page 1 and closes the screen; the listener is
 * removed in onDestroy.
 */
package com.galrilio.cup.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.galrilio.cup.R;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.entity.User;
import com.galrilio.cup.fragment.ForgetPwdOneFragment;
import com.galrilio.cup.fragment.ForgetPwdTwoFragment;
import com.galrilio.cup.interfaces.IfragmentCallback;

/**
 * 忘记密码界面
 * 
 */
public class ForgetPwdActivity extends BaseActivity implements IfragmentCallback, View.OnClickListener {
	private ForgetPwdOneFragment forgetPwdOneFragment;// 第一页
	private ForgetPwdTwoFragment forgetPwdTwoFragment;// 第二页
	// 碎片管理
	private FragmentManager fragmentManager;
	// 当前的碎片
	private Fragment nowFragment;
	/**
	 * Static, so the page survives recreation of the activity. It is set back to 1 on login or
	 * when the activity finishes.
	 */
	public static int curentPage = 1;// 跳转的界面<第一页>
	public static String accessKey = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgerpwd_layout);
		init();
	}

	private void init() {
		Session session = Session.getInstance(this);
		session.addLoginToLogOutListener(loginListener);
		fragmentManager = getSupportFragmentManager();
		showCurrentPage();
	}

	private Session.OnLoginToLogOutListener loginListener = new Session.OnLoginToLogOutListener() {
		@Override
		public void OnLogin() {
			curentPage = 1;
			ForgetPwdActivity.this.finish();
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

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	/** 显示fragment <碎片界面管理> */
	private void showFragment(Fragment fragment, String tag) {
		// Skips the transaction once the activity is finishing, so no fragment is added to a
		// closing screen.
		if (!isFinishing()) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (null != nowFragment) {
				transaction.hide(nowFragment);
			}
			// A fragment that is already attached is only shown, and onResume is called by hand to
			// refresh it. Otherwise it is added under its tag so later lookups find it.
			if (fragment.isAdded() && !fragment.isRemoving()) {
				transaction.show(fragment);
				fragment.onResume();
			} else {
				transaction.add(R.id.fragment_container, fragment, tag);
			}
			transaction.commit();
			// 当前的Fragment
			nowFragment = fragment;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Session.getInstance(null).removeLoginToLogOutListener(loginListener);
		// A screen that is only recreated, e.g. on rotation, comes back on the page it showed.
		if (isFinishing()) {
			curentPage = 1;
		}
	}

	/** 页面管理 */
	private void showCurrentPage() {
		switch (curentPage) {
		case 1:
			// Looking up by tag reuses a fragment the FragmentManager restored, so the same page
			// is not added twice.
			forgetPwdOneFragment = (ForgetPwdOneFragment) fragmentManager.findFragmentByTag("ForgetPwdOneFragment");
			if (null == forgetPwdOneFragment) {
				forgetPwdOneFragment = new ForgetPwdOneFragment();
			}
			// The callback is set on every display, so a fragment found by tag calls back into
			// this activity instance.
			forgetPwdOneFragment.setIfragmentCallback(this);
			showFragment(forgetPwdOneFragment, "ForgetPwdOneFragment");
			break;
		case 2:
			forgetPwdTwoFragment = (ForgetPwdTwoFragment) fragmentManager.findFragmentByTag("ForgetPwdTwoFragment");
			if (null == forgetPwdTwoFragment) {
				forgetPwdTwoFragment = new ForgetPwdTwoFragment();
			}
			forgetPwdTwoFragment.setIfragmentCallback(this);
			showFragment(forgetPwdTwoFragment, "ForgetPwdTwoFragment");
			break;
		}

	}

	@Override
	public void next() {
		showCurrentPage();
	}

	@Override
	public boolean previous() {
		// On the first page it redisplays and returns false so the caller can decide what to do.
		// Otherwise it steps back one page and returns true.
		if (curentPage <= 1) {
			showCurrentPage();
			return false;
		} else {
			curentPage--;
			showCurrentPage();
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
}
