/*
 * Stand-in for MobTech MobSDK, com.mob (not served): the SDK's start. The stand-in SMS service
 * needs no key, secret or context, so there is nothing to start.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context ctx) {
    }
}
