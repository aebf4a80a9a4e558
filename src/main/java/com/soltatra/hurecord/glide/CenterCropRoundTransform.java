/*
 * A Glide transformation that first center-crops the image to the requested size through
 * CenterCrop. It then paints the cropped bitmap into a same-sized ARGB_8888 bitmap through a
 * rounded-rectangle shader, which leaves the corners transparent. The corner radius is a dimension
 * resource, read in pixels when the object is constructed; by default it is dimen_round_pic.
 * Equality, hashCode and the disk key all combine ID with that radius.
 */
package com.soltatra.hurecord.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.util.Util;
import com.soltatra.hurecord.R;

import java.security.MessageDigest;

public class CenterCropRoundTransform extends CenterCrop {
    /**
     * This is the key prefix that hashCode and updateDiskCacheKey combine with the radius.
     */
    private static final String ID = "com.soltatra.hurecord.glide.CenterCropRoundTransform";
    private float radius;// 图片圆角的弧度

    public CenterCropRoundTransform(Context context) {
        this(context, R.dimen.dimen_round_pic);
    }

    /**
     * 构造函数
     *
     * @param context   上下文对象
     * @param resDimens 列表图片圆角像素
     */
    public CenterCropRoundTransform(Context context, int resDimens) {
        super();
        // getDimensionPixelSize returns a whole number of pixels, so radius always holds an
        // integral value despite being a float.
        radius = context.getResources().getDimensionPixelSize(resDimens);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The crop runs first, so rounding is applied to an outWidth×outHeight bitmap, and the
        // corners match the displayed size.
        return roundCrop(pool, super.transform(pool, toTransform, outWidth, outHeight));
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Glide's pool.get returns a cleared bitmap, so the pixels outside the rounded rect stay
        // transparent. A new bitmap is created only when the pool has none of this size.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // Example: a 200×100 crop with radius 16 keeps the full rectangle but cuts each corner to
        // a 16-pixel arc.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    // Glide's caches tell transformations apart by these, so the radius belongs in them.
    @Override
    public boolean equals(Object o) {
        return o instanceof CenterCropRoundTransform && ((CenterCropRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(radius));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Example: a radius of 16 contributes the ID followed by "16.0", encoded with Glide's key
        // charset.
        messageDigest.update((ID + radius).getBytes(CHARSET));
    }
}
