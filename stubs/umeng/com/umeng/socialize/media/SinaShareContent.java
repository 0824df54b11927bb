/*
 * Stand-in for com.umeng.socialize.media.SinaShareContent of the Umeng social SDK: a share to Sina Weibo.
 */
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
