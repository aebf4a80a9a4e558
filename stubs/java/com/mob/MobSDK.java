/*
 * Stand-in for MobTech MobSDK, com.mob (not served): the SDK's start. The stand-in SMS service
 * needs no key or secret, so it only keeps the application context.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
    }
}
