/*
 * Wraps every screen in one shared layout: setContentView loads a base layout holding a TitleView
 * and a container, then inflates the subclass's own layout into that container. The activity adds
 * itself to GlobalContext in onCreate and removes itself in onDestroy. The title and background
 * helpers work only after setContentView has run, because until then the views they use are null.
 */
package com.galrilio.cup.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.tittle.TitleView;

/**
 * Base for activities: each screen is shown under a TitleView, and the activity is registered with
 * GlobalContext while it lives, so that exit() finishes it.
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Holds the runtime subclass's full class name, not BaseActivity's, so each screen's log lines
	 * carry their own tag.
	 */
	protected final String TAG = getClass().getName();
	private TitleView mTitleView;
	private ViewGroup mBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalContext.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalContext.getInstance().removeActivity(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The base layout always replaces whatever layoutResID names; the caller's layout only
		// ever appears inside mBase.
		super.setContentView(R.layout.activity_base_layout);
		mTitleView = (TitleView) findViewById(R.id.title);
		mBase = (ViewGroup) findViewById(R.id.base);
		// Passing mBase as root attaches the inflated views to it straight away.
		getLayoutInflater().inflate(layoutResID, mBase);
	}

	public TitleView getTitleView() {
		return mTitleView;
	}

	public void setNoTitleView() {
		mTitleView.setVisibility(View.GONE);
	}

	public void setBag(int resId) {
		mBase.setBackgroundResource(resId);
	}

	public DrawerLayout getDrawerLayout() {
		// This searches the whole view tree on every call and returns null when the screen's
		// layout has no view with this id.
		return (DrawerLayout) findViewById(R.id.drawerlayout);
	}

	public void toast(int resId) {
		toast(getString(resId));
	}

	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
