// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.util.DensityUtil), which is not
// served: dp to px at the screen's density.
package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

public class DensityUtil {

    public int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
