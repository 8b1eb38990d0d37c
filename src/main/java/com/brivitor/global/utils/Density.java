package com.brivitor.global.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen adaptation by density: an activity's dp are scaled so that its screen width is always
 * DESIGN_WIDTH_DP wide, as its layouts were designed.
 */
public class Density {

    public static final float DESIGN_WIDTH_DP = 360f;

    /**
     * Sets the activity's density from the app's width; to be called before setContentView (the
     * player calls it before super.onCreate). Text keeps the user's font scale.
     */
    public static void setDefault(Activity activity) {
        DisplayMetrics appMetrics = activity.getApplication().getResources().getDisplayMetrics();
        float targetDensity = appMetrics.widthPixels / DESIGN_WIDTH_DP;
        float targetScaledDensity = targetDensity * (appMetrics.scaledDensity / appMetrics.density);
        DisplayMetrics activityMetrics = activity.getResources().getDisplayMetrics();
        activityMetrics.density = targetDensity;
        activityMetrics.scaledDensity = targetScaledDensity;
        activityMetrics.densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensity);
    }
}
