/*
 * Posts a title, text, target link and image to QZone, WeChat Moments or Sina Weibo through the
 * Umeng social SDK. Each public method sets up the platform handler, fills a platform-specific
 * content object, sets it on the one shared mController and calls postShare. The listener shows
 * share_hint5 when the post starts and share_hint6 when it completes with code 200. Each call sets
 * its own content on the shared controller just before posting. Parameter order differs:
 * shareWithQzone takes the title first, while the other two take the URL first.
 */
package com.galrilio.cup.share;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.galrilio.cup.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

public abstract class ShareUtils {
    /** QQ AppKey */
    private static final String App_Key = "YOUR_QQ_APP_KEY";
    /** QQ AppID */
    private static final String AppID = "YOUR_QQ_APP_ID";
    /***微信 AppID*/
    private static final String wxAppID = "YOUR_WECHAT_APP_ID";
    /***微信 AppSecret*/
    private static final String secret = "YOUR_WECHAT_APP_SECRET";
    /***友盟API*/
    public final static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    
    /** 分享到QQ空间 */
    public static void shareWithQzone(final Activity activity, String title, String shareContent, String shareURL, String imageURL){
        // A new handler is built and added to the SDK on every call, bound to the activity that
        // started this share.
        QZoneSsoHandler qzoneSsoHandler = new QZoneSsoHandler(activity, AppID, App_Key);
        qzoneSsoHandler.addToSocialSDK();

        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(title);
        qzone.setShareContent(shareContent);
        qzone.setTargetUrl(shareURL);
        qzone.setShareImage(new UMImage(activity, imageURL));
        mController.setShareMedia(qzone);
        mController.getConfig().closeToast();
        // onStart always shows share_hint5. onComplete logs the code and shows share_hint6 only
        // for code 200, so any other code gives no message beyond the log line.
        mController.postShare(activity, SHARE_MEDIA.QZONE,
        new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                Toast.makeText(activity, R.string.share_hint5, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                Log.d("sharedialog", "qqzone onComplete  arg1 = " + eCode);
                if (eCode == 200) {
                    Toast.makeText(activity, R.string.share_hint6, Toast.LENGTH_SHORT).show();
                    }
                }
        });
    }
    
    /** 分享到微信朋友圈 */
    public static void shareWithWXCircle(final Activity activity, String shareURL, String shareContent, String WXshareTitle, String imageURL){
        UMWXHandler wxCircleHandler = new UMWXHandler(activity, wxAppID, secret);
        // Setting the circle flag points this handler at Moments, which matches the
        // SHARE_MEDIA.WEIXIN_CIRCLE target used in postShare below.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        CircleShareContent circle = new CircleShareContent();
        circle.setTitle(WXshareTitle);
        circle.setShareContent(shareContent);
        circle.setShareImage(new UMImage(activity, imageURL));
        circle.setTargetUrl(shareURL);
        mController.setShareMedia(circle);
        mController.getConfig().closeToast();
        mController.postShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
                Toast.makeText(activity, R.string.share_hint5, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (eCode == 200) {
                    Toast.makeText(activity, R.string.share_hint6, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /** 分享到新浪微博 */
    public static void shareWithSina(final Activity activity, String shareURL, String shareContent, String WXshareTitle, String imageURL){
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler(activity);
        // Sina gets its SSO handler through the shared config rather than through addToSocialSDK.
        // The argument named WXshareTitle is passed on as the Sina title.
        mController.getConfig().setSsoHandler(sinaSsoHandler);
        initSina(activity, shareURL, shareContent, WXshareTitle, imageURL);
    }
    
    /***新浪分享*/
    private static void initSina(final Activity activity, String shareURL, String shareContent, String shareTitle, String imageURL) {
        // This only logs whether a Sina authorization already exists; posting goes ahead either
        // way.
        Log.d("initSina", "是否授权" + OauthHelper.isAuthenticated(activity,SHARE_MEDIA.SINA));
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setTitle(shareTitle);
        sinaShareContent.setShareContent(shareContent);
        sinaShareContent.setShareImage(new UMImage(activity, imageURL));
        sinaShareContent.setTargetUrl(shareURL);
        mController.setShareMedia(sinaShareContent);
        mController.getConfig().closeToast();
        mController.postShare(activity, SHARE_MEDIA.SINA,new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                Toast.makeText(activity, R.string.share_hint5, Toast.LENGTH_SHORT)
                     .show();
            }
            
            @Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
            	// As on the other platforms, a completion code other than 200 ends silently.
            	if (eCode == 200) {
                    Toast.makeText(activity, R.string.share_hint6, Toast.LENGTH_SHORT)
                         .show();
                }
			}
        });
    }
}
