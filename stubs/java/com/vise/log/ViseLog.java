// Stand-in for the ViseLog logging library (com.vise.log.ViseLog), which is not served: the calls the app
// makes, written to android.util.Log under the tag "ViseLog".
package com.vise.log;

import android.util.Log;

import java.util.Arrays;

public final class ViseLog {

    private static final String TAG = "ViseLog";

    private ViseLog() {
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** Logs the message followed by the further values, if any. */
    public static void i(Object msg, Object... args) {
        Log.i(TAG, args.length == 0 ? String.valueOf(msg) : msg + " " + Arrays.toString(args));
    }
}
