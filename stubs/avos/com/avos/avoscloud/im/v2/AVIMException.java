/*
 * Stand-in for com.avos.avoscloud.im.v2.AVIMException of the LeanCloud (AVOS) IM SDK: an IM error
 * answered to a callback.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;

public class AVIMException extends AVException {
}
