// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.api.RefreshHeader), which is not
// served: the header a SmartRefreshLayout shows above its content while the user pulls down to refresh.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {

    /** The view the layout places above its content; the layout sizes it to the header height. */
    View getView();

    /**
     * Called while the header is pulled down or springs back. {@code offset} is how far it shows, in px;
     * {@code percent} is offset / headerHeight, so a value of 1 or more means "release to refresh".
     */
    void onPulling(float percent, int offset, int headerHeight);

    /** The refresh begins (released past the header height, or autoRefresh); the header stays open. */
    void onRefreshStart(RefreshLayout layout, int headerHeight);

    /** The refresh ended (finishRefresh). Returns how many ms the header stays shown before it closes. */
    int onFinish(RefreshLayout layout);
}
