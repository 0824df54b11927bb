/*
 * Stand-in for com.umeng.socialize.bean.SocializeConfig of the Umeng social SDK: the one share
 * configuration, holding the sign-on handlers added to it.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {

	private static final SocializeConfig config = new SocializeConfig();

	private final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return config;
	}

	/** This stand-in shows no toasts of its own. */
	public void closeToast() {
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.add(handler);
	}
}
