// Stand-in for Fresco's com.facebook.drawee.view.SimpleDraweeView (Fresco cannot start under Robolectric:
// its initialisation loads native libraries): an ImageView whose setImageURI(Uri) loads the picture off
// the main thread, from the network (http/https), a local file ("file:") or a "res:" URI naming a drawable by its id, and
// shows it when it arrives (unless another URI was set meanwhile). No Fresco.initialize is needed.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.common.util.UriUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleDraweeView extends ImageView {

    private static final String TAG = "SimpleDraweeView";
    private static final int TIMEOUT_MS = 15000;

    /** The last URI asked for; a picture that arrives for an older one is dropped. */
    private volatile Uri currentUri;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageURI(final Uri uri) {
        currentUri = uri;
        if (uri == null) {
            setImageDrawable(null);
            return;
        }
        final Context context = getContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = load(context, uri);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (drawable != null && uri.equals(currentUri)) {
                            setImageDrawable(drawable);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /** Loads the picture the URI names, or returns null (logged) when it cannot be had. */
    private static Drawable load(Context context, Uri uri) {
        String scheme = uri.getScheme();
        try {
            if (UriUtil.LOCAL_RESOURCE_SCHEME.equals(scheme)) {
                String id = uri.getLastPathSegment();
                if (id == null) {
                    id = uri.getSchemeSpecificPart().replace("/", "");
                }
                return context.getResources().getDrawable(Integer.parseInt(id), context.getTheme());
            }
            if ("file".equals(scheme)) {
                Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
                return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
            }
            if ("http".equals(scheme) || "https".equals(scheme)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.w(TAG, "HTTP " + connection.getResponseCode() + " for " + uri);
                        return null;
                    }
                    InputStream in = connection.getInputStream();
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap == null) {
                            Log.w(TAG, "not a picture: " + uri);
                            return null;
                        }
                        return new BitmapDrawable(context.getResources(), bitmap);
                    } finally {
                        in.close();
                    }
                } finally {
                    connection.disconnect();
                }
            }
            Log.w(TAG, "unsupported URI " + uri);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot load " + uri, e);
        }
        return null;
    }
}
