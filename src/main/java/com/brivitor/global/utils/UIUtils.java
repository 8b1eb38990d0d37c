package com.brivitor.global.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes, unit conversion and tap debouncing.
 */
public class UIUtils {

    private static final long FAST_CLICK_MILLIS = 500;
    private static long sLastClickTime;

    /**
     * {width, height} of the whole display in px.
     */
    public static int[] getWindowSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * True for a tap within 500 ms of the last tap that was let through.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - sLastClickTime < FAST_CLICK_MILLIS && now >= sLastClickTime) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
