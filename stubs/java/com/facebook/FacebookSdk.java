// Stand-in for the Facebook SDK 4.x (com.facebook.FacebookSdk), not rebuilt. The stand-in login, graph
// and share calls need no set-up, so nothing is required before them.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
        // Nothing to set up: the stand-in has no app id, no cache and no network client.
    }
}
