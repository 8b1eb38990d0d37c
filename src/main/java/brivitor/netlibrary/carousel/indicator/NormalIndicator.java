/*
 * Draws one dot per page, sized from radius and gap in dp, and paints the highlighted dot over the
 * row at the position held in highlight. A fractional value set by a subclass therefore lands
 * between two dots. This class updates highlight only when a page is selected and ignores
 * scrolling.
 */
package brivitor.netlibrary.carousel.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot highlighted. The pager
 * reports its pages through the OnPageChangeListener methods; the highlight jumps when a page is
 * selected.
 */
public class NormalIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * ARGB: normal dots are half-transparent white, the selected one opaque white.
     */
    private static final int NORMAL_COLOR = 0x80FFFFFF;
    private static final int SELECTED_COLOR = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private int count;
    /** Where the highlight is drawn, in pages (fractional while it moves). */
    protected float highlight;

    public NormalIndicator(Context context) {
        this(context, null);
    }

    public NormalIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // 4 dp and 8 dp in pixels: at density 2 the radius is 8 px and the gap 16 px.
        radius = 4 * density;
        gap = 8 * density;
    }

    /** Sets the number of pages and highlights the first. */
    public void setCount(int count) {
        this.count = count;
        highlight = 0;
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        highlight = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With count 3 at density 1: 3 × 8 + 2 × 8 = 40 px plus padding, and height 8 px. Math.max
        // keeps a count of 0 at padding only, and resolveSize then respects an exact or at-most
        // spec.
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * gap)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = 2 * radius + gap;
        float rowWidth = count * 2 * radius + Math.max(0, count - 1) * gap;
        // Centres the row and gives the centre of the first dot: width 100, no padding and a row
        // of 40 give 30 + 4 = 34, then 50 and 66 with step 16.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setColor(NORMAL_COLOR);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, y, radius, paint);
        }
        // The highlight is skipped with no pages, since there is no dot to mark.
        if (count > 0) {
            paint.setColor(SELECTED_COLOR);
            canvas.drawCircle(left + highlight * step, y, radius, paint);
        }
    }
}
