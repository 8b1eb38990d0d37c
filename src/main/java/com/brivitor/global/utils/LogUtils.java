/*
 * Each method checks BriviTor.setLog on every call, so switching it takes effect at the next line
 * logged; the one-argument forms write under TAG.
 */
package com.brivitor.global.utils;

import android.util.Log;

import com.brivitor.global.BriviTor;

/**
 * Logcat output, written only while BriviTor.setLog is on.
 */
public class LogUtils {

    private static final String TAG = "Brivitor";

    public static void i(String tag, String msg) {
        if (BriviTor.setLog) {
            // String.valueOf turns a null message into "null", since Log rejects a null message.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (BriviTor.setLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (BriviTor.setLog) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
