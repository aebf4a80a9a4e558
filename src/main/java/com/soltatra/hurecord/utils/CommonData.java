package com.soltatra.hurecord.utils;

import android.text.TextUtils;

import com.soltatra.hurecord.musicplay.IPlayback;
import com.soltatra.hurecord.pojo.UserDetail;

import java.util.HashSet;

/**
 * Process-wide state. The login is token (sent as the access-token header), avatarUrl and
 * mUserInfo; LoginActivity fills them, SplashActivity restores token and avatarUrl from SPUtil
 * ("token", "avatarurl"), and clearLogin ends it (log out).
 */
public class CommonData {
    /**
     * Empty when nobody is logged in.
     */
    public static String token = "";
    public static String avatarUrl = "";
    /**
     * Details of the logged-in user. Null until a login or a fetch of the user details fills it,
     * even while token is set (a login restored at the start).
     */
    public static UserDetail mUserInfo;
    /**
     * The bound PlaybackService, published by MainActivity; null until the service is bound.
     */
    public static IPlayback curPlayer;
    /**
     * Ids of the posts played in this process; lists show their titles greyed.
     */
    public static HashSet<Integer> playedAudioIds = new HashSet<>();

    /**
     * A login exists as long as a token is held.
     */
    public static boolean userLogined() {
        return !TextUtils.isEmpty(token);
    }

    /**
     * Ends the login here and in the saved preferences ("token", "avatarurl"), so it is not
     * restored at the next start.
     */
    public static void clearLogin() {
        token = "";
        avatarUrl = "";
        mUserInfo = null;
        SPUtil.getInstance().remove("token");
        SPUtil.getInstance().remove("avatarurl");
    }
}
