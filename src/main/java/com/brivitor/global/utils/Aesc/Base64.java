package com.brivitor.global.utils.Aesc;

/**
 * Base64 in the form AESCoder calls it (commons-codec names), over the platform's Base64.
 * Encoding has no line breaks; decoding also accepts text with them.
 */
public class Base64 {

    public static String encodeBase64String(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
