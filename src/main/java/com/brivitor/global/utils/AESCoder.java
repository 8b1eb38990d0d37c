/*
 * Static helpers for AES in ECB mode with PKCS5 padding. encrypt and decrypt work on raw bytes
 * with a key from the caller, and initKey creates a random 128-bit key. The Base64 variants wrap
 * these so that keys and ciphertext travel as Base64 strings.
 */
package com.brivitor.global.utils;

import com.brivitor.global.utils.Aesc.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES安全编码组件
 */
public abstract class AESCoder {

    /**
     * 密钥算法
     */
    public static final String KEY_ALGORITHM = "AES";

    /**
     * 加密/解密算法/工作模式/填充方式
     */
    public static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

    /**
     * 转化成字符串的 字符集
     */
    public static final String DEFAULT_CHARASET = "UTF-8";

    /**
     * 转换秘钥
     */
    private static Key toKey(byte[] key) throws Exception {
        // The key must be 16, 24 or 32 bytes long; any other length makes Cipher.init throw.
        return new SecretKeySpec(key, KEY_ALGORITHM);
    }


    /**
     * 解密
     */
    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        Key k = toKey(key);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, k);
        return cipher.doFinal(data);
    }

    /**
     * 加密
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        Key k = toKey(key);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, k);
        // PKCS5 padding always adds 1 to 16 bytes, so the output is the next multiple of 16: 5
        // input bytes give 16, and 16 give 32.
        return cipher.doFinal(data);
    }

    /**
     * 生成秘钥
     */
    public static byte[] initKey() throws Exception {
        KeyGenerator kg = KeyGenerator.getInstance(KEY_ALGORITHM);
        kg.init(128);//要生成多少位，只需要修改这里即可128, 192or 256
        // The encoded 128-bit key is 16 bytes long.
        return kg.generateKey().getEncoded();
    }

    /**
     * 生成秘钥
     * byte数组转Base64
     */
    public static String initKeyBase64() throws Exception {
        return Base64.encodeBase64String(initKey());
    }

    /**
     * 加密
     * String的字符串，转换成Base64的String
     */
    public static String encryptWithBase64(String data, String key) throws Exception {
        // The plaintext is encoded as UTF-8, and the key is expected in Base64, as initKeyBase64
        // produces it.
        return Base64.encodeBase64String(encrypt(data.getBytes(DEFAULT_CHARASET), Base64.decodeBase64(key)));
    }

    /**
     * 解密
     * Base64的String 转换成String
     */
    public static String decryptWithBase64(String data, String key) throws Exception {
        return new String(decrypt(Base64.decodeBase64(data), Base64.decodeBase64(key)));
    }
}
