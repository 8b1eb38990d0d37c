/*
 * Log-file naming constants plus a helper that builds a log directory path under the app's
 * external files directory.
 */
package com.brivitor.global.config;

import android.app.Application;

/**
 * 文件路径管理类
 */
public class FileConfig extends brivitor.netlibrary.app.config.FileConfig{
    public static  String CACHE_FILE_ROOT = "";
    public final static String FILE_TYPE_PLAY_LOG = "Player";
    public final static String FILE_TYPE_CRASH_LOG = "crash-";
    public final static String CRASH_LOG = "crash";
    public final static String PLAY_LOG = "play";
    public static  String createLogFileRoot(Application application,String folder) {

        // For folder "crash" (CRASH_LOG) this resolves <external files dir>/log/crash;
        // getExternalFilesDir returns null when external storage is unavailable, and
        // getAbsolutePath then throws.
        return application.getExternalFilesDir("log" + "/" + folder).getAbsolutePath();
    }


}
