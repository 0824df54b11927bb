/*
 * Stand-in for com.umeng.update.UmengUpdateAgent of the Umeng update SDK; it does the update
 * server's part. The latest published version is the system property cup.update.version (none: no
 * update). A check answers, on the main thread, to the listener set at that moment: status 0 with
 * that version when it is newer than the running app's versionName, else "no update". The update
 * dialog names the version; its buttons report 6 (update) and 7 (later) and download nothing. The
 * other update settings change nothing.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** The SDK's status for "no update" (0 is "an update is there"). */
	private static final int NO_UPDATE = 1;
	/** The statuses the dialog's buttons report. */
	private static final int UPDATE = 6, NOT_NOW = 7;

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

	/** Told which button of the update dialog was pressed. */
	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void forceUpdate(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String latest = System.getProperty("cup.update.version");
				if (updateListener == null) {
					return;
				}
				if (latest != null && newer(latest, versionName(context))) {
					updateListener.onUpdateReturned(0, new UpdateResponse(latest));
				} else {
					updateListener.onUpdateReturned(NO_UPDATE, null);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		DialogInterface.OnClickListener report = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialogListener != null) {
					dialogListener.onClick(which == DialogInterface.BUTTON_POSITIVE ? UPDATE : NOT_NOW);
				}
			}
		};
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("最新版本：" + updateInfo.version)
				.setPositiveButton("立即更新", report).setNegativeButton("以后再说", report).show();
	}

	private static String versionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Whether dotted version a is above b (e.g. 1.0.1 > 1.0 > 0.9). */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0;
			int v = i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0;
			if (u != v) {
				return u > v;
			}
		}
		return false;
	}
}
