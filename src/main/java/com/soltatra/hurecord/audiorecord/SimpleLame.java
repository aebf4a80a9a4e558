/*
 * Java entry points to a native MP3 encoder that keeps state between calls. Callers run init, then
 * encode and flush, and finally close.
 */
package com.soltatra.hurecord.audiorecord;

public class SimpleLame {

    public native static void init(int inSampleRate, int outChannel,
                                   int outSampleRate, int outBitrate, int quality);

    public static void init(int inSampleRate, int outChannel,
                            int outSampleRate, int outBitrate) {
        // Fills in quality 7 for callers that pass only rate, channel and bitrate settings.
        init(inSampleRate, outChannel, outSampleRate, outBitrate, 7);
    }

    // 返回mp3字节数
    public native static int encode(short[] buffer_l, short[] buffer_r,
                                    int samples, byte[] mp3buf);

    public native static int flush(byte[] mp3buf);

    public native static void close();
}
