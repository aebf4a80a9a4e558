package com.soltatra.hurecord.utils;

import com.soltatra.hurecord.MainApplication;

/**
 * String resources read through the application, filled with their format arguments. The
 * resource's format must hold the placeholders the method name says (%d for Int, %s for Str).
 */
public class StringUtil {

    public static String CpStrGet(int resId) {
        return MainApplication.getInstance().getString(resId);
    }

    public static String CpStrIntPara(int resId, int para) {
        return MainApplication.getInstance().getString(resId, para);
    }

    public static String CpStrInt2Para(int resId, int para1, int para2) {
        return MainApplication.getInstance().getString(resId, para1, para2);
    }

    public static String CpStrStrPara(int resId, String para) {
        return MainApplication.getInstance().getString(resId, para);
    }

    public static String CpStrStr2Para(int resId, String para1, String para2) {
        return MainApplication.getInstance().getString(resId, para1, para2);
    }
}
