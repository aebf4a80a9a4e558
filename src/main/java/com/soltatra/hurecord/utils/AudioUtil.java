package com.soltatra.hurecord.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;

import java.io.File;

/**
 * Recording settings shared by AudioRecord, AudioTrack and the MP3 encoder, and the files of the
 * current take: the raw PCM (16-bit samples, big-endian as DataOutputStream writes them) and the
 * MP3 encoded from it.
 */
public class AudioUtil {

    public static final int FREQUENCY = 16000;
    /**
     * 1 means mono to all three users: AudioRecord and AudioTrack take the default channel
     * configuration as mono, and lame takes it as the channel count.
     */
    @SuppressWarnings("deprecation")
    public static final int CHANNELS = AudioFormat.CHANNEL_CONFIGURATION_DEFAULT;
    public static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private static final String PCM_FILE_NAME = "record.pcm";
    private static final String MP3_FILE_NAME = "record.mp3";

    public static File pcmFile(Context context) {
        return new File(FileUtils.getCacheDirectory(context), PCM_FILE_NAME);
    }

    public static String pcmFilePath(Context context) {
        return pcmFile(context).getAbsolutePath();
    }

    public static String mp3FilePath(Context context) {
        return new File(FileUtils.getCacheDirectory(context), MP3_FILE_NAME).getAbsolutePath();
    }

    /**
     * Clears the previous take, so a new recording starts from empty files.
     */
    public static void initAction(Activity activity) {
        File pcm = pcmFile(activity);
        if (pcm.exists()) {
            pcm.delete();
        }
        File mp3 = new File(mp3FilePath(activity));
        if (mp3.exists()) {
            mp3.delete();
        }
    }
}
