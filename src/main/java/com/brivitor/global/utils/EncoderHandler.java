/*
 * Computes a file's message digest with a named algorithm such as MD5 or SHA-1 and returns it as a
 * lowercase hex string, or null on failure.
 */
package com.brivitor.global.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncoderHandler {

    /**
     * 计算文件摘要
     * @param file 文件
     * @param algorithm 摘要算法
     * @return 十六进制摘要字符串，出错时返回null
     */
    public static String digestForFile(File file, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            DigestInputStream dis = new DigestInputStream(new FileInputStream(file), digest);
            byte[] buffer = new byte[1024];
            // Reading through the DigestInputStream feeds every byte to the digest, so the loop
            // only has to consume the file.
            while (dis.read(buffer) > 0){}
            dis.close();
            byte[] digests = dis.getMessageDigest().digest();
            StringBuilder sb = new StringBuilder(digests.length * 2);
            for (byte b : digests){
                // Pads single-digit values so each byte gives two hex digits: 0x0A becomes "0a",
                // and b & 0xFF turns byte -1 into 255, or "ff". An MD5 result is therefore 32
                // characters.
                if ((b & 0xFF) < 0x10){
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 0xFF));
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
