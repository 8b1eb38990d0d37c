// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.GoogleSignIn), not
// rebuilt: reads the answer of the stand-in sign-in screen. A cancelled sign-in (no result data) fails with
// ApiException status 12501.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class GoogleSignIn {

    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(GoogleSignInStubActivity.EXTRA_EMAIL);
        if (email == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        String name = data.getStringExtra(GoogleSignInStubActivity.EXTRA_NAME);
        boolean emailRequested = data.getBooleanExtra(GoogleSignInStubActivity.EXTRA_REQUEST_EMAIL, false);
        return Task.forResult(new GoogleSignInAccount(idOf(email), name, emailRequested ? email : null));
    }

    /** A stable 21-digit id for the account, from its e-mail. */
    private static String idOf(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            return "1" + new BigInteger(1, digest).toString().substring(0, 20);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
