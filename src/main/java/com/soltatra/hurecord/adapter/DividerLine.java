/*
 * Draws solid divider bars on top of a RecyclerView's laid-out children with one shared Paint.
 * With VERTICAL, the default, it draws a horizontal bar under each child; any other orientation
 * draws a vertical bar to the right of each child. getItemOffsets is not overridden, so no space
 * is reserved and the bars overlap whatever lies below or beside each child. size starts at 0, so
 * the bars have no thickness until setSize is called.
 */
package com.soltatra.hurecord.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerLine extends RecyclerView.ItemDecoration {
    /**
     * List Divide Vertical
     */
    public static final int VERTICAL = 1;
    /**
     * List Divide Horizontal
     */
    public static final int HORIZONTAL = 0;

    private int size;
    /**
     * Only recorded here; the paint set in setColor is what drawing uses.
     */
    private int color;
    private int orientation;
    private Paint paint;

    public DividerLine() {
        this(VERTICAL);
    }

    public DividerLine(int orientation) {
        this.orientation = orientation;
        paint = new Paint();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // The test is only against VERTICAL, so HORIZONTAL or any other number picks vertical
        // bars.
        if (orientation == VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    /**
     * set the divide line color
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    /**
     * divide line thickness
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * vertical line
     */
    protected void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // Example: child right 300, rightMargin 8, size 2 gives a bar from x 308 to 310, as
            // tall as the list minus its top and bottom padding.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + this.size;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    /**
     * horizontal line
     */
    protected void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.
                    getLayoutParams();
            // Example: child bottom 120, bottomMargin 4, size 1 gives a bar from y 124 to 125, as
            // wide as the list minus its side padding.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + size;
            c.drawRect(left, top, right, bottom, paint);
        }
    }
}
