package brivitor.netlibrary.carousel.callback;

import android.view.View;

/**
 * Fills the view of one carousel page with its data object.
 */
public interface PageHelperListener<T> {

    void getItemView(View view, T data);
}
