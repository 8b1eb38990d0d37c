// Stand-in for the Facebook SDK 4.x (com.facebook.share.widget.ShareDialog), not rebuilt: show() opens the
// link's web share address (ACTION_VIEW on https://www.facebook.com/sharer/sharer.php?u=<link>) for a
// result, which the activity hands to its CallbackManager: RESULT_OK gives onSuccess, any other onCancel.
// When nothing can open the address the callback gets onError. No FacebookSdk.sdkInitialize is needed.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static final int SHARE_REQUEST_CODE = 0xface + 1;
    private static final String WEB_SHARE_ADDRESS = "https://www.facebook.com/sharer/sharer.php";

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** The web share address can show link content. */
    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(SHARE_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(null));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        Uri address = Uri.parse(WEB_SHARE_ADDRESS).buildUpon()
                .appendQueryParameter("u", String.valueOf(content.getContentUrl()))
                .build();
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, address), SHARE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException("No app can open " + address));
            }
        }
    }
}
