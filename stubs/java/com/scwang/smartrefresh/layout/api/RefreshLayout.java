// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.api.RefreshLayout), which is not
// served: the layout as its listeners and header receive it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
