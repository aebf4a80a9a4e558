package com.soltatra.hurecord.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.glide.CenterCropRoundTransform;
import com.soltatra.hurecord.glide.GlideRoundTransform;

/**
 * Image loading through Glide. Each load is tied to the lifecycle of the Context (an Activity) or
 * Fragment passed in; a load for a destroyed Activity or a detached Fragment is skipped, since
 * Glide refuses those.
 */
public class GlideLoadUtil {
    private static volatile GlideLoadUtil sInstance;

    private GlideLoadUtil() {
    }

    public static GlideLoadUtil getInstance() {
        if (sInstance == null) {
            synchronized (GlideLoadUtil.class) {
                if (sInstance == null) {
                    sInstance = new GlideLoadUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * The picture at its own proportions, with rounded corners (GlideRoundTransform).
     */
    public void load(Context context, String url, ImageView imageView) {
        RequestManager manager = with(context);
        if (manager == null) return;
        manager.load(url)
                .apply(new RequestOptions().transform(new GlideRoundTransform(context)))
                .into(imageView);
    }

    /**
     * A round picture (avatars). The default avatar shows while loading and when there is none.
     */
    public void loadCircle(Context context, String url, ImageView imageView) {
        RequestManager manager = with(context);
        if (manager == null) return;
        manager.load(url).apply(circleOptions()).into(imageView);
    }

    public void loadCircle(Fragment fragment, String url, ImageView imageView) {
        RequestManager manager = with(fragment);
        if (manager == null) return;
        manager.load(url).apply(circleOptions()).into(imageView);
    }

    /**
     * Centre-cropped to the view, then the corners rounded (CenterCropRoundTransform), as the
     * list thumbnails are shown.
     */
    public void loadRoundCorner(Context context, String url, ImageView imageView) {
        RequestManager manager = with(context);
        if (manager == null) return;
        manager.load(url)
                .apply(new RequestOptions().transform(new CenterCropRoundTransform(context)))
                .into(imageView);
    }

    private RequestOptions circleOptions() {
        return RequestOptions.circleCropTransform()
                .placeholder(R.drawable.icon_default_avatar)
                .error(R.drawable.icon_default_avatar);
    }

    private RequestManager with(Context context) {
        if (context == null) return null;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return null;
            }
        }
        return Glide.with(context);
    }

    private RequestManager with(Fragment fragment) {
        if (fragment == null || fragment.getActivity() == null || !fragment.isAdded()) return null;
        return Glide.with(fragment);
    }
}
