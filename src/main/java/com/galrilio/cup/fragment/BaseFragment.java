/*
 * A Fragment base class that exposes the host activity as a BaseActivity and shows short or long
 * toasts. It keeps a single Toast so that each new message cancels the one still showing. When the
 * fragment has no activity, it uses the GlobalContext instance as the context instead.
 */
package com.galrilio.cup.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.activity.BaseActivity;

public class BaseFragment extends Fragment {

	protected final String TAG = getClass().getName();
	/**
	 * Holds the last toast shown by any of the three methods, so the next call can cancel it
	 * before showing its own.
	 */
	private Toast mToast;

	public BaseFragment() {
	}

	public BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	public void toast(int resId) {
		Context context = getBaseActivity();
		if (context == null) {
			// getActivity() returns null before attach and after detach, so the toast falls back
			// to the GlobalContext instance.
			context = GlobalContext.getInstance();
		}
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		mToast.show();
	}

	public void toast(String text) {
		Context context = getBaseActivity();
		if (context == null) {
			context = GlobalContext.getInstance();
		}
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		mToast.show();
	}

	public void longToast(String text) {
		Context context = getBaseActivity();
		if (context == null) {
			context = GlobalContext.getInstance();
		}
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		mToast.show();
	}
}
