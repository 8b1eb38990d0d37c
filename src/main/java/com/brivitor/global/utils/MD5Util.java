package com.brivitor.global.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex of the UTF-8 text.
 * stringToMD5(s) is the plain digest (the login sign).
 * encode(s) signs a request's params: the digest of s + Constants.key_md5, so the server, which
 * holds the same key, can check that "encryptParams" belongs to "params".
 */
public class MD5Util {

    public static String stringToMD5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                if ((b & 0xFF) < 0x10) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encode(String string) {
        return stringToMD5(string + Constants.key_md5);
    }
}
