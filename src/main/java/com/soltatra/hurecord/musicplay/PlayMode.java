package com.soltatra.hurecord.musicplay;

/**
 * How the play list moves on. LIST stops after the last song, SINGLE repeats the current song and
 * LOOP goes back to the first song after the last.
 */
public enum PlayMode {
    LIST,
    SINGLE,
    LOOP
}
