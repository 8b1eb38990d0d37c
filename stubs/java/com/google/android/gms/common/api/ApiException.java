// Stand-in for Google Play services (com.google.android.gms.common.api.ApiException), not rebuilt: the
// failure of a Play services call, with its status code (12501: the user cancelled the sign-in).
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": " + CommonStatusCodes.getStatusCodeString(statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
