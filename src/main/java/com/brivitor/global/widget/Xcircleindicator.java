/*
 * initData and setCurrentPage set the page count, window size and current page. The size and
 * spacing setters request a new layout because onMeasure sizes the view to exactly the visible
 * dots, while the colour setters only redraw. onDraw centres the row in the padded area and picks
 * which pages it shows through firstVisible, which clamps the window to the page range.
 */
package com.brivitor.global.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots for a pager: every page is a stroked circle and the current page is filled. With
 * more pages than maxVisible (see initData), only a window of maxVisible dots around the current
 * page is drawn.
 */
public class Xcircleindicator extends View {

    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius and gap are in pixels; circleInterval copies only the initial radius, so a later
     * setRadius leaves the gap as it is.
     */
    private int radius = 4;
    private int circleInterval = radius;
    private int count;
    private int maxVisible;
    private int currentPage;

    public Xcircleindicator(Context context) {
        this(context, null);
    }

    public Xcircleindicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(2);
        mPaintStroke.setColor(Color.GRAY);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.WHITE);
    }

    /**
     * @param count      number of pages
     * @param maxVisible greatest number of dots drawn at once
     */
    public void initData(int count, int maxVisible) {
        this.count = Math.max(0, count);
        this.maxVisible = Math.max(1, maxVisible);
        // Shrinking the count pulls the current page back onto the last page, or to 0 when there
        // are no pages.
        if (currentPage >= this.count) {
            currentPage = Math.max(0, this.count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        // With no pages, count - 1 is -1 and the outer max turns the result into 0.
        this.currentPage = Math.max(0, Math.min(currentPage, count - 1));
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setCircleInterval(int circleInterval) {
        this.circleInterval = circleInterval;
        requestLayout();
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        mPaintStroke.setColor(strokeColor);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    private int visibleCount() {
        return Math.min(count, maxVisible);
    }

    /**
     * The first page of the drawn window, which keeps the current page near its middle.
     */
    private int firstVisible() {
        int visible = visibleCount();
        int first = currentPage - visible / 2;
        // With 10 pages, 5 visible and page 8 current, first is 6 and is clamped to 5, showing
        // pages 5 to 9; with page 1 current, -1 is clamped to 0.
        return Math.max(0, Math.min(first, count - visible));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int visible = visibleCount();
        int stroke = (int) Math.ceil(mPaintStroke.getStrokeWidth());
        // A full stroke width is added because half of it reaches past each end circle; 5 dots of
        // radius 4 with gap 4 and stroke 2 need 40 + 16 + 2 = 58 px plus padding.
        int w = getPaddingLeft() + getPaddingRight()
                + (visible > 0 ? visible * 2 * radius + (visible - 1) * circleInterval + stroke : 0);
        int h = getPaddingTop() + getPaddingBottom() + 2 * radius + stroke;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int visible = visibleCount();
        if (visible == 0) {
            return;
        }
        float rowWidth = visible * 2 * radius + (visible - 1) * circleInterval;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int first = firstVisible();
        for (int i = 0; i < visible; i++) {
            float cx = left + radius + i * (2 * radius + circleInterval);
            if (first + i == currentPage) {
                // The fill is drawn before the outline so the current dot keeps its stroked border
                // on top.
                canvas.drawCircle(cx, cy, radius, mPaintFill);
            }
            canvas.drawCircle(cx, cy, radius, mPaintStroke);
        }
    }
}
