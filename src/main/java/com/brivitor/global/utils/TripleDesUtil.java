package com.brivitor.global.utils;

import android.util.Base64;
import android.util.Log;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES for the third-party login "params". Scheme (the server repeats it with the "timeStamp" it
 * is sent alongside):
 * <pre>
 *   cipher  DESede/CBC/PKCS5Padding
 *   key     the first 24 bytes (UTF-8) of Constants.key + timeStamp (decimal)
 *   IV      the first 8 bytes (UTF-8) of Constants.iv + timeStamp (decimal)
 *   text    UTF-8 plain text in; standard Base64 of the cipher text, without line breaks, out
 * </pre>
 */
public class TripleDesUtil {

    private static final String TAG = "TripleDesUtil";

    /**
     * Returns "" when the text cannot be encrypted; the callers send nothing then.
     */
    public static String get3DES(String plainText, long timeStamp) {
        try {
            byte[] key = (Constants.key + timeStamp).getBytes("UTF-8");
            byte[] iv = Arrays.copyOf((Constants.iv + timeStamp).getBytes("UTF-8"), 8);
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)),
                    new IvParameterSpec(iv));
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "get3DES: " + e);
            return "";
        }
    }
}
