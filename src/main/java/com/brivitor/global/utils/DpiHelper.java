package com.brivitor.global.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Display size for the full-screen player.
 */
public class DpiHelper {

    /**
     * Puts the whole display's width in px into size[0] and its height into size[1], in the
     * current orientation.
     */
    public static void getScreenDimension(Activity activity, int[] size) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        size[0] = metrics.widthPixels;
        size[1] = metrics.heightPixels;
    }
}
