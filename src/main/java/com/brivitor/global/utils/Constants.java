/*
 * Holds shared string constants for a base key, an offset and an MD5 key.
 */
package com.brivitor.global.utils;

public class Constants {
    //基础密钥
    public static final String key = "KEY_PLACEHOLDER";
    //偏移量
    public static final String iv = "";

    public static final String key_md5 = "KEY_MD5_PLACEHOLDER";

}
