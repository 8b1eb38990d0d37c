// Stand-in for Google Play services SafetyNet (com.google.android.gms.safetynet.SafetyNetClient), not
// rebuilt. The reCAPTCHA check passes at once with a token that the backend stand-in's siteverify accepts:
// "snr.<nonce>.<hex HMAC-SHA256 of "snr.<nonce>" under the stand-ins' shared key>", the nonce random hex.
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SafetyNetClient {

    /** Shared with the backend stand-in, which checks the token. */
    private static final String STUB_KEY = "brivitor-stub-secret";

    SafetyNetClient() {
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        String body = "snr." + hex(nonce);
        return Task.forResult(new SafetyNetApi.RecaptchaTokenResponse(body + "." + hex(hmac(body))));
    }

    private static byte[] hmac(String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(STUB_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
