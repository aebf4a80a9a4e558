/*
 * Converts one whole PCM file to MP3 on its own thread. The file is read into a single short
 * array, encoded in one native call, flushed, and written out. The result is then posted to the
 * handler as an empty message. SimpleLame is driven in a fixed order: init, encode, flush, then
 * close. Because close sits in the finally block, it runs on every exit, including the early
 * return after a failed encode.
 */
package com.soltatra.hurecord.audiorecord;

import android.os.Handler;
import android.util.Log;

import com.soltatra.hurecord.utils.AudioUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DataEncodeThread extends Thread {

    private static final String TAG = "DataEncodeThread";
    public static final int PROCESS_STOP = 1;

    private Handler handler;
    private String pcmFilePath;
    private String mp3FilePath;
    private byte[] mp3Buffer;
    private FileOutputStream os;

    public DataEncodeThread(String pcmFilePath, String mp3FilePath, Handler handler) {
        this.handler = handler;
        this.pcmFilePath = pcmFilePath;
        this.mp3FilePath = mp3FilePath;
    }

    @Override
    public void run() {

        File pcmFile = new File(this.pcmFilePath);
        int fileSize = (int) pcmFile.length();
        int shortSize = fileSize / 2;
        // The output space grows with the input: a 1000-byte file gives 2 * 1000 * 1.25 + 7200 =
        // 9700 bytes. Both encode and flush write into this buffer from its start.
        mp3Buffer = new byte[(int) (2 * fileSize * 1.25 + 7200)];
        short[] tempBuffer = new short[shortSize];
        SimpleLame.init(AudioUtil.FREQUENCY,
                AudioUtil.CHANNELS,
                AudioUtil.FREQUENCY, 32);
        try {
            BufferedInputStream pcm = new BufferedInputStream(new FileInputStream(pcmFile));
            DataInputStream dis = new DataInputStream(pcm);
            int i = 0;
            while (dis.available() > 0) {
                // Each readShort consumes two bytes, so for an even-length file i stops at
                // shortSize and fills tempBuffer exactly.
                tempBuffer[i] = dis.readShort();
                ++i;
            }
            dis.close();
            // The same array is passed as both the left and right input. A negative return means
            // the native encoder failed, and no MP3 file is created.
            int encodedSize = SimpleLame.encode(tempBuffer, tempBuffer, shortSize, mp3Buffer);
            if (encodedSize < 0) {
                Log.e(TAG, "Lame encoded size: " + encodedSize);
                // encoding failed
                handler.sendEmptyMessage(101);
                return;
            }

            FileOutputStream mp3Os = new FileOutputStream(this.mp3FilePath);
            // The encoded bytes must be written out now, because flush below refills mp3Buffer
            // from offset 0 and would overwrite them.
            mp3Os.write(mp3Buffer, 0, encodedSize);
            // lame keeps the last samples back until it is flushed
            int flushSize = SimpleLame.flush(mp3Buffer);
            if (flushSize > 0) {
                mp3Os.write(mp3Buffer, 0, flushSize);
            }
            mp3Os.close();
            // encoding finished
            handler.sendEmptyMessage(100);
        } catch (Exception e) {
            e.printStackTrace();
            // Any read, write or native exception ends up here and reports the same failure code
            // as a negative encode size.
            handler.sendEmptyMessage(101);
        } finally {
            SimpleLame.close();
        }
    }
}
