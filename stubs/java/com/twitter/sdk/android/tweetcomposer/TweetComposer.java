// Stand-in for Twitter Kit's tweet composer (com.twitter.sdk.android.tweetcomposer.TweetComposer), not
// rebuilt: show() opens the tweet web-intent address (ACTION_VIEW on
// https://twitter.com/intent/tweet?text=<text>&url=<url>). The web intent cannot carry a picture, so the
// image is accepted and not kept.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.net.URL;

public class TweetComposer {

    private TweetComposer() {
    }

    public static class Builder {

        private static final String WEB_INTENT_ADDRESS = "https://twitter.com/intent/tweet";

        private final Context context;
        private String text;
        private URL url;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri image) {
            // Ignored here; Twitter Kit attaches the image when the installed Twitter app composes
            // the tweet.
            return this;
        }

        public void show() {
            Uri.Builder address = Uri.parse(WEB_INTENT_ADDRESS).buildUpon();
            if (text != null) {
                address.appendQueryParameter("text", text);
            }
            if (url != null) {
                address.appendQueryParameter("url", url.toString());
            }
            // Twitter Kit prefers the installed Twitter app's composer; this stub always opens the
            // web address.
            Intent intent = new Intent(Intent.ACTION_VIEW, address.build());
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w("TweetComposer", "No app can open " + intent.getData());
            }
        }
    }
}
