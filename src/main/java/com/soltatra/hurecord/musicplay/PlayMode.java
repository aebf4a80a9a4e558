package com.soltatra.hurecord.musicplay;

/**
 * How the play list moves on. LIST stops after the last song, SINGLE repeats the current song.
 */
public enum PlayMode {
    LIST,
    SINGLE
}
