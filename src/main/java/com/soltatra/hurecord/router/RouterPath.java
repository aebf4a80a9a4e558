/*
 * Holds the ARouter route strings for the app's screens and a helper that opens one of them.
 * GoToActivity builds a route from a path and navigates with no extras, so the target page must be
 * registered under exactly the same string.
 */
package com.soltatra.hurecord.router;

import com.alibaba.android.arouter.launcher.ARouter;

public class RouterPath {

    public static final String Page_SPLASH = "/page/splash";
    public static final String Page_MAIN = "/page/main";
    public static final String Page_PLAYAUDIO = "/page/play";
    public static final String Page_AUDIO_RECORD = "/page/audiorecord";
    public static final String Page_PROFILE = "/page/profile";
    public static final String Page_ABOUT = "/page/about";
    public static final String Page_SETTING = "/page/setting";
    public static final String Page_FOCUSAUTHOR = "/page/focusauthor";
    public static final String Page_AUTHORDETAIL = "/page/author";
    public static final String Page_POSTAUDIOS = "/page/postaudios";
    public static final String Page_SELECTBGMUSIC = "/page/selectmusic";
    public static final String Page_LOGIN = "/page/login";

    /**
     * Uses ARouter's singleton, which must have been initialized before this is called.
     */
    public static void GoToActivity(String path) {
        ARouter.getInstance().build(path).navigation();
    }

}
