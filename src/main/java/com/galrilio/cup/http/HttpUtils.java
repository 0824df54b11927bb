package com.galrilio.cup.http;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.entity.RRemindTaskModel;
import com.galrilio.cup.entity.RUserLogModel;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.entity.User;
import com.galrilio.cup.interfaces.HttpResponseCallback;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The backend calls the screens make. Each sends its result to the caller's handler: the success
 * code, or the failure code with the error text in obj.
 */
public class HttpUtils {

	/** Fills the success message from the reply. */
	private interface OnSuccess {
		void fill(JsonObject json, Message msg);
	}

	private static void request(String method, Map<String, String> map, File file, boolean secret,
			final Handler handler, final int ok, final int fail, final OnSuccess onSuccess) {
		RequestParams params;
		try {
			params = AsyncHttpHelp.buildRequestParams(map, method, null);
			if (file != null) {
				params.put("file", file, "image/png");
			}
		} catch (IOException e) {
			handler.sendMessage(handler.obtainMessage(fail, e.getMessage()));
			return;
		}
		AsyncHttpHelp.post(secret, ConstantConfig.getJavaHttpsServer(), params, new HttpResponseCallback() {
			@Override
			public void OnResponseCallback(Response response) {
				if (Response.isSuccessful(response)) {
					Message msg = handler.obtainMessage(ok);
					if (onSuccess != null) {
						onSuccess.fill(response.getResponseJSON(), msg);
					}
					handler.sendMessage(msg);
				} else if (fail != 0) {
					handler.sendMessage(handler.obtainMessage(fail, response.getErrorMessage()));
				}
			}
		});
	}

	/**
	 * The session user from the reply; a known weight sets the plan (40 ml per kg, at most 3000 ml),
	 * and its remindState (empty: 0) the reminder mode.
	 */
	private static User toUser(JsonObject json) {
		User user = new Gson().fromJson(json.get("userInfoModel"), User.class);
		if (!TextUtils.isEmpty(user.getWeight())) {
			GlobalContext.getInstance().plan_water = Math.min(Integer.parseInt(user.getWeight()) * 40, 3000);
		}
		GlobalContext.getInstance().remindState = TextUtils.isEmpty(user.getRemindState()) ? 0 : Integer.parseInt(user.getRemindState());
		return user;
	}

	/**
	 * Logs in and fills the session: 888, or 444 with the error text.
	 */
	public static void login(final String phone, final String password, String installationId,
			Handler handler) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("password", password);
		map.put("installationId", installationId);
		request("galrilio.user.login", map, null, true, handler, 888, 444, new OnSuccess() {
			@Override
			public void fill(JsonObject json, Message msg) {
				Session session = Session.getInstance(GlobalContext.getInstance());
				session.setToKen(json.get("token").getAsString());
				session.setUser(toUser(json));
				session.setUserName(phone);
				session.setPassWrod(password);
				session.setLogin(true);
				session.updateLoginSharePre(true);
				session.startLoginToLogOutListeners(true);
			}
		});
	}

	/**
	 * 360 with isForceUpdate (0 or 1) in obj, or 361.
	 */
	public static void VersionCheck(Map<String, String> map, Handler handler) {
		request("galrilio.app.version.check", map, null, false, handler, 360, 361, new OnSuccess() {
			@Override
			public void fill(JsonObject json, Message msg) {
				msg.obj = json.get("isForceUpdate").getAsInt();
			}
		});
	}

	/**
	 * Saves the given fields and, when bmp is not null, the head image: 821, or 822. The session
	 * user becomes the one the server returns, and the saved nickname the one the drawer reads.
	 */
	public static void updateUserInfo(Map<String, String> map, Bitmap bmp, Handler handler) {
		File file = null;
		if (bmp != null) {
			file = new File(GlobalContext.getInstance().getCacheDir(), "head.png");
			try {
				FileOutputStream out = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				handler.sendMessage(handler.obtainMessage(822, e.getMessage()));
				return;
			}
		}
		request("galrilio.user.update", map, file, false, handler, 821, 822, new OnSuccess() {
			@Override
			public void fill(JsonObject json, Message msg) {
				Session session = Session.getInstance(GlobalContext.getInstance());
				session.setUser(toUser(json));
				session.getSp().edit().putString(Session.SESSION_NICKNAME, session.getUser().getNickName()).commit();
				GlobalContext.getInstance().sendBroadcast(
						new Intent("com.daboo.user.ACTION_IMAGE_CHANGE"));
			}
		});
	}

	/**
	 * Binds (type 1) or unbinds (type 2) a cup: 340, or 351.
	 */
	public static void bindDevice(Map<String, String> map, Handler handler) {
		request("galrilio.device.bind", map, null, false, handler, 340, 351, null);
	}

	/**
	 * 338, or 339.
	 */
	public static void logout(Handler handler) {
		request("galrilio.user.logout", null, null, false, handler, 338, 339, null);
	}

	/**
	 * 352 with the list of RRemindTaskModel in obj, or 353.
	 */
	public static void RemindTaskFind(Map<String, String> map, Handler handler) {
		request("galrilio.remind.task.find", map, null, false, handler, 352, 353, new OnSuccess() {
			@Override
			public void fill(JsonObject json, Message msg) {
				msg.obj = new Gson().fromJson(json.get("list"),
						new TypeToken<ArrayList<RRemindTaskModel>>() {
						}.getType());
			}
		});
	}

	/**
	 * 354, or 355.
	 */
	public static void RemindTaskAdd(Map<String, String> map, Handler handler) {
		request("galrilio.remind.task.add", map, null, false, handler, 354, 355, null);
	}

	/**
	 * 356, or 357.
	 */
	public static void RemindTaskDelete(Map<String, String> map, Handler handler) {
		request("galrilio.remind.task.delete", map, null, false, handler, 356, 357, null);
	}

	/**
	 * 1024 with the list of RUserLogModel in obj and the total (ml) in arg1, or 1025.
	 */
	public static void getUserDringRecord(Map<String, String> map, Handler handler) {
		request("galrilio.drink.record.find", map, null, false, handler, 1024, 1025, new OnSuccess() {
			@Override
			public void fill(JsonObject json, Message msg) {
				msg.obj = new Gson().fromJson(json.get("list"),
						new TypeToken<ArrayList<RUserLogModel>>() {
						}.getType());
				msg.arg1 = json.get("total").getAsInt();
			}
		});
	}

	/**
	 * Uploads one drink record: 1026, or 1027.
	 */
	public static void addUserDringRecord(Map<String, String> map, Handler handler) {
		request("galrilio.drink.record.add", map, null, false, handler, 1026, 1027, null);
	}
}
