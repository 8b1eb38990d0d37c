// Stand-in for the Facebook SDK 4.x (com.facebook.AccessToken), not rebuilt: the token of the account that
// logged in on the stand-in login screen (see StubAccessTokens), kept as the current one until logOut.
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + "}";
    }
}
