package com.soltatra.hurecord.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Round avatar pictures made from square or oblong bitmaps.
 */
public class CircleImageUtil {
    /**
     * Largest side of the round picture, in pixels; smaller pictures keep their size.
     */
    private static final int MAX_SIZE = 300;

    /**
     * The centre square of bitmap, scaled down to at most MAX_SIZE, cut to a circle on a
     * transparent ground. A null bitmap gives null.
     */
    public static Bitmap getRoundedCornerBitmapChangeSize(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (side <= 0) {
            return null;
        }
        int size = Math.min(side, MAX_SIZE);
        float scale = (float) size / side;

        // Centres the square part of the source on the output before scaling it.
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - side) / 2f, -(bitmap.getHeight() - side) / 2f);
        matrix.postScale(scale, scale);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }
}
