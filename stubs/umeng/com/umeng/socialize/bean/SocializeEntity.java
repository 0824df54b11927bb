/*
 * Stand-in for com.umeng.socialize.bean.SocializeEntity of the Umeng social SDK: the share service's
 * own record, handed to share listeners.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
