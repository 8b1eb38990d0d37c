package brivitor.netlibrary.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text button that draws a ripple spreading from the touch point. Clicks go through the normal
 * click listener; no ripple is drawn while the view is disabled or not clickable.
 */
public class RippleView extends TextView {

    private static final long RIPPLE_DURATION = 400;
    private static final int RIPPLE_COLOR = 0x33FFFFFF;

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX;
    private float touchY;
    private float radius;
    /** True while a ripple is drawn. */
    private boolean clickState;
    private ValueAnimator animator;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ripplePaint.setColor(RIPPLE_COLOR);
    }

    /**
     * Sets whether the ripple is drawn. False clears a ripple still spreading, e.g. when the view
     * is bound to new data; true draws it again at the last touch point.
     */
    public void setClickState(boolean clickState) {
        if (!clickState && animator != null) {
            animator.cancel();
        }
        this.clickState = clickState;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled() && isClickable()) {
            touchX = event.getX();
            touchY = event.getY();
            startRipple();
        }
        return super.onTouchEvent(event);
    }

    private void startRipple() {
        if (animator != null) {
            animator.cancel();
        }
        float maxRadius = (float) Math.hypot(Math.max(touchX, getWidth() - touchX),
                Math.max(touchY, getHeight() - touchY));
        clickState = true;
        animator = ValueAnimator.ofFloat(0, maxRadius);
        animator.setDuration(RIPPLE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == animation) {
                    animator = null;
                    clickState = false;
                    invalidate();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clickState) {
            canvas.drawCircle(touchX + getScrollX(), touchY + getScrollY(), radius, ripplePaint);
        }
    }
}
