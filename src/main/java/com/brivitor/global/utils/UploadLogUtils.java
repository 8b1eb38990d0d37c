package com.brivitor.global.utils;

import com.brivitor.global.BriviTor;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.config.FileConfig;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

/**
 * Uploads the app's log files to the server (upload/uploadUserLog.html), one request per file,
 * off the caller's thread. The outcome is only logged.
 */
public class UploadLogUtils {

    /**
     * The folder, ending in "/", that holds the logs of a type: FileConfig.FILE_TYPE_CRASH_LOG
     * ("crash-") gives log/crash, any other type (FILE_TYPE_PLAY_LOG, "Player") log/play.
     */
    public static String getLogTypeFilePath(String type) {
        String folder = FileConfig.FILE_TYPE_CRASH_LOG.equals(type) ? FileConfig.CRASH_LOG : FileConfig.PLAY_LOG;
        return FileConfig.createLogFileRoot(BriviTor.getInstance(), folder) + "/";
    }

    /**
     * Uploads each file directly in the folder at path whose name contains type, or the file at
     * path itself. A file whose name contains "crash-" goes up with logType "crash", any other with
     * logType "player".
     */
    public static void uploadLog(final String path, final String type) {
        LogUtils.i("upload_log", "uploadLog " + path + " " + type);
        ThreadOperator.runOnThread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files == null) {
                        return;
                    }
                    for (File child : files) {
                        if (child.isFile() && child.getName().contains(type)) {
                            upload(child);
                        }
                    }
                } else if (file.isFile()) {
                    upload(file);
                }
            }
        });
    }

    private static void upload(final File file) {
        Map<String, String> params = new HashMap<>();
        params.put("logType", file.getName().contains(FileConfig.FILE_TYPE_CRASH_LOG) ? "crash" : "player");
        RxHttpUtils.UPLOAD(BrivitorApi.uploadUserLog)
                .addParams(BrivitorApi.baseParamWithSession(params))
                .baseUrl(BrivitorApi.BaseOsfingerupload)
                .addFile("scriptFile", file)
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        LogUtils.i("upload_log", "uploaded " + file.getName());
                    }

                    @Override
                    public void onFail(int errCode, String errorMsg) {
                        LogUtils.i("upload_log", "upload failed " + file.getName() + ": " + errCode + " " + errorMsg);
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        LogUtils.i("upload_log", "upload refused " + file.getName() + ": " + jsonObject);
                    }
                });
    }
}
