/*
 * Stand-in for com.llew.huawei:verifier (not served): a Huawei-only fix. On Huawei devices the
 * library lifts the system's cap on registered broadcast receivers ("Register too many
 * Broadcast Receivers"). Other makers need nothing, and this stand-in changes nothing on Huawei
 * either; it only notes that the fix is not applied.
 */
package com.llew.huawei.verifier;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class LoadedApkHuaWei {
    private static final String TAG = "LoadedApkHuaWei";

    public static void hookHuaWeiVerifier(Context context) {
        if (context == null || !"huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        Log.i(TAG, "Huawei device: the receiver whitelist fix is not part of this stand-in");
    }
}
