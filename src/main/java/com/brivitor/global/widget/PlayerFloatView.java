/*
 * Implements a draggable floating button. A tap toggles a controller between expanded and
 * collapsed. A drag moves the view inside a FrameLayout and then snaps it to the nearest screen
 * edge. The constructor measures the controller once, and that size plus the screen size passed in
 * bound every move. One touch listener on the option image drives controlMode: taps call the show
 * or close methods, drags move the view, and a drag release stores the snapped margins in SpCache
 * and notifies the TimeCallBack.
 */
package com.brivitor.global.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivitor.global.R;
import com.brivitor.global.utils.UIUtils;

import brivitor.netlibrary.cache.SpCache;

public class PlayerFloatView extends LinearLayout {
    private View floatView_global;
    private ViewGroup floatView_controller;
    private ImageView imageView_option;
    private boolean isAlpha = false;
    /**
     * Finger offsets taken at ACTION_DOWN: mRawX is rawX minus the left margin, and mRawY is
     * screenHeight minus rawY minus the top margin. Both serve as baselines for the move threshold
     * and the drag position.
     */
    private float mRawX;
    private float mRawY;
    private boolean isCrossScreen = true;
    private TimeCallBack callBack;
    private View floatView;
    /**
     * These bounds are read on every touch event, so a change through the setters takes effect on
     * the next gesture and does not move the view by itself.
     */
    private int screenHeight, screenWidth;

    /**
     * Only MOVE and EXPANDED persist between events: MOVE allows dragging and makes a tap expand,
     * while EXPANDED blocks dragging and makes a tap collapse.
     */
    private enum ControlMode {
        HIDE,
        IDLE,
        MOVE,
        EXPANDED,
    }

    private static final int HOLD_TIME = 10;
    private static final int MOVE_DISTANCE_MIN = 8;

    /**
     * 贴边时的位置 LEFT 左 默认 RIGHT 右 TOP 上 BOTTOM 下
     */
    public enum MagneticGravity {
        LEFT, RIGHT, TOP, BOTTOM, NONE
    }

    public enum Direction {
        LEFT, RIGHT
    }

    private ControlMode controlMode;
    /**
     * Margins captured at ACTION_DOWN; MOVE and UP compute positions from them, not from the live
     * layout params.
     */
    int savedTopMargin;
    int savedLeftMargin;
    int videoLevel;
    /**
     * The controller size is measured once and stands in for the view's size when clamping and
     * snapping.
     */
    private int floatView_control_width;
    private int floatView_control_height;

    public int getFloatView_control_width() {
        return floatView_control_width;
    }

    public int getFloatView_control_height() {
        return floatView_control_height;
    }

    @SuppressLint("InflateParams")
    public PlayerFloatView(Context context, int width, int height, int videoLevel) {
        super(context);
        this.screenWidth = width;
        this.screenHeight = height;
        this.videoLevel = videoLevel;
        floatView = this;
        /*
         * 创建布局
		 */
        floatView_global = LayoutInflater.from(context).inflate(R.layout.play_view_float_menu, null);
        floatView_controller = (ViewGroup) floatView_global.findViewById(R.id.control_container);
        // measure(0, 0) passes UNSPECIFIED specs, so the controller reports its wrapped content
        // size before it is attached.
        floatView_controller.measure(0, 0);
        floatView_control_width = floatView_controller.getMeasuredWidth();
        floatView_control_height = floatView_controller.getMeasuredHeight();
        // Starting in MOVE makes the first tap expand and lets dragging work at once.
        controlMode = ControlMode.MOVE;
        addView(floatView_global);
        init(floatView_global);
    }

    public void setScreenHeight(int height) {
        screenHeight = height;
    }

    public void setScreenWidth(int width) {
        screenWidth = width;
    }

    public void setVideoLevel(int videoLevel) {
        this.videoLevel = videoLevel;
    }

    private void init(final View view) {
        imageView_option = (ImageView) view.findViewById(R.id.imageView_close);

        imageView_option.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any action switches to the on icon; setImageOff is the way back to the off icon.
                imageView_option.setImageResource(R.drawable.icon_click_on);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // This cast requires the parent to be a FrameLayout, because other
                        // LayoutParams types throw ClassCastException.
                        FrameLayout.LayoutParams floatLayoutParams = (FrameLayout.LayoutParams) floatView.getLayoutParams();
                        savedLeftMargin = floatLayoutParams.leftMargin;
                        savedTopMargin = floatLayoutParams.topMargin;
                        mRawX = event.getRawX() - savedLeftMargin;
                        mRawY = screenHeight - event.getRawY() - savedTopMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Drags are ignored while EXPANDED. The threshold is measured from the
                        // down point, so once the finger is more than 8 px away on either axis,
                        // every later move applies.
                        if ((controlMode != ControlMode.IDLE && controlMode != ControlMode.MOVE)
                                || !isNeedUpdateViewPosition(mRawX, event.getRawX() - savedLeftMargin, mRawY, screenHeight - event.getRawY() - savedTopMargin)) {
                            break;
                        }
                        // The arguments reduce to savedLeftMargin + (x - x0) and savedTopMargin +
                        // (y - y0). With left 100 and top 300, a finger going from (150, 400) to
                        // (170, 450) puts the view at left 120, top 350.
                        moveViewWithFinger(floatView, event.getRawX() - mRawX, savedTopMargin + mRawY - (screenHeight - event.getRawY() - savedTopMargin));
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release within 8 px of the down point on both axes is a tap (dx 8, dy
                        // 8 is a tap; dx 5, dy 9 is a drag). A fast second tap is dropped.
                        if (!isNeedUpdateViewPosition(mRawX, event.getRawX() - savedLeftMargin, mRawY, screenHeight - event.getRawY() - savedTopMargin)) {
                            if (UIUtils.isFastDoubleClick()) {
                                break;
                            }
                            // Closing notifies the callback and sets MOVE, so the next tap shows
                            // again and dragging works.
                            if (controlMode == ControlMode.EXPANDED || controlMode == ControlMode.IDLE) {
                                closeControllerAndFunction();
                                break;
                            } else {
                                showControllerAndFunction();
                            }
                            break;
                        }

                        // A drag started while EXPANDED also lands here. The view has not moved,
                        // but the snapping still runs and ends in MOVE without onCloseAction.
                        if (controlMode == ControlMode.MOVE) {
                            controlMode = ControlMode.IDLE;
                        }
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) floatView.getLayoutParams();
                        // topDis is the gap below the view and rightDis the gap to its right.
                        int topDis = screenHeight - floatView_control_height - layoutParams.topMargin;
                        int rightDis = screenWidth - floatView_control_width - layoutParams.leftMargin;

                        // The left margin against half the screen width picks a side, and the top
                        // margin against topDis picks upper or lower. The two gaps are then
                        // compared, with ties going to the side edge. For example, on a 1080x1920
                        // screen with a 120x120 controller at left 200, top 1500: topDis is 300,
                        // and since 200 <= 300 the view goes to left 0.
                        if (layoutParams.leftMargin <= screenWidth / 2) {
                            if (layoutParams.topMargin <= topDis) {
                                if (layoutParams.leftMargin <= layoutParams.topMargin) {
                                    //left
                                    layoutParams.leftMargin = 0;
                                } else {
                                    //top
                                    layoutParams.topMargin = 0;
                                }
                            } else {
                                if (layoutParams.leftMargin <= topDis) {
                                    //left
                                    layoutParams.leftMargin = 0;
                                } else {
                                    //bottom
                                    layoutParams.topMargin = screenHeight - floatView_control_height;
                                }
                            }
                        } else {
                            if (layoutParams.topMargin <= topDis) {
                                if (rightDis <= layoutParams.topMargin) {
                                    //right
                                    layoutParams.leftMargin = screenWidth - floatView_control_width;
                                } else {
                                    //top
                                    layoutParams.topMargin = 0;
                                }
                            } else {
                                if (rightDis <= topDis) {
                                    //right
                                    layoutParams.leftMargin = screenWidth - floatView_control_width;
                                } else {
                                    //bottom
                                    layoutParams.topMargin = screenHeight - floatView_control_height;
                                }
                            }
                        }
                        controlMode = ControlMode.MOVE;
                        floatView.setLayoutParams(layoutParams);
                        // Only drag releases write these keys; taps leave them unchanged.
                        SpCache.getInstance(getContext()).putInt("leftMarginF", layoutParams.leftMargin);
                        SpCache.getInstance(getContext()).putInt("topMarginF", layoutParams.topMargin);
                        if (callBack != null) {
                            callBack.callBack();
                        }
                        break;
                    default:
                        break;
                }
                // Returning true consumes the gesture, so the image keeps receiving MOVE and UP.
                return true;
            }
        });

    }

    /**
     * Positions outside the screen minus the controller size are dropped rather than clamped, so
     * the view stays at its last in-range spot. Positions within 10 px of an edge are pulled onto
     * it: rawX 7 becomes 0, while rawX -3 is ignored.
     */
    private void moveViewWithFinger(View view, float rawX, float rawY) {

        if (controlMode == ControlMode.EXPANDED) {
            return;
        }

        if (rawX < 0) {
            return;
        }

        if (rawX > screenWidth - floatView_control_width) {
            return;
        }

        if (rawY < 0) {
            return;
        }

        if (rawY > screenHeight - floatView_control_height) {
            return;
        }

        if (rawX < 10) {
            rawX = 0;
        }

        if (rawX > screenWidth - floatView_control_width - 10) {
            rawX = screenWidth - floatView_control_width;
        }

        if (rawY < 10) {
            rawY = 0;
        }

        if (rawY > screenHeight - floatView_control_height - 10) {
            rawY = screenHeight - floatView_control_height;
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = (int) rawX;
        layoutParams.topMargin = (int) rawY;
        controlMode = ControlMode.MOVE;
        view.setLayoutParams(layoutParams);
    }

    /**
     * @return true : 更新位置
     * false : 不更新位置
     */
    private boolean isNeedUpdateViewPosition(float xDown, float xUp, float yDown, float yUp) {

        //TODO: 如果手指按下，移动了坐标，手指抬起，点击事件将被拦截，导致控制栏不会收起
        return !(Math.abs(xUp - xDown) <= MOVE_DISTANCE_MIN && Math.abs(yUp - yDown) <= MOVE_DISTANCE_MIN);
    }

    /**
     * Marks EXPANDED, which blocks dragging until a drag release or a closing tap sets MOVE again.
     */
    public void showControllerAndFunction() {
        controlMode = ControlMode.EXPANDED;
        imageView_option.setImageResource(R.drawable.icon_click_on);
        if (callBack != null) {
            callBack.onShowAction();
            callBack.callBack();
        }
    }

    private void closeControllerAndFunction() {
        // Returning to MOVE makes the next tap expand again; the icon is left unchanged.
        controlMode = ControlMode.MOVE;
        if (callBack != null) {
            callBack.onCloseAction();
        }
    }

    public void setImageOff() {
        if (imageView_option != null)
            imageView_option.setImageResource(R.drawable.icon_click_off);
        if (controlMode != ControlMode.MOVE) {
        }
    }


    /**
     * Holds one listener; null silences all notifications.
     */
    public void setTimerCallBack(TimeCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * callBack fires after a drag release and after expanding, onShowAction fires on expand, and
     * onCloseAction fires on a collapse tap.
     */
    public interface TimeCallBack {
        void callBack();

        void onCloseAction();

        void onShowAction();
    }

}
