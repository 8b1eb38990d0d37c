/*
 * Keeps one Paint and an alpha for drawing, and a list of ValueAnimators that the subclass builds
 * lazily. start builds the list on first use, attaches each recorded listener and starts every
 * animator; stop strips every update listener and ends the animators that were started. A listener
 * added straight to an animator is therefore lost after one stop, while a recorded one comes back
 * on the next start. Bounds are copied when they change and read through getWidth and getHeight.
 */
package com.brivitor.global.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An animated loading Drawable. A subclass draws one frame in draw(Canvas, Paint) within
 * getWidth() x getHeight() and builds its animators in onCreateAnimators; the animators' update
 * listeners go through addUpdateListener, so they are attached on start and removed on stop.
 */
public abstract class Indicator extends Drawable implements Animatable {

    /**
     * Keyed by animator, so each animator has at most one recorded listener and a later put
     * replaces the earlier one.
     */
    private final Map<ValueAnimator, ValueAnimator.AnimatorUpdateListener> mUpdateListeners = new HashMap<>();
    private ArrayList<ValueAnimator> mAnimators;
    private final Paint mPaint = new Paint();
    /**
     * Drawing alpha in the range 0 to 255, kept apart from the paint.
     */
    private int alpha = 255;
    private Rect drawBounds = new Rect();

    public Indicator() {
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // setColor also sets the paint's alpha from the color, so the stored alpha is applied
        // again before every frame.
        mPaint.setAlpha(alpha);
        draw(canvas, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    /**
     * Builds the animators on the first start, then starts each one with its update listener.
     */
    @Override
    public void start() {
        if (mAnimators == null) {
            mAnimators = onCreateAnimators();
        }
        // isRunning is true once any animator has started, so a second start neither restarts the
        // animators nor adds their listeners twice.
        if (isRunning()) {
            return;
        }
        for (ValueAnimator animator : mAnimators) {
            ValueAnimator.AnimatorUpdateListener listener = mUpdateListeners.get(animator);
            if (listener != null) {
                // An animator with no recorded listener still runs, but its updates cause no
                // redraw.
                animator.addUpdateListener(listener);
            }
            animator.start();
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        // Before the first start there are no animators, so there is nothing to stop.
        if (mAnimators == null) {
            return;
        }
        for (ValueAnimator animator : mAnimators) {
            if (animator.isStarted()) {
                // Removes every update listener, including any not recorded through
                // addUpdateListener; end then jumps the animator to its final value.
                animator.removeAllUpdateListeners();
                animator.end();
            }
        }
    }

    @Override
    public boolean isRunning() {
        if (mAnimators == null) {
            return false;
        }
        for (ValueAnimator animator : mAnimators) {
            if (animator.isStarted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the listener for the animator; it is attached when the indicator starts.
     */
    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener updateListener) {
        mUpdateListeners.put(animator, updateListener);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // A copy is kept so that later changes to the passed Rect do not alter drawBounds.
        drawBounds = new Rect(bounds);
    }

    public void postInvalidate() {
        // Calls invalidateSelf straight away on the calling thread, which reaches the callback
        // view's invalidateDrawable.
        invalidateSelf();
    }

    public int getWidth() {
        // Stays 0 until bounds have been set.
        return drawBounds.width();
    }

    public int getHeight() {
        return drawBounds.height();
    }
}
