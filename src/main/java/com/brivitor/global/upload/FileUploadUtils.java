/*
 * Uploads log files as multipart requests. startUploadFile hands a scan of the given path to
 * ThreadOperator.runOnThread and picks the files that match type. uploadFile then sends each
 * picked file with the session parameters and a logType field. Its callbacks only log the outcome,
 * so callers get no result.
 */
package com.brivitor.global.upload;

import com.google.gson.JsonObject;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.utils.LogUtils;
import com.brivitor.global.utils.ThreadOperator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

/**
 * @function : 上传文件的工具类
 **/
public class FileUploadUtils {

    //上传文件
    public static void startUploadFile(final String path, final String type) {
        LogUtils.i("upload_log", "开始上传日志文件:" + type);
        ThreadOperator.runOnThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           File file = new File(path);
                                           // For a directory only the direct children are checked,
                                           // and a child is uploaded when its name contains type
                                           // anywhere, e.g. type "log" matches both "a.log" and
                                           // "logcat.txt".
                                           if (file.isDirectory()) {
                                               File[] files = file.listFiles();
                                               for (File file1 : files) {
                                                   if (file1 != null) {
                                                       String fileName = file1.getName();
                                                       LogUtils.i("upload_log", "文件包含名:" + fileName);
                                                       if (fileName.contains(type)) {//日志
                                                           uploadFile(file1);
                                                       } else {
                                                           LogUtils.i("upload_log", "没有上传1:" + file1.getName());
                                                       }
                                                   }
                                               }
                                           } else {
                                               // A single file must have exactly type after its
                                               // last dot; a name with no dot is compared whole,
                                               // since lastIndexOf gives -1 and substring then
                                               // starts at 0.
                                               String name = file.getName();
                                               //按扩展名匹配
                                               if (name.substring(name.lastIndexOf(".") + 1).equals(type)) {
                                                   uploadFile(file);
                                               } else {
                                                   LogUtils.i("upload_log", "没有上传2:" + file.getName());
                                               }
                                           }
                                       }
                                   }
        );
    }

    public static void uploadFile(File file) {
        String fileName = file.getName();
        LogUtils.i("upload_log", "开始上传:" + fileName);
        // Text after the last dot, or the whole name when there is no dot.
        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
        //上报日志（后台日志）
        Map<String, String> mapUser = new HashMap<>();

        // logType is "crash" only when that text equals "crash-" exactly; every other file is sent
        // as "player".
        if ("crash-".equals(fileType)) {
            mapUser.put("logType", "crash");
        } else {
            mapUser.put("logType", "player");
        }

        // The file goes in the multipart part named "scriptFile", along with the fields from
        // baseParamWithSession and the BaseOsfingerupload base URL.
        RxHttpUtils.UPLOAD("upload/uploadUserLog.html?")
                .addParams(BrivitorApi.baseParamWithSession(mapUser))
                .baseUrl(BrivitorApi.BaseOsfingerupload)
                .addFile("scriptFile", file)
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        //上传成功
                        LogUtils.i("upload_log", "上传成功:" + jsonObject);
                    }

                    @Override
                    public void onFail(int errCode, String errorMsg) {
                        LogUtils.i("upload_log", "上传错误2:" + errCode + ",errorMsg:" + errorMsg);
                    }

                    @Override
                    public void onErrorCode(JsonObject jsonObject) {
                        LogUtils.i("upload_log", "上传失败:" + jsonObject.toString());
                    }
                });
    }
}
