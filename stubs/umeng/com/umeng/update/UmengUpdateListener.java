/*
 * Stand-in for com.umeng.update.UmengUpdateListener of the Umeng update SDK: the answer to an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
