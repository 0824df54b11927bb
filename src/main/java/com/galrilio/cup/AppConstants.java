/*
 * Static app-wide settings; GlobalContext.initAVOS passes AVOSID and AVOSKEY to
 * AVOSCloud.initialize.
 */
package com.galrilio.cup;

/**
 * APP相关的常量，AVOS信息
 */
public class AppConstants {
    public static String PUSHID = "";
    public static String DEVID = "E0E5CFCE3AB8";
    // 应用id和key
    public static String AVOSID = "YOUR_AVOS_APP_ID";
    public static String AVOSKEY = "YOUR_AVOS_APP_KEY";
}
