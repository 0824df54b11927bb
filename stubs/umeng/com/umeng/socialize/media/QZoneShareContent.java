/*
 * Stand-in for com.umeng.socialize.media.QZoneShareContent of the Umeng social SDK: a share to QQ Zone.
 */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
