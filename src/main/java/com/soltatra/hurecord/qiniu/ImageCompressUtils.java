/*
 * Callers chain from(context).load(path).execute(listener). Each execute starts a new thread,
 * which reads the path given to load at that moment, so a later load does not change a job already
 * running. compress does all the work on that thread, throwing for a bad path, for data that is
 * not a picture, or when writing fails. Every Throwable, including an out-of-memory error, comes
 * back through onError, and success returns the written file through onSuccess.
 */
package com.soltatra.hurecord.qiniu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.soltatra.hurecord.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a smaller JPEG of a picture before it is uploaded: decoded with a power-of-two sample size,
 * scaled so its longer side is at most MAX_SIDE, then written at JPEG quality 80 into the cache
 * directory. The work runs off the main thread; the listener is called on the main thread.
 */
public class ImageCompressUtils {

    private static final int MAX_SIDE = 1080;
    private static final int JPEG_QUALITY = 80;

    private final Context context;
    private String sourcePath;

    private ImageCompressUtils(Context context) {
        // The application context is kept so the background thread does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static ImageCompressUtils from(Context context) {
        return new ImageCompressUtils(context);
    }

    public ImageCompressUtils load(String path) {
        this.sourcePath = path;
        return this;
    }

    public void execute(final OnCompressListener listener) {
        // Bound to the main looper, so callbacks reach the main thread whatever thread execute was
        // called from.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final String path = sourcePath;
        // Both the path and the cache directory are resolved before the thread starts, on the
        // caller's thread.
        final File cacheDir = FileUtils.getCacheDirectory(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = compress(path, cacheDir);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(file);
                        }
                    });
                } catch (final Throwable t) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(t);
                        }
                    });
                }
            }
        }).start();
    }

    private static File compress(String path, File cacheDir) throws IOException {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            throw new FileNotFoundException("No picture at " + path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size, without allocating pixels; a width or height of zero or less then
        // means the file could not be decoded as a picture.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not a picture: " + path);
        }
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // The sample size doubles while the decoded picture would still be at least MAX_SIDE
        // long, then a final scale brings the longer side down to MAX_SIDE exactly.
        while (longSide / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + path);
        }
        int decodedLongSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (decodedLongSide > MAX_SIDE) {
            // Continuing the example, 1080/2000 gives a scale of 0.54, and 2000×1500 becomes
            // 1080×810. A picture already at or under 1080 on its longer side skips this step.
            float scale = (float) MAX_SIDE / decodedLongSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap can return the bitmap it was given, and recycling that bitmap
            // would destroy the one about to be written.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        // The name is taken from the current time in milliseconds, so each run writes a new file
        // next to earlier ones.
        File out = new File(cacheDir, "compress_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream os = new FileOutputStream(out);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os)) {
                throw new IOException("Cannot write " + out);
            }
        } finally {
            os.close();
            bitmap.recycle();
        }
        return out;
    }

    public interface OnCompressListener {
        void onSuccess(File file);

        void onError(Throwable e);
    }
}
