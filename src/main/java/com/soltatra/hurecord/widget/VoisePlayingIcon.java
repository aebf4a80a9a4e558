package com.soltatra.hurecord.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.soltatra.hurecord.R;

/**
 * Small "now playing" sign: a few vertical bars. While started their heights rise and fall every
 * frame step; stopped, they rest at fixed low heights.
 */
public class VoisePlayingIcon extends View {

    private static final int BAR_NUM = 4;
    private static final long FRAME_DELAY = 100;
    private static final int DEFAULT_SIZE_DP = 20;
    /**
     * Resting heights, as a part of the view height, shown while stopped.
     */
    private static final float[] REST_HEIGHTS = {0.4f, 0.7f, 0.5f, 0.3f};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mHeights = new float[BAR_NUM];
    private boolean mRunning = false;
    private int mStep = 0;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) return;
            mStep++;
            for (int i = 0; i < BAR_NUM; i++) {
                // Each bar follows the same wave, a little behind its left neighbour.
                mHeights[i] = 0.2f + 0.8f * (float) Math.abs(Math.sin(mStep * 0.35 + i * 0.9));
            }
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public VoisePlayingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.baseColor));
        mPaint.setStyle(Paint.Style.FILL);
        System.arraycopy(REST_HEIGHTS, 0, mHeights, 0, BAR_NUM);
    }

    public void start() {
        if (mRunning) return;
        mRunning = true;
        removeCallbacks(mFrame);
        post(mFrame);
    }

    public void stop() {
        mRunning = false;
        removeCallbacks(mFrame);
        System.arraycopy(REST_HEIGHTS, 0, mHeights, 0, BAR_NUM);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRunning) {
            removeCallbacks(mFrame);
            post(mFrame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mFrame);
        super.onDetachedFromWindow();
    }

    /**
     * wrap_content gets a small square of DEFAULT_SIZE_DP.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) return;

        // Bars and gaps share the width equally: BAR_NUM bars with a gap between each pair.
        float unit = width / (float) (BAR_NUM * 2 - 1);
        float bottom = top + height;
        for (int i = 0; i < BAR_NUM; i++) {
            float barLeft = left + i * 2 * unit;
            float barTop = bottom - height * mHeights[i];
            canvas.drawRect(barLeft, barTop, barLeft + unit, bottom, mPaint);
        }
    }
}
