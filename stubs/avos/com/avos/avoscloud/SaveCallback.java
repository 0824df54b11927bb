/*
 * Stand-in for com.avos.avoscloud.SaveCallback of the LeanCloud (AVOS) SDK: the answer to a save,
 * given on the main thread; e is null when the save worked.
 */
package com.avos.avoscloud;

public abstract class SaveCallback {

	public abstract void done(AVException e);
}
