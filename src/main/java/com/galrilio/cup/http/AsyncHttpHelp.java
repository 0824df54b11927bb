package com.galrilio.cup.http;

import android.text.TextUtils;
import android.util.Log;

import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.interfaces.HttpResponseCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

/**
 * Sends the app's requests to the backend: one POST per call, with the method name, the session
 * token and the call's parameters; the reply reaches the callback on the caller's thread.
 */
public class AsyncHttpHelp {
	private static final String TAG = "AsyncHttpHelp";
	private static final AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(15000);
	}

	/**
	 * Puts the method, the session token (when there is one) and the map into params (a new one
	 * when params is null).
	 */
	public static RequestParams buildRequestParams(Map<String, String> map, String method,
			RequestParams params) throws UnsupportedEncodingException, FileNotFoundException {
		if (params == null) {
			params = new RequestParams();
		}
		params.put("method", method);
		String token = Session.getInstance(GlobalContext.getInstance()).getToKen();
		if (!TextUtils.isEmpty(token)) {
			params.put("token", token);
		}
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				params.put(entry.getKey(), entry.getValue());
			}
		}
		return params;
	}

	/**
	 * POSTs params to url. A reply that holds the session token (secret true) is not logged.
	 */
	public static void post(final boolean secret, String url, RequestParams params,
			final HttpResponseCallback callback) {
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, secret ? "reply " + statusCode : "reply " + responseString);
				callback.OnResponseCallback(Response.newInstance(responseString, Response.SUCCESS, ""));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				Log.d(TAG, "failed " + statusCode, throwable);
				int status;
				int text;
				if (throwable instanceof SocketTimeoutException
						|| throwable instanceof ConnectTimeoutException) {
					status = Response.TIMEOUT;
					text = R.string.network_connect_timeout;
				} else if (statusCode == 0) {
					status = Response.NORESPONSE;
					text = R.string.network_connect_failue;
				} else {
					status = statusCode;
					text = R.string.servicer_unresponse;
				}
				callback.OnResponseCallback(Response.newInstance(responseString, status,
						GlobalContext.getInstance().getString(text)));
			}
		});
	}
}
