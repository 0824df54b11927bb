/*
 * Stand-in for com.avos.avoscloud.AVException of the LeanCloud (AVOS) SDK: an error answered to a callback.
 */
package com.avos.avoscloud;

public class AVException extends Exception {
}
