// Stand-in for Google Play services SafetyNet (com.google.android.gms.safetynet.SafetyNetApi), not rebuilt:
// the answer of a reCAPTCHA check.
package com.google.android.gms.safetynet;

public final class SafetyNetApi {

    private SafetyNetApi() {
    }

    public static class RecaptchaTokenResponse {

        private final String tokenResult;

        RecaptchaTokenResponse(String tokenResult) {
            this.tokenResult = tokenResult;
        }

        /** The token the app passes to the reCAPTCHA siteverify service. */
        public String getTokenResult() {
            return tokenResult;
        }
    }
}
