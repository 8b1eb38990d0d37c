/*
 * Presenter contract exposing a single destroy() callback for implementations to define.
 */
package brivitor.netlibrary.base;

public interface BasePresenter {
    void destroy();
}
