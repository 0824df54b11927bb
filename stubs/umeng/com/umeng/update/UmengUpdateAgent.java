/*
 * Stand-in for com.umeng.update.UmengUpdateAgent of the Umeng update SDK. A check answers, on the
 * main thread, to the listener set at that moment that there is no update; so no update dialog is
 * ever shown and the update settings change nothing.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** The SDK's status for "no update" (0 is "an update is there"). */
	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;
	private static UmengDialogButtonListener dialogListener;

	public static void setDefault() {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** Kept for the update dialog's buttons; no dialog is shown here. */
	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void forceUpdate(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(NO_UPDATE, null);
				}
			}
		});
	}

	/** There is never an update to show. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
