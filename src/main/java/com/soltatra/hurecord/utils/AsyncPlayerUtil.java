package com.soltatra.hurecord.utils;

import android.media.AsyncPlayer;

/**
 * Plays audio through android.media.AsyncPlayer off the main thread. The record screen keeps a
 * reserved field of this type and only ever stops it.
 */
public class AsyncPlayerUtil {

    private final AsyncPlayer player = new AsyncPlayer("AsyncPlayerUtil");

    public void stop() {
        player.stop();
    }
}
