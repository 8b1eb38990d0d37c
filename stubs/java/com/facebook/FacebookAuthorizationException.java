// Stand-in for the Facebook SDK 4.x (com.facebook.FacebookAuthorizationException), not rebuilt: a login that
// came back without a usable account.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
