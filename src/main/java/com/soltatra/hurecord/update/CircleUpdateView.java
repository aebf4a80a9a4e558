/*
 * Draws a circular progress ring: a full background circle with a foreground arc on top that
 * starts at the top and sweeps clockwise in proportion to a progress value from 0 to 100.
 * onMeasure records the centre from the measured size, and setProgress stores the value and
 * invalidates the view so that onDraw repaints with the new sweep.
 */
package com.soltatra.hurecord.update;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class CircleUpdateView extends View {

    private static final String TAG = "CircleUpdateView";
    private Context mCtx;

    private Paint bgCirclePaint = new Paint();
    private Paint fgCirclePaint = new Paint();

    private int circleStrokeWdh = 6;
    /**
     * Six shifted right by one is 3, plus 1, gives 4: half the stroke width plus a pixel, so the
     * stroke stays inside the view's bounds because it is centred on the path.
     */
    private int padding = (circleStrokeWdh>>1) + 1;
    private int centerX;
    private int centerY;
    private int radius;
    private int progress;

    public CircleUpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCtx = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleUpdateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public CircleUpdateView(Context context) {
        this(context, null);
    }

    public CircleUpdateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {

        bgCirclePaint.setColor(0xFF9E9E9E);
        bgCirclePaint.setAntiAlias(true);
        bgCirclePaint.setStyle(Paint.Style.STROKE);
        bgCirclePaint.setStrokeWidth(circleStrokeWdh);

        fgCirclePaint.setColor(0xFF80C4C1);
        fgCirclePaint.setAntiAlias(true);
        fgCirclePaint.setStyle(Paint.Style.STROKE);
        fgCirclePaint.setStrokeWidth(circleStrokeWdh);
    }

    /**
     * Both shapes use the same padding and centre, so the arc lies exactly over the background
     * circle when the view is square.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.WHITE);
        canvas.save();
        canvas.drawCircle(centerX,centerY,centerX - padding,bgCirclePaint);

        RectF oval = new RectF(padding,padding,2*centerX-padding,2*centerY-padding);
        // The sweep is computed in integer arithmetic, so progress 37 gives 37*360/100 = 13320/100
        // = 133 degrees, and 100 gives a full circle; -90 puts the start at the top.
        canvas.drawArc(oval,-90,progress*360/100,false,fgCirclePaint);

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The spec sizes are used whatever their mode, so a width of 200 gives centerX 100 and a
        // ring radius of 100 - 4 = 96 in onDraw.
        centerX = width >> 1;
        centerY = height >> 1;
        radius = centerX;

        setMeasuredDimension(width, height);
    }

    /**
     * invalidate() only schedules a redraw, and onDraw then reads the new value.
     */
    public void setProgress(int progress){
        this.progress = progress;
        invalidate();
    }
}
