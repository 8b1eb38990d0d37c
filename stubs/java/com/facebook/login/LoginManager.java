// Stand-in for the Facebook SDK 4.x (com.facebook.login.LoginManager), not rebuilt: logging in opens the
// stand-in login screen (FacebookLoginStubActivity) for a result, which the activity hands to its
// CallbackManager: an account e-mail gives onSuccess with that account's access token (see
// StubAccessTokens), which also becomes the current one; cancelling gives onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.StubAccessTokens;

import java.util.Collection;

public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 0xface;
    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** The stand-in grants the permissions asked for with the account. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookLoginStubActivity.class), LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                String email = data == null ? null : data.getStringExtra(FacebookLoginStubActivity.EXTRA_EMAIL);
                if (email == null) {
                    callback.onError(new FacebookAuthorizationException("The login answered no account"));
                    return;
                }
                AccessToken token = new AccessToken(StubAccessTokens.forEmail(email));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }
}
