/*
 * Stand-in for com.umeng.socialize.controller.UMServiceFactory of the Umeng social SDK: makes the share service.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
