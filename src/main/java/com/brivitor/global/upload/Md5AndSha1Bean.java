/*
 * Holds an MD5 string and a SHA1 string given to the constructor, each readable and replaceable
 * through its getter and setter.
 */
package com.brivitor.global.upload;

public class Md5AndSha1Bean {
    private String MD5;
    private String SHA1;

    public Md5AndSha1Bean(String mD5, String sHA1) {
        MD5 = mD5;
        SHA1 = sHA1;
    }

    public String getSHA1() {
        return SHA1;
    }

    public void setSHA1(String sHA1) {
        SHA1 = sHA1;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String mD5) {
        MD5 = mD5;
    }
}
