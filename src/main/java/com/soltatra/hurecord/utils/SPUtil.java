package com.soltatra.hurecord.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltatra.hurecord.MainApplication;

/**
 * String values kept in the app's shared preferences. The login is kept under "token" and
 * "avatarurl".
 */
public class SPUtil {
    private static final String SP_NAME = "hurecord_sp";
    private static volatile SPUtil sInstance;

    private SPUtil() {
    }

    public static SPUtil getInstance() {
        if (sInstance == null) {
            synchronized (SPUtil.class) {
                if (sInstance == null) {
                    sInstance = new SPUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Looked up on each call, so the preferences always belong to the running application.
     */
    private SharedPreferences sp() {
        return MainApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Written with commit, so the value is on disk when this returns.
     */
    public void setValue(String key, String value) {
        sp().edit().putString(key, value).commit();
    }

    public String getValue(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public void remove(String key) {
        sp().edit().remove(key).commit();
    }
}
