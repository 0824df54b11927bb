/*
 * Wraps the outcome of one HTTP call: newInstance takes the raw body, a status code and an error
 * message. For a 200 status it parses the body as a JSON object with errInfoList, errorCount and
 * successCount. It copies the first error entry's description, code and pkInfo into the response,
 * and schedules a logout when that entry reports an expired session key. The static helpers
 * isSuccessful, hasRresponseMsg and needRefreshOrLogin then judge a finished response, and parseTo
 * maps the kept body text onto caller types with Gson.
 */
package com.galrilio.cup.http;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.server.IM;

import java.lang.reflect.Type;
import java.util.List;

public class Response {
	/**
	 * SUCCESS equals the HTTP 200 code, and only this status makes newInstance parse the body.
	 */
	public static final int SUCCESS = 200;
	public static final int NORESPONSE = 400;
	public static final int CANCEL = 300;
	/**
	 * The negative codes cannot clash with any HTTP status code.
	 */
	public static final int ENETUNREACH = -100;
	public static final int TIMEOUT = -200;
	/**
	 * Together with LOGOUT_PKINFO, this marks an expired-session error in the first errInfoList
	 * entry; both are compared ignoring case.
	 */
	private static final String LOGOUT_ERRORCODE = "jiuwu.system.param.error";
	private static final String LOGOUT_PKINFO = "sessionKey";

	private int responseStatus;
	private JsonObject jsonObject;
	private int successCount = 0;
	private int errorCount = 0;
	private List<ErrDetailInfo> errInfoList = null;
	private String responseJSON = "";

	private String errorMessage = "";
	private String errorCode = "";
	private String pkInfo = "";

	/**
	 * Private, so instances come only from newInstance.
	 */
	private Response() {

	}

	public void setResponseStatus(int status) {
		responseStatus = status;
	}

	public String getPkInfo() {
		return pkInfo;
	}

	public void setPkInfo(String pkInfo) {
		this.pkInfo = pkInfo;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getResponseStatus() {
		return responseStatus;
	}

	public String getResponseString() {
		return responseJSON;
	}

	public JsonObject getResponseJSON() {
		return jsonObject;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public List<ErrDetailInfo> getErrInfoList() {
		return errInfoList;
	}

	@Override
	public String toString() {
		return "ResponseMessage [responseStatus=" + responseStatus
				+ ", responseJSON=" + responseJSON + "]";
	}

	public boolean isNetError() {
		return ENETUNREACH == responseStatus;
	}

	public static Response newInstance(String responseString, int statusCode,
			String errorMessage) {

		Response rm = new Response();
		rm.responseStatus = statusCode;
		rm.errorMessage = errorMessage;
		rm.responseJSON = "";

		// Any other status keeps an empty responseJSON, a null jsonObject and the caller's
		// errorMessage.
		if (rm.responseStatus == Response.SUCCESS) {
			try {
				// Assigned before parsing, so getResponseString still returns the raw body even if
				// parsing below fails.
				rm.responseJSON = responseString;
				JsonParser jsonparser = new JsonParser();
				rm.jsonObject = jsonparser.parse(rm.responseJSON)
						.getAsJsonObject();
				// errInfoList may be absent; Gson then yields null and the block at 126 is
				// skipped.
				rm.errInfoList = new Gson().fromJson(
						rm.jsonObject.get("errInfoList"),
						new TypeToken<List<ErrDetailInfo>>() {
						}.getType());

				// Both counts are required: a missing key makes get return null and this call
				// throw, which lands in the catch below.
				rm.errorCount = rm.jsonObject.get("errorCount").getAsInt();
				rm.successCount = rm.jsonObject.get("successCount").getAsInt();

				// Only the first error entry is used, and each of its fields overwrites the
				// default only when non-null.
				if (rm.errInfoList != null && rm.errInfoList.size() > 0) {
					ErrDetailInfo err = rm.errInfoList.get(0);
					if (err != null && err.getErrorDes() != null) {
						rm.errorMessage = err.getErrorDes();
					}
					if (err != null && err.getErrorCode() != null) {
						rm.errorCode = err.getErrorCode();
					}
					if (err != null && err.getPkInfo() != null) {
						rm.pkInfo = err.getPkInfo();
					}
					// Logout runs 500 ms later through a Handler bound to the calling thread's
					// Looper. A thread without a Looper makes the Handler constructor throw, and
					// the catch then marks the response NORESPONSE.
					if (!TextUtils.isEmpty(rm.pkInfo)
							&& !TextUtils.isEmpty(rm.errorCode)
							&& LOGOUT_ERRORCODE.equalsIgnoreCase(rm.errorCode)
							&& LOGOUT_PKINFO.equalsIgnoreCase(rm.pkInfo)) {

						/* AVOS错误处理应该被全面处理,强行进入登陆界面 */
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								IM.todoLogout();
							}
						}, 500);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Malformed JSON, a non-object body or missing counts all end here, with a
				// localized connection-error message replacing any earlier one.
				rm.responseStatus = Response.NORESPONSE;
				rm.errorMessage = GlobalContext.getInstance().getResources()
						.getString(R.string.service_connect_error);
			}
		}
		return rm;
	}

	public <D> D parseTo(Class<D> clazz) {
		// For a non-200 response responseJSON is empty, so Gson returns null.
		return new Gson().fromJson(responseJSON, clazz);
	}

	public <D> D parseTo(Type type) {
		return new Gson().fromJson(responseJSON, type);
	}

	public static boolean needRefreshOrLogin(Response resultData) {
		// 401 is compared as a raw number; it is not one of the status constants above.
		return resultData != null && resultData.getResponseStatus() == 401;
	}

	public static boolean hasRresponseMsg(Response resultData) {
		// True only when newInstance parsed the body into a JSON object.
		return (resultData != null && resultData.jsonObject != null);
	}

	public static boolean isSuccessful(Response resultData) {
		boolean successed = false;

		if (hasRresponseMsg(resultData)) {
			// Example: status 200 with errorCount 0 and successCount 1 gives true; successCount 0
			// gives false even with no errors.
			if (resultData.getResponseStatus() == Response.SUCCESS
					&& resultData.getErrorCount() <= 0
					&& resultData.getSuccessCount() > 0) {
				successed = true;
			} else {
				successed = false;
			}

			if (LOGOUT_ERRORCODE.equalsIgnoreCase(resultData.errorCode)
					&& LOGOUT_PKINFO.equalsIgnoreCase(resultData.pkInfo)) {
				// session expiry triggers logout in newInstance
			}
		}

		return successed;
	}

}
