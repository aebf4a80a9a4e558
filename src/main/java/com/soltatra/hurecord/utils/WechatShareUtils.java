/*
 * Shares a link to WeChat through its open SDK as a web page message. The two public send methods
 * differ only in the scene, a chat or the timeline, and both go through sendWebpage. sendWebpage
 * first checks that the WeChat package is installed, then registers APP_ID and builds the request
 * from the title, the text and the url. shareNewsUrl gives the page link for a post id, joined
 * onto the API host.
 */
package com.soltatra.hurecord.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a post to WeChat as a web page message, to a chat or to the timeline.
 */
public class WechatShareUtils {
    /**
     * The app's id at WeChat's open platform.
     */
    public static final String APP_ID = "wx7f3a9c1e5b2d8046";

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    /**
     * Made lazily under the class lock in getInstance. The object holds no state of its own.
     */
    private static WechatShareUtils instance;

    private WechatShareUtils() {
    }

    public static synchronized WechatShareUtils getInstance() {
        if (instance == null) {
            instance = new WechatShareUtils();
        }
        return instance;
    }

    public void sendToWeiXin(Context context, String title, String content, String url) {
        sendWebpage(context, title, content, url, SendMessageToWX.Req.WXSceneSession);
    }

    public void sendToWeiXinTimeline(Context context, String title, String content, String url) {
        sendWebpage(context, title, content, url, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * Without WeChat installed nothing is sent.
     */
    private void sendWebpage(Context context, String title, String content, String url, int scene) {
        if (!isWeixinAvilible(context)) {
            CommonUtil.trackLogDebug("WeChat is not installed, nothing shared");
            return;
        }
        // A new api object is made and registered with APP_ID on each share, so nothing needs to
        // be set up beforehand.
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction only has to tell requests apart, so the current time in milliseconds
        // serves.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // sent tells only whether the request was handed to WeChat. It is logged and otherwise
        // ignored, and sendWebpage returns nothing either way.
        boolean sent = api.sendReq(req);
        CommonUtil.trackLogDebug("WeChat share scene " + scene + " sent = " + sent);
    }

    /**
     * The page WeChat opens for post id, on the API host: for example id 12 gives
     * "<API_HOST>/share/article/12".
     */
    public static String shareNewsUrl(int id) {
        String host = RetrofitConfig.API_HOST;
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host + "/share/article/" + id;
    }

    /**
     * Whether the WeChat app (package com.tencent.mm) is installed.
     */
    public static boolean isWeixinAvilible(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // reaching the return means WeChat is present.
            context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
