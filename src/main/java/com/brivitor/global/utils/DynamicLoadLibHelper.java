/*
 * Extracts a native library from a zip archive. It opens the archive, walks every entry, and
 * copies each file entry whose name contains libName + ".so" to newPath/libName.so, replacing any
 * existing file. It returns false when the archive cannot be opened or a copy step fails, and true
 * otherwise, including when no entry matched.
 */
package com.brivitor.global.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class DynamicLoadLibHelper {

    private static final String TAG = "zipFile";

    public static boolean unZipDynamicLoadLib(File zipFile, String newPath, String libName) {
        boolean unzipResult = true;
        ZipFile zip = null;
        try {
            Log.e(TAG, "new ZipFile1:");
            zip = new ZipFile(zipFile);
            Log.e(TAG, "new ZipFile2:");
        } catch (ZipException e) {
            Log.e(TAG, "new ZipFile1:" + e);
            unzipResult = false;
            // A failed open returns at once, since there is no ZipFile to close.
            return unzipResult;
        } catch (IOException e) {
            Log.e(TAG, "new ZipFile:" + e);
            unzipResult = false;
            return unzipResult;
        }
        Log.e(TAG, "new 3:");
        Enumeration<? extends ZipEntry> emu = zip.entries();
        Log.e(TAG, "new 4:");
        ZipEntry entry = null;
        InputStream input = null;
        OutputStream output = null;
        String descFileDir = newPath;
        Log.e(TAG, "new 5:");
        while (emu.hasMoreElements()) {
            Log.e(TAG, "new 6:");
            entry = emu.nextElement();
            //跳过目录
            if (entry.isDirectory()) {
                continue;
            }
            //如果是文件则直接拷文件
            byte[] buffer = new byte[1024];
            // This is a substring match: with libName "foo", both lib/arm64-v8a/foo.so and
            // lib/x86/libfoo.so match, and since each writes the same target file, the last
            // matching entry in archive order wins.
            if (entry.getName().contains(libName + ".so")) {
                File realFile = new File(descFileDir, libName + ".so");
                if (realFile.exists()) {
                    realFile.delete();
                }
                try {
                    // A failure here is only logged; the FileOutputStream below creates the file
                    // anyway, and reports an error if it cannot.
                    realFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "realFile.createNewFile():" + e.getMessage());
                }
                try {
                    // Opens a separate stream on the entry just to log its available() count; the
                    // copy uses the stream opened on the next line.
                    Log.e(TAG, zip.getInputStream(entry).available() + "  --------------");
                    input = new BufferedInputStream(zip.getInputStream(entry));

                } catch (IOException e) {
                    Log.e(TAG, "new BufferedInputStream:" + e.getMessage());
                    unzipResult = false;
                    // Any failing step sets the result to false and stops processing the remaining
                    // entries.
                    break;
                }
                try {
                    output = new BufferedOutputStream(new FileOutputStream(realFile));
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "new FileOutputStream:" + e.getMessage());
                    try {
                        input.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    unzipResult = false;
                    break;
                }

                int len = -1;
                try {
                    // Copies in 1 KB chunks until read returns -1.
                    while ((len = input.read(buffer, 0, buffer.length)) != -1) {
                        output.write(buffer, 0, len);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "read:" + e.getMessage());
                    unzipResult = false;
                    break;
                } finally {
                    // The finally block closes both streams even when the copy breaks out of the
                    // entry loop.
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // 只有全部条目处理完毕时才关闭压缩文件
        if (unzipResult) {
            Log.e(TAG, "new 7:");
            Log.e(TAG, "new 8:");
            try {
                Log.e(TAG, "new 9:");
                zip.close();
            } catch (IOException e) {
                Log.e(TAG, "new 10:" + e.toString());
                e.printStackTrace();
            }
            Log.e(TAG, "new 11:");
        }
        return unzipResult;
    }
}
