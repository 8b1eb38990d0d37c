// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.GoogleSignInAccount),
// not rebuilt: the account the user signed in with on the stand-in sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String id;
    private final String displayName;
    private final String email;

    GoogleSignInAccount(String id, String displayName, String email) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
    }

    /** The account's stable id (digits, derived from its e-mail). */
    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The e-mail, or null when the options did not request it. */
    public String getEmail() {
        return email;
    }

    /** The stand-in accounts have no photo. */
    public Uri getPhotoUrl() {
        return null;
    }

    /** No ID token: the options never request one. */
    public String getIdToken() {
        return null;
    }
}
