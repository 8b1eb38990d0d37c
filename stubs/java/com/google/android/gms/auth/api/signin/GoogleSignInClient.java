// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.GoogleSignInClient),
// not rebuilt: the sign-in intent opens the stand-in sign-in screen (GoogleSignInStubActivity).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, GoogleSignInStubActivity.class)
                .putExtra(GoogleSignInStubActivity.EXTRA_REQUEST_EMAIL, options.requestEmail);
    }

    /** Nothing is kept between sign-ins, so there is nothing to forget. */
    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
