package brivitor.netlibrary.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that expands and collapses. Its first shown child (the handle) is always
 * visible; the children below it are shown only while expanded. Collapsed is the initial state.
 */
public class ExpandableLinearLayout extends LinearLayout {

    private static final long ANIMATION_DURATION = 300;

    private boolean isExpand;
    /** Height drawn while the toggle animation runs; -1 when no animation runs. */
    private int animatedHeight = -1;
    private ValueAnimator animator;

    public ExpandableLinearLayout(Context context) {
        this(context, null);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * Sets the state without animation; a toggle that follows animates from the height shown now
     * to the other state.
     */
    public void setExpand(boolean expand) {
        isExpand = expand;
        if (animator == null) {
            requestLayout();
        }
    }

    /** Switches between expanded and collapsed, animating the height. */
    public void toggle() {
        isExpand = !isExpand;
        if (animator != null) {
            animator.cancel();
        }
        int from = getHeight();
        int to = isExpand ? fullHeight() : collapsedHeight();
        if (from == 0 || from == to) {
            requestLayout();
            return;
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedHeight = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == animation) {
                    animator = null;
                    animatedHeight = -1;
                    requestLayout();
                }
            }
        });
        animatedHeight = from;
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height;
        if (animatedHeight >= 0) {
            height = animatedHeight;
        } else {
            height = isExpand ? fullHeight() : collapsedHeight();
        }
        setMeasuredDimension(getMeasuredWidth(), Math.min(height, getMeasuredHeight()));
    }

    /** The height with every child shown, as LinearLayout measured it. */
    private int fullHeight() {
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            height += childHeight(getChildAt(i));
        }
        return height;
    }

    /** The height with only the first shown child. */
    private int collapsedHeight() {
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                return height + childHeight(child);
            }
        }
        return height;
    }

    private static int childHeight(View child) {
        if (child.getVisibility() == GONE) {
            return 0;
        }
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }
}
