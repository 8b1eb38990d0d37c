/*
 * Keeps two values for drawing: progress, set through setProgress, and flikerFraction, advanced by
 * a repeating animator. setProgress and onAttachedToWindow both go through updateFliker, which
 * runs the animator only while the view is attached and the progress lies strictly between 0 and
 * 100. Each tick stores the fraction and invalidates, and onDraw paints fill, band, outline and
 * percentage in that order.
 */
package com.brivitor.global.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.brivitor.global.R;

/**
 * A download progress bar: a rounded outline filled up to the progress (0-100) with the percentage
 * written in the middle. While the download runs, a light band sweeps over the filled part; at 100
 * the bar is full and still.
 */
public class FlikerProgressBar extends View {

    /**
     * Time in ms for the band to cross the filled part once; the sweep then restarts from the
     * left.
     */
    private static final long FLIKER_DURATION = 1200;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint flikerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int progressColor;
    private float progress;
    private float flikerFraction;
    private ValueAnimator flikerAnimator;

    public FlikerProgressBar(Context context) {
        this(context, null);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlikerProgressBar);
        progressColor = a.getColor(R.styleable.FlikerProgressBar_progressColor, Color.rgb(0x2D, 0x8C, 0xF0));
        float textSize = a.getDimension(R.styleable.FlikerProgressBar_progressTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        a.recycle();
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(stroke);
        borderPaint.setColor(progressColor);
        progressPaint.setColor(progressColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param progress percent, clamped to 0-100
     */
    public void setProgress(float progress) {
        // A value of 120 becomes 100, which also stops the band; -5 becomes 0.
        this.progress = Math.max(0f, Math.min(100f, progress));
        updateFliker();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar is twice as tall as the percentage text.
        int h = (int) Math.ceil(textPaint.getTextSize() * 2) + getPaddingTop() + getPaddingBottom();
        // Width follows the parent's spec; height is the text-based size unless the spec fixes or
        // caps it, so 14 sp text at density 2 is 28 px, giving 56 px plus padding.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The half-stroke inset keeps the outline, which is centred on the rectangle's edge,
        // inside the view.
        float half = borderPaint.getStrokeWidth() / 2;
        rect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        float radius = rect.height() / 2;
        // On a 200 px wide bar at 25 percent, filled is 50 px.
        float filled = rect.width() * progress / 100f;
        if (filled > 0) {
            canvas.save();
            // Clipping a full-size rounded rectangle, rather than drawing a shorter one, keeps the
            // fill's left end the same shape as the outline while its right edge stays straight.
            canvas.clipRect(rect.left, rect.top, rect.left + filled, rect.bottom);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
            if (progress < 100f) {
                // The light band moves from the left edge to the end of the filled part.
                float band = rect.height() * 2;
                // At fraction 0 the band lies fully left of the bar, and at 1 it starts at the
                // fill's end, where the clip hides it. With a 20 px tall bar, band 40 and filled
                // 50, fraction 0.5 puts x at left + 5.
                float x = rect.left - band + (filled + band) * flikerFraction;
                // The transparent ends with CLAMP leave everything outside the band untinted; a
                // new shader is built for each frame because x changes.
                flikerPaint.setShader(new LinearGradient(x, 0, x + band, 0,
                        new int[]{Color.TRANSPARENT, 0x66FFFFFF, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
                canvas.drawRoundRect(rect, radius, radius, flikerPaint);
            }
            canvas.restore();
        }
        canvas.drawRoundRect(rect, radius, radius, borderPaint);

        // The cast truncates, so 99.9 shows as 99% and only 100 shows 100%.
        String text = (int) progress + "%";
        // ascent is negative, so this shifts the baseline to put the text's vertical middle on the
        // bar's centre.
        float textY = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        textPaint.setColor(progressColor);
        canvas.drawText(text, rect.centerX(), textY, textPaint);
        // The part of the text over the filled bar is drawn white.
        canvas.save();
        canvas.clipRect(rect.left, rect.top, rect.left + filled, rect.bottom);
        textPaint.setColor(Color.WHITE);
        canvas.drawText(text, rect.centerX(), textY, textPaint);
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateFliker();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopFliker();
        super.onDetachedFromWindow();
    }

    /**
     * The band runs only while the bar is attached and partly filled.
     */
    private void updateFliker() {
        // A null window token means the view is not attached; progress set before attaching starts
        // the band later, in onAttachedToWindow.
        if (getWindowToken() == null || progress <= 0f || progress >= 100f) {
            stopFliker();
            return;
        }
        // An animator that is already running is kept, so repeated setProgress calls do not
        // restart the sweep.
        if (flikerAnimator == null) {
            flikerAnimator = ValueAnimator.ofFloat(0f, 1f);
            flikerAnimator.setDuration(FLIKER_DURATION);
            flikerAnimator.setRepeatCount(ValueAnimator.INFINITE);
            flikerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    flikerFraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            flikerAnimator.start();
        }
    }

    private void stopFliker() {
        if (flikerAnimator != null) {
            flikerAnimator.cancel();
            flikerAnimator = null;
        }
    }
}
