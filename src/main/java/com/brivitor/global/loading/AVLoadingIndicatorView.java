/*
 * Draws an Indicator drawable inside the view's padding and starts or stops its animators as the
 * view gains or loses visibility and window attachment. The view registers itself as the
 * drawable's callback, so invalidateSelf calls from the indicator arrive at invalidateDrawable and
 * redraw the view. Size changes hand the area inside the padding to the indicator's bounds, and
 * onDraw shifts the canvas by the left and top padding before drawing.
 */
package com.brivitor.global.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.brivitor.global.R;

/**
 * A loading spinner view: it draws an {@link Indicator} (BallPulseIndicator, three pulsing balls)
 * and runs its animation while the view is shown and attached. show and hide switch it on and off
 * at once; smoothToShow fades it in.
 */
public class AVLoadingIndicatorView extends View {

    /**
     * The content size that onMeasure asks for before padding is added.
     */
    private static final int DEFAULT_SIZE_DP = 48;
    private static final long FADE_DURATION = 300;

    private Indicator mIndicator;
    private final int mDefaultSize;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts the size to pixels; for example, 48 dp at density 3.0 gives 144 px.
        mDefaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP,
                context.getResources().getDisplayMetrics());
        // The color comes from the loadingColor attribute and falls back to gray; the TypedArray
        // must be recycled once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AVLoadingIndicatorView, defStyleAttr, 0);
        int color = a.getColor(R.styleable.AVLoadingIndicatorView_loadingColor, Color.GRAY);
        a.recycle();
        // When the constructor runs, width and height are still 0, so the indicator's bounds stay
        // empty until onSizeChanged.
        setIndicator(new BallPulseIndicator());
        mIndicator.setColor(color);
    }

    private void setIndicator(Indicator indicator) {
        // The old drawable is detached and its scheduled frames are dropped, so it can no longer
        // redraw this view.
        if (mIndicator != null) {
            mIndicator.setCallback(null);
            unscheduleDrawable(mIndicator);
        }
        mIndicator = indicator;
        indicator.setCallback(this);
        updateBounds(getWidth(), getHeight());
    }

    public void show() {
        // Cancels a fade still running from smoothToShow, so it cannot finish after the view has
        // been switched.
        clearAnimation();
        setVisibility(VISIBLE);
    }

    public void hide() {
        clearAnimation();
        setVisibility(GONE);
    }

    /**
     * Shows the view with a short fade-in.
     */
    public void smoothToShow() {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(FADE_DURATION);
        // The visibility change that follows triggers onVisibilityChanged, which starts the
        // indicator while the fade runs.
        startAnimation(fadeIn);
        setVisibility(VISIBLE);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Makes the view accept invalidate and schedule requests coming from its own indicator.
        return who == mIndicator || super.verifyDrawable(who);
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        if (verifyDrawable(dr)) {
            invalidate();
        } else {
            super.invalidateDrawable(dr);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = mDefaultSize + getPaddingLeft() + getPaddingRight();
        int h = mDefaultSize + getPaddingTop() + getPaddingBottom();
        // For example, a default of 144 px with 8 px of padding on each side asks for 160 px;
        // resolveSizeAndState then keeps to an exact or at-most limit from the parent.
        setMeasuredDimension(resolveSizeAndState(w, widthMeasureSpec, 0),
                resolveSizeAndState(h, heightMeasureSpec, 0));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateBounds(w, h);
    }

    private void updateBounds(int w, int h) {
        // The clamp keeps the bounds at zero when the padding is larger than the view.
        int width = Math.max(0, w - getPaddingLeft() - getPaddingRight());
        int height = Math.max(0, h - getPaddingTop() - getPaddingBottom());
        mIndicator.setBounds(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Saving and restoring keeps the padding translation from reaching anything drawn after
        // the indicator.
        int saveCount = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        mIndicator.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ending the animators here removes their update listeners, so a detached view is not
        // asked to redraw.
        mIndicator.stop();
        super.onDetachedFromWindow();
    }

    /**
     * Runs the animation only while the view can be seen.
     */
    private void updateAnimation() {
        // Guards calls that arrive before the constructor has set an indicator.
        if (mIndicator == null) {
            return;
        }
        // isShown also checks every ancestor's visibility, and the window token is null while the
        // view is detached.
        if (getVisibility() == VISIBLE && isShown() && getWindowToken() != null) {
            mIndicator.start();
        } else {
            mIndicator.stop();
        }
    }
}
