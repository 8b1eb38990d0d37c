// Stand-in for Google Play services (com.google.android.gms.common.api.CommonStatusCodes), not rebuilt:
// readable names of the status codes the stand-ins give.
package com.google.android.gms.common.api;

public class CommonStatusCodes {

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case 0:
                return "SUCCESS";
            case 7:
                return "NETWORK_ERROR";
            case 8:
                return "INTERNAL_ERROR";
            case 13:
                return "ERROR";
            case 12501:
                return "SIGN_IN_CANCELLED";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
