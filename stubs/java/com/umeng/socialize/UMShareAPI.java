/*
 * Stand-in for the Umeng share and sign-in SDK, com.umeng.socialize (not served): QQ and WeChat
 * sign-in are services that can't be had. The account a platform answers with is set on this
 * class (setAccount, by the tests and the start); getPlatformInfo answers onStart, then, on the
 * main thread, onComplete with a copy of that account (keys uid, name, gender, iconurl), or
 * onCancel when no account is set for the platform.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final Map<SHARE_MEDIA, Map<String, String>> accounts = new EnumMap<>(SHARE_MEDIA.class);
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * The account platform signs in with from now on; null takes it away, so the sign-in is
     * cancelled.
     */
    public static void setAccount(SHARE_MEDIA platform, Map<String, String> account) {
        synchronized (accounts) {
            if (account == null) {
                accounts.remove(platform);
            } else {
                accounts.put(platform, new HashMap<>(account));
            }
        }
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        final Map<String, String> account;
        synchronized (accounts) {
            Map<String, String> stored = accounts.get(platform);
            account = stored == null ? null : new HashMap<>(stored);
        }
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    listener.onCancel(platform, UMAuthListener.ACTION_GET_PROFILE);
                } else {
                    listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, account);
                }
            }
        });
    }

    /**
     * The real SDK reads the platform app's answer here; the stand-in answers without another
     * app, so there is nothing to read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
