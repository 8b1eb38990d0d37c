// Part of the stand-in for the Facebook SDK 4.x (not rebuilt): the access tokens the stand-in login hands
// out, which the backend stand-in maps back to the account: "fbt.<e-mail in base64url, no padding>.<hex
// HMAC-SHA256 of "fbt.<that base64url part>" under the stand-ins' shared key>". For a Facebook account without
// e-mail, its phone number stands in the place of the e-mail.
package com.facebook;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StubAccessTokens {

    /** Shared with the backend stand-in, which checks the token. */
    private static final String STUB_KEY = "brivitor-stub-secret";
    private static final String PREFIX = "fbt.";
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private StubAccessTokens() {
    }

    public static String forEmail(String email) {
        String body = PREFIX + Base64.encodeToString(email.getBytes(StandardCharsets.UTF_8), BASE64_FLAGS);
        return body + "." + hmacHex(body);
    }

    /** The account's e-mail, or null when the token was not made by forEmail. */
    public static String emailOf(String token) {
        if (token == null || !token.startsWith(PREFIX)) {
            return null;
        }
        int dot = token.lastIndexOf('.');
        String body = token.substring(0, dot);
        byte[] expected = hmacHex(body).getBytes(StandardCharsets.US_ASCII);
        if (!MessageDigest.isEqual(expected, token.substring(dot + 1).getBytes(StandardCharsets.US_ASCII))) {
            return null;
        }
        try {
            return new String(Base64.decode(body.substring(PREFIX.length()), BASE64_FLAGS), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String hmacHex(String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(STUB_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
