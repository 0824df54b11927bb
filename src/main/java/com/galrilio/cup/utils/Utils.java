package com.galrilio.cup.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.TypedValue;
import android.view.WindowManager;

import com.galrilio.cup.R;
import com.galrilio.cup.interfaces.DialogOnClickListener;
import com.galrilio.cup.view.ExitCompileDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Utils {

	/**
	 * SHA-1 fingerprint of the release signing certificate, in keytool's form
	 * ("AB:CD:..."). This project holds no release key and its fingerprint is not known here, so
	 * the value is left empty: no certificate's fingerprint equals it, and every build made here
	 * counts as a debug build.
	 */
	private static final String RELEASE_CERT_FINGERPRINT = "";

	// 头像统一缩放成 AVATAR_SIZE x AVATAR_SIZE
	private static final int AVATAR_SIZE = 90;

	/**
	 * 号码只能是 5 到 15 位数字。
	 */
	public static boolean isPhone(String phone) {
		return phone != null && phone.matches("^\\d{5,15}$");
	}

	public static Bitmap zoomImage(Bitmap bgimage) {
		float scaleWidth = ((float) AVATAR_SIZE) / bgimage.getWidth();
		float scaleHeight = ((float) AVATAR_SIZE) / bgimage.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, bgimage.getWidth(), bgimage.getHeight(), matrix, true);
	}

	/**
	 * 有连上的网络时返回 true。
	 */
	public static boolean getNetIsAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * count 个 min 到 max 之间的随机整数，加起来等于 sum（要求 count*min <= sum <= count*max）。
	 * 例如 RandomNum(5, 10, 15, 100)：15 个 5~10 的数，和为 100。
	 */
	public static int[] RandomNum(int min, int max, int count, int sum) {
		int[] nums = new int[count];
		Random random = new Random();
		int rest = sum;
		for (int i = 0; i < count; i++) {
			nums[i] = min;
			rest -= min;
		}
		// 剩下的量一次加 1，随机加到还没到 max 的位置上
		while (rest > 0) {
			int i = random.nextInt(count);
			if (nums[i] < max) {
				nums[i]++;
				rest--;
			}
		}
		return nums;
	}

	public static int Dp2Px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static float getSpToPx(Context context, int sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * 弹出一个两个按钮的提示框并返回它。context 可以是 Application，所以窗口用系统悬浮窗类型。
	 */
	public static ExitCompileDialog showDialog(Context context, String title, String sure,
			String cancel, String prompt, DialogOnClickListener listener) {
		ExitCompileDialog dialog = new ExitCompileDialog(context, R.style.ShowDialog, listener);
		dialog.setTitleText(title, null);
		dialog.setSure(sure);
		dialog.setCancel(cancel);
		dialog.setPrompt(prompt);
		if (Build.VERSION.SDK_INT >= 26) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.show();
		return dialog;
	}

	/**
	 * True when the app is signed with the release certificate: the SHA-1 fingerprint of its
	 * signing certificate equals RELEASE_CERT_FINGERPRINT. That constant is empty here (no
	 * release key exists in this project), so this returns false for every build made here.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isCertificateFingerprintCorrect(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures == null || info.signatures.length == 0) {
				return false;
			}
			String fingerprint = fingerprint(info.signatures[0]);
			return RELEASE_CERT_FINGERPRINT.length() > 0
					&& RELEASE_CERT_FINGERPRINT.equalsIgnoreCase(fingerprint);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}

	// 证书的 SHA-1 指纹，形如 "AB:CD:..."
	private static String fingerprint(Signature signature) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			if (i > 0) {
				builder.append(':');
			}
			builder.append(String.format("%02X", digest[i] & 0xFF));
		}
		return builder.toString();
	}
}
