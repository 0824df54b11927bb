/*
 * Stand-in for com.umeng.update.UpdateResponse of the Umeng update SDK: a found update, the
 * version that is published.
 */
package com.umeng.update;

public class UpdateResponse {

	public final String version;

	UpdateResponse(String version) {
		this.version = version;
	}
}
