/*
 * Stand-in for com.umeng.socialize.weixin.media.CircleShareContent of the Umeng social SDK: a share
 * to the WeChat circle of friends.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
