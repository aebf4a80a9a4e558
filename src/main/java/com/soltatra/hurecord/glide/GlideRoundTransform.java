/*
 * A Glide transformation that rounds the corners of the bitmap it receives, at that bitmap's own
 * size, with no cropping or scaling of its own. The source is painted through a shader into a
 * same-sized ARGB_8888 bitmap, clipped to a rounded rectangle, which leaves the corners
 * transparent. The radius is a dimension resource in pixels, read at construction, and it is part
 * of equality, hashCode and the disk cache key.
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
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;
import com.soltatra.hurecord.R;

import java.security.MessageDigest;

public class GlideRoundTransform extends BitmapTransformation {
    /**
     * This is the key prefix that hashCode and updateDiskCacheKey combine with the radius.
     */
    private static final String ID = "com.soltatra.hurecord.glide.GlideRoundTransform";
    private float radius;// 图片圆角的弧度

    /**
     * GLide图片圆角显示
     */
    public GlideRoundTransform(Context context) {
        this(context, R.dimen.dimen_round_pic);
    }

    /**
     * 构造函数
     *
     * @param context   上下文对象
     * @param resDimens 列表图片圆角像素
     */
    public GlideRoundTransform(Context context, int resDimens) {
        super();
        // The pixel size is rounded to a whole number, so, for example, a resource that resolves
        // to 8.4px gives a radius of 8.
        radius = context.getResources().getDimensionPixelSize(resDimens);
    }

    /**
     * 添加圆角
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the output keeps the incoming bitmap's
        // dimensions, and any cropping must happen in an earlier transformation.
        return roundCrop(pool, bitmap);
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Reuses a pooled bitmap of the exact source size when one exists, otherwise allocates
        // one; the pool's get hands back cleared pixels.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // The rectangle spans the whole source, and both corner radii are equal, so all four
        // corners get the same circular arc.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    // Glide's caches tell transformations apart by these, so the radius belongs in them.
    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(radius));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Example: a radius of 12 adds the ID followed by "12.0", so transforms with different
        // radii never share disk cache entries.
        messageDigest.update((ID + radius).getBytes(CHARSET));
    }
}
