// Stand-in for the Facebook SDK 4.x (com.facebook.FacebookException), not rebuilt.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
