package brivitor.netlibrary.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads the pictures of the carousel pages with Glide.
 */
public class GlideLoader {

    /**
     * Shows the picture named by source (a URL, a file, a Uri or a drawable resource id) in view.
     */
    public void display(Context context, Object source, ImageView view) {
        Glide.with(context).load(source).into(view);
    }
}
