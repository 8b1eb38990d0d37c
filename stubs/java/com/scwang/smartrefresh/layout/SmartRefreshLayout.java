// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), which is not
// served: a layout around one scrolling child. Pulled down while the child is at its top, it shows the
// refresh header and, released past the header height, calls onRefresh and stays open until finishRefresh.
// Pulled up while the child is at its bottom (load-more enabled), it shows a loading footer and calls
// onLoadmore, staying open until finishLoadmore.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;
    /** The content follows the finger at this share of its movement. */
    private static final float DRAG_RATE = 0.5f;
    /** The content can be pulled at most this many header (footer) heights. */
    private static final float MAX_DRAG = 2.5f;
    private static final int ANIMATION_MS = 250;

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableAutoLoadmore = true;
    private int headerHeight;
    private int footerHeight;
    private RefreshHeader refreshHeader;
    private View footerView;
    private View contentView;
    private OnRefreshListener onRefreshListener;
    private OnLoadmoreListener onLoadmoreListener;

    private int state = STATE_IDLE;
    /** How far the content is moved: above 0 shows the header, below 0 the footer. */
    private float offset;
    private ValueAnimator animator;

    private final int touchSlop;
    private float downY;
    private float dragStartY;
    private float dragStartOffset;
    private boolean dragging;
    private boolean pullingDown;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        DensityUtil density = new DensityUtil();
        headerHeight = density.dip2px(60);
        footerHeight = density.dip2px(60);
        FrameLayout footer = new FrameLayout(context);
        ProgressBar progress = new ProgressBar(context);
        int size = density.dip2px(24);
        footer.addView(progress, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        footerView = footer;
        addView(footerView, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SmartRefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    /** With auto load-more, a pull up at the bottom loads on release however short it was. */
    public SmartRefreshLayout setEnableAutoLoadmore(boolean enable) {
        // In the library, auto load-more starts loading by itself once the content is scrolled to
        // its bottom, with no pull. This stub loads only after a pull up is released, and the flag
        // just lets a pull shorter than the footer height count.
        enableAutoLoadmore = enable;
        return this;
    }

    public SmartRefreshLayout setHeaderHeightPx(int heightPx) {
        headerHeight = heightPx;
        requestLayout();
        return this;
    }

    public SmartRefreshLayout setFooterHeightPx(int heightPx) {
        footerHeight = heightPx;
        requestLayout();
        return this;
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (refreshHeader != null) {
            removeView(refreshHeader.getView());
        }
        refreshHeader = header;
        addView(header.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        onLoadmoreListener = listener;
        return this;
    }

    /** Ends a refresh: the header closes once the time its onFinish asks for has passed. */
    public SmartRefreshLayout finishRefresh() {
        if (state == STATE_REFRESHING) {
            int delay = refreshHeader != null ? Math.max(0, refreshHeader.onFinish(this)) : 0;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (state == STATE_REFRESHING) {
                        state = STATE_IDLE;
                        animateTo(0);
                    }
                }
            }, delay);
        }
        return this;
    }

    public SmartRefreshLayout finishLoadmore() {
        return finishLoadmore(0);
    }

    /** Ends a load-more: the footer closes after delayMs; until then isLoading() stays true. */
    public SmartRefreshLayout finishLoadmore(int delayMs) {
        if (state == STATE_LOADING) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (state == STATE_LOADING) {
                        state = STATE_IDLE;
                        animateTo(0);
                    }
                }
            }, Math.max(0, delayMs));
        }
        return this;
    }

    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    private View content() {
        if (contentView == null || contentView.getParent() != this) {
            contentView = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != footerView && (refreshHeader == null || child != refreshHeader.getView())) {
                    contentView = child;
                    break;
                }
            }
        }
        return contentView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = content();
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        if (content != null) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            width += content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height += content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        width = resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec);
        height = resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        if (refreshHeader != null) {
            refreshHeader.getView().measure(childWidth, MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        }
        footerView.measure(childWidth, MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        View content = content();
        if (content != null) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin;
            content.layout(cl, ct, cl + content.getMeasuredWidth(), ct + content.getMeasuredHeight());
        }
        if (refreshHeader != null) {
            View header = refreshHeader.getView();
            header.layout(left, top - headerHeight, left + header.getMeasuredWidth(), top);
        }
        footerView.layout(left, bottom, left + footerView.getMeasuredWidth(), bottom + footerHeight);
        applyOffset();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && state == STATE_IDLE && startDrag(ev)) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    float target = dragStartOffset + (ev.getY() - dragStartY) * DRAG_RATE;
                    moveTo(pullingDown ? Math.max(0f, Math.min(target, headerHeight * MAX_DRAG))
                            : Math.min(0f, Math.max(target, -footerHeight * MAX_DRAG)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Starts a pull when the finger has moved past the slop in a direction the content cannot scroll. */
    private boolean startDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        View content = content();
        if (content == null) {
            return false;
        }
        if (dy > touchSlop && enableRefresh && !canScroll(content, -1, ev.getX(), ev.getY())) {
            pullingDown = true;
        } else if (dy < -touchSlop && enableLoadmore && !canScroll(content, 1, ev.getX(), ev.getY())) {
            pullingDown = false;
        } else {
            return false;
        }
        if (animator != null) {
            animator.cancel();
        }
        dragging = true;
        dragStartY = ev.getY();
        dragStartOffset = offset;
        return true;
    }

    /** Whether the view, or a scrolling view inside it under the point (x, y in its parent), can scroll that way. */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float localX = x - view.getLeft() - view.getTranslationX() + view.getScrollX();
            float localY = y - view.getTop() - view.getTranslationY() + view.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && localX >= child.getLeft() && localX < child.getRight()
                        && localY >= child.getTop() && localY < child.getBottom()
                        && canScroll(child, direction, localX, localY)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void release() {
        if (pullingDown && offset >= headerHeight) {
            state = STATE_REFRESHING;
            animateTo(headerHeight);
            if (refreshHeader != null) {
                refreshHeader.onRefreshStart(this, headerHeight);
            }
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            }
        } else if (!pullingDown && offset < 0 && (enableAutoLoadmore || -offset >= footerHeight)) {
            state = STATE_LOADING;
            animateTo(-footerHeight);
            if (onLoadmoreListener != null) {
                onLoadmoreListener.onLoadmore(this);
            }
        } else {
            animateTo(0);
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void moveTo(float newOffset) {
        offset = newOffset;
        applyOffset();
        if (refreshHeader != null && offset >= 0 && headerHeight > 0) {
            refreshHeader.onPulling(offset / headerHeight, (int) offset, headerHeight);
        }
    }

    private void applyOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
