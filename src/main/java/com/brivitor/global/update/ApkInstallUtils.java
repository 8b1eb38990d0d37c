/*
 * Downloads an APK over HTTP into the app's cache folder on a background thread and hands the
 * saved path to a caller-supplied callback. downloadAPK creates the folder, reports onStart and
 * streams the body to disk. Meanwhile a Timer posts progress to the UI thread every 200 ms from
 * the byte count the worker updates. All callbacks run on the UI thread, and each final one
 * (onComplete or onFail) clears downloadCallBack, so nothing fires after it. The static installAPK
 * then launches the system installer on a saved file.
 */
package com.brivitor.global.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class ApkInstallUtils {
    private Context context;
    private String httpUrl, saveName;
    private static File saveFile;
    private String savePath;
    private DownloadCallBack downloadCallBack;
    /**
     * fileLength holds the server's Content-Length once connected and is the total passed to
     * onLoading. fileCurrentLength is the count so far, written by the download thread and read by
     * the timer.
     */
    private int fileLength = 1;
    private int fileCurrentLength;
    /**
     * Set once the stream is exhausted; the timer skips onLoading as soon as it sees this flag.
     */
    private boolean isComplete = false;
    private Timer mTimer;
    private TimerTask mTask;

    /**
     * ctx must be an Activity, because every callback is posted through Activity.runOnUiThread.
     * The save folder is fixed here from getCachePath.
     */
    public ApkInstallUtils(Context ctx, String httpUrl, String apkName, DownloadCallBack downloadCallBack) {
        this.context = ctx;
        this.httpUrl = httpUrl;
        this.saveName = apkName;
        this.downloadCallBack = downloadCallBack;
        savePath = getCachePath(context);
    }

    public void downloadAPK() {
        // With an empty URL this is a no-op and no callback fires; likewise nothing is reported if
        // the folder can neither be found nor created.
        if (!TextUtils.isEmpty(httpUrl)) {
            saveFile = new File(savePath);
            if (saveFile.exists() || saveFile.mkdirs()) {
                saveFile = new File(savePath + File.separator + saveName + ".apk");
                if (downloadCallBack != null)
                    downloadCallBack.onStart();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection conn = null;
                        InputStream is = null;
                        FileOutputStream fos = null;
                        try {
                            URL url = new URL(httpUrl);
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setConnectTimeout(10000);
                            conn.setReadTimeout(10000);
                            conn.connect();
                            is = conn.getInputStream();
                            fos = new FileOutputStream(saveFile);
                            int len;
                            int downloaded = 0;
                            byte[] b = new byte[1024];
                            // Content-Length is -1 when the server omits it. That case is reported
                            // as onFail before any progress timer starts, and the finally block
                            // still closes the streams.
                            fileLength = conn.getContentLength();
                            if (fileLength <= 0) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (downloadCallBack != null) {
                                            downloadCallBack.onFail(new Exception("Download address exception"));
                                            downloadCallBack = null;
                                        }
                                    }
                                });
                                return;
                            } else {
                                initTimer();
                            }
                            // Copies in 1024-byte chunks until read returns -1; for example, a
                            // 3000-byte body read in full chunks gives 1024, 1024 and 952, leaving
                            // downloaded at 3000.
                            while ((len = is.read(b)) > 0) {
                                fos.write(b, 0, len);
                                downloaded += len;
                                if (fileLength > 0) {
                                    fileCurrentLength = downloaded;
                                }
                            }

                            // Set before onComplete is posted so the timer stops emitting
                            // progress. The file mode is changed on the UI thread just before the
                            // path is handed over.
                            isComplete = true;
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    changeApkFileMode(saveFile);
                                    if (downloadCallBack != null) {
                                        downloadCallBack.onComplete(saveFile.getPath());
                                        downloadCallBack = null;
                                    }

                                }
                            });

                        } catch (final Exception e) {
                            e.printStackTrace();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (downloadCallBack != null) {
                                        downloadCallBack.onFail(e);
                                        downloadCallBack = null;
                                    }
                                }
                            });
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                                if (fos != null) {
                                    fos.close();
                                }
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            } catch (IOException e) {

                            }
                            // Runs after success, failure and the early Content-Length return
                            // alike, so the timer is cancelled however the thread ends.
                            destroyTimer();
                        }
                    }
                }).start();
            }
        }
    }


    private void initTimer() {
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadCallBack != null) {
                            if (!isComplete)
                                downloadCallBack.onLoading(fileLength, fileCurrentLength);
                        }
                    }
                });
            }
        };
        // Zero delay and a 200 ms period: the first progress report is immediate, then about five
        // follow each second.
        mTimer.schedule(mTask, 0, 200);
    }

    /**
     * 结束计时器
     */
    private void destroyTimer() {
        if (mTimer != null && mTask != null) {
            mTask.cancel();
            mTimer.cancel();
            mTask = null;
            mTimer = null;
        }
    }

    /**
     * From Android N on, the installer needs a content URI from FileProvider under the given
     * authority plus a read grant; older releases take the file URI directly. A given activity is
     * finished right after launch, and onSuccess means only that the installer was started. Any
     * exception, such as an authority FileProvider rejects, goes to onFail.
     */
    public static void installAPK(final Context context, Activity activity, String apkPath, final String authority, InstallCallBack callBack) {
        try {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            File apkFile = new File(apkPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri fileUri = FileProvider.getUriForFile(context, authority, apkFile);
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");// 对应文件类型
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            // Added after setFlags, which overwrites all flags, so both the read grant and
            // NEW_TASK are kept.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            if (activity != null) {
                activity.startActivityForResult(intent, 999);
                activity.finish();
            }
            if (callBack != null) {
                callBack.onSuccess();
            }

        } catch (Exception e) {
            if (callBack != null) {
                callBack.onFail(e);
            }
        }

    }

    /**
     * 下载文件接口回调
     */
    public interface DownloadCallBack {
        void onStart();

        void onComplete(String path);

        void onFail(Exception e);

        void onLoading(long total, long current);
    }

    /**
     * 安装接口回调
     */
    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }


    /**
     * Prefers the app's external cache when external storage is mounted or built in and
     * getExternalCacheDir returned a folder. Otherwise it uses the internal cache folder.
     */
    public String getCachePath(Context context) {
        String cachePath;
        File externalCacheDir = context.getExternalCacheDir();
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) && externalCacheDir != null) {
            // 外部存储可用
            cachePath = externalCacheDir.getPath();
        } else {
            // 外部存储不可用
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }


    private void changeApkFileMode(File file) {
        // chmod 644 makes the file readable by other processes such as the installer. The process
        // is started but not waited on, and a failure to start is only logged.
        ProcessBuilder builder = new ProcessBuilder("chmod", "644", file.getPath());
        try {
            builder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
