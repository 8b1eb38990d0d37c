/*
 * Contract for views that signal when loading starts and ends.
 */
package brivitor.netlibrary.base;

public interface BaseView {
    /*加载提示：开始加载、加载完毕*/

    void startLoad();

    void endLoad();

}
