/*
 * Sends a local file to a remote pad in three stages. startUploadFile asks the server how many
 * files were uploaded this month and goes on only below 30. speedUpload then hashes the file with
 * MD5 and SHA and asks whether the server can take it by hash alone. On resultCode -1, postFile
 * sends the file in Base64 chunks; each accepted chunk (resultCode 2) moves the bean's start and
 * calls postFile again, until resultCode 0. ThreadOperator.mUploadingThreadMap holds the id of
 * each bean in flight, so a second start for that id is refused; completion and failure remove it.
 * Results go to one static ResponseListener, and stop() cancels the chunk requests.
 */
package com.brivitor.global.manager;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brivitor.global.R;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.upload.FileAccessI;
import com.brivitor.global.upload.Md5AndSha1Bean;
import com.brivitor.global.utils.EncoderHandler;
import com.brivitor.global.utils.LogUtils;
import com.brivitor.global.utils.ThreadOperator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import brivitor.netlibrary.base.ActivityManagerUtils;
import brivitor.netlibrary.cache.SpCache;
import brivitor.netlibrary.db.UploadBean;
import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;
import brivitor.netlibrary.http.request.PostRequest;

/**
 * 文件上传功能
 */
public class UploadAppManager {
    /**
     * Callbacks for one bean. onProgress reports bytes confirmed against the total, and current
     * equal to total also signals completion, including the hash-only case. onFailure carries a
     * message from the server, an exception or a string resource.
     */
    public interface ResponseListener {
        void onSuccess(UploadBean bean);

        void onFailure(String str, UploadBean bean);

        void onProgress(UploadBean bean, long current, long total);
    }

    private static UploadAppManager uploadAppManager;
    /**
     * Context from the first getInstance call. It is used for string resources and SpCache, and as
     * the tag that ties chunk posts to the client.
     */
    private Context context;

    public UploadAppManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps the first instance and its context. The constructor is public, so separate instances
     * can exist, and they share the static listener and client.
     */
    public static UploadAppManager getInstance(Context context) {
        if (uploadAppManager == null) {
            uploadAppManager = new UploadAppManager(context);
        }
        return uploadAppManager;
    }


    /**
     * Rebuilt for each request made from startUploadFile and speedUpload; postFile builds its own
     * local RequestParams instead.
     */
    private Map<String, String> params;//存放所有的参数
    /**
     * Static, so one listener gets the results for all files and all instances. Set it before
     * startUploadFile, or results go nowhere.
     */
    static ResponseListener listener;
    /**
     * Shared client for chunk posts; stop() nulls it and postFile creates a new one when it finds
     * null.
     */
    static AsyncHttpClient client = new AsyncHttpClient();

    public static void setHandlerListener(ResponseListener listener) {
        UploadAppManager.listener = listener;
    }

    /**
     * Scratch array for a short chunk, trimmed to the bytes actually read.
     */
    private static byte[] mBuffer;
    /**
     * Chunk size in bytes. The chunk that reaches the end of the file is the last one.
     */
    private static final int mBufferSize = 512000;


    /**
     * Base64.DEFAULT wraps the encoded text with line breaks, and that text is sent as-is in the
     * fileData field.
     */
    private static String encodeByte(byte[] bytes) {
        return Base64.encodeToString(bytes, 0, bytes.length, Base64.DEFAULT);
    }

    /**
     * Rebuilt on each speedUpload and postFile call to read the stored session and user id.
     */
    public SpCache spCache;

    /**
     * 开始上传文件，先检查本月已上传的文件数
     */
    public void startUploadFile(final String padCode, final UploadBean upFileBean) {
        LogUtils.i("upFile", "包含的上傳綫程:" + ThreadOperator.mUploadingThreadMap.toString());
        // An id already in the map means an upload for it is running, so the call only logs. The
        // id goes in before the count request, so a repeat call while that request is pending is
        // also refused.
        if (!ThreadOperator.mUploadingThreadMap.containsKey(upFileBean.getId())) {
            ThreadOperator.mUploadingThreadMap.put(upFileBean.getId(), upFileBean.getFileName());
            LogUtils.i("upFile", upFileBean.getFileName() + "--------------------创建新的线程上传");
            params = new HashMap<>();
            params.put("padCode", padCode);
            RxHttpUtils.POST("upload/selectCount.html?")
                    .baseUrl(BrivitorApi.BaseOsfingerupload)
                    .addParams(BrivitorApi.baseParamWithSession(params))
                    .request(new ACallback<String>() {
                        @Override
                        public void onSuccess(JsonObject object) {
                            // resultInfo holds the count as a string: 29 or fewer lets the upload
                            // go on, while 30 or more reports upload_limit.
                            int count = Integer.valueOf(object.get("resultInfo").getAsString());
                            if (count < 30) {
                                Log.i("upFile", upFileBean.getFileName() + "开始上传");
                                speedUpload(upFileBean, padCode);
                            } else {
                                if (listener != null) {
                                    ThreadOperator.mUploadingThreadMap.remove(upFileBean.getId());
                                    listener.onFailure(context.getString(R.string.upload_limit), upFileBean);
                                }
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            if (listener != null) {
                                ThreadOperator.mUploadingThreadMap.remove(upFileBean.getId());
                                listener.onFailure(errorMsg, upFileBean);
                            }
                        }

                        @Override
                        public void onErrorCode(JsonObject object) {
                            ThreadOperator.mUploadingThreadMap.remove(upFileBean.getId());
                            if (listener != null) {
                                listener.onFailure(object.get("resultInfo").getAsString(), upFileBean);
                            }
                            // After reporting, the error object is handed on for session-expiry
                            // handling.
                            ActivityManagerUtils.getInstance().sessionExpire(context, object);
                        }
                    });
        } else {
            LogUtils.i("upFile", upFileBean.getFileName() + "-------------------上传已经存在了，不必再创建新的线程");
        }
    }


    /**
     * 检测是否可以秒传
     **/
    public void speedUpload(final UploadBean upFileBean, final String mPadCode) {
        spCache = new SpCache(context);
        try {

            // Both digests read the whole file, and this work is handed to
            // ThreadOperator.runOnThread rather than done inline; the hash request is also sent
            // from there.
            ThreadOperator.runOnThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("upFile", "%%%%%%%%%%%%%%%%%ThreadOperator还在开启线程上传");
                    synchronized (upFileBean.getAppPath()) {
                        String _md5 = EncoderHandler.digestForFile(new File(upFileBean.getAppPath()), "MD5");
                        String _sha = EncoderHandler.digestForFile(new File(upFileBean.getAppPath()), "SHA");
                        final Md5AndSha1Bean md5AndSha1Bean = new Md5AndSha1Bean(_md5, _sha);

                        if (md5AndSha1Bean != null) {
                            String sessionid = spCache.get("userSession", "");//保存用户sessionid
                            final int userId = Integer.parseInt(spCache.get("userId", ""));   //保存用户id
                            String auto = "0";//自动安装
                            // A file name ending in .apk sends autoInstall "1"; any other sends
                            // "0". postFile applies the same rule.
                            if (upFileBean.getFileName().endsWith(".apk")) {
                                auto = "1";
                            }
                            LogUtils.i("upFile", "******************speedUpload还在上传");
                            params = new HashMap<>();
                            params.put("padCode", mPadCode);
                            params.put("fileName", upFileBean.getFileName());
                            params.put("md5", md5AndSha1Bean.getMD5());
                            params.put("sha", md5AndSha1Bean.getSHA1());
                            params.put("autoInstall", auto);
                            RxHttpUtils.POST("upload/speedUpload.html?")
                                    .baseUrl(BrivitorApi.BaseOsfingerupload)
                                    .addParams(BrivitorApi.baseParamWithSession(params))
                                    .request(new ACallback<String>() {
                                        @Override
                                        public void onSuccess(JsonObject object) {
                                            // Success means the server took the file by its
                                            // hashes, so no bytes are sent and progress is
                                            // reported as total of total.
                                            Log.d("upFile", upFileBean.getFileName() + "秒传成功");
                                            ThreadOperator.mUploadingThreadMap.remove(upFileBean.getId());
                                            if (listener != null) {
                                                listener.onProgress(upFileBean, upFileBean.getTotalSize(), upFileBean.getTotalSize());
                                            }
                                        }

                                        @Override
                                        public void onErrorCode(JsonObject object) {
                                            try {
                                                // resultCode -1 means no hash match, so the file
                                                // goes up in chunks. postFile begins at the bean's
                                                // saved start, so a partly sent file resumes there.
                                                // Any other code ends the upload as a failure.
                                                if (object.get("resultCode").getAsInt() == -1) {
                                                    Log.i("upFile", upFileBean.getFileName() + "开始正常上传");
                                                    postFile(upFileBean, mPadCode);
                                                } else {
                                                    ThreadOperator.mUploadingThreadMap.remove(upFileBean.getId());
                                                    LogUtils.d("upFile", "秒传失败");
                                                    if (listener != null) {
                                                        listener.onFailure(object.get("resultInfo").getAsString(), upFileBean);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // A missing or non-numeric resultCode lands here and
                                                // ends the upload with the exception message.
                                                ThreadOperator.mUploadingThreadMap.remove(upFileBean.getId());
                                                if (listener != null) {
                                                    listener.onFailure(e.getMessage(), upFileBean);
                                                }
                                                e.printStackTrace();
                                            }
                                            // Runs for every error code, including -1, after the
                                            // chunk upload has already been started.
                                            ActivityManagerUtils.getInstance().sessionExpire(context, object);
                                        }

                                        @Override
                                        public void onFail(int errorCode, String errorMsg) {
                                            if (listener != null) {
                                                ThreadOperator.mUploadingThreadMap.remove(upFileBean.getId());
                                                listener.onFailure(errorMsg, upFileBean);
                                            }
                                        }
                                    });
                        }
                    }
                }
            });
        } catch (Exception e) {
            ThreadOperator.mUploadingThreadMap.remove(upFileBean.getId());
            Toast.makeText(context, "解析文件异常", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 断点上传文件
     */
    public void postFile(final UploadBean upFileBean, final String mPadCode) {
        spCache = new SpCache(context);
        FileAccessI fileAccess = null;
        // Resume offset: the first byte the server has not confirmed.
        final long nStart = upFileBean.getStart();
        try {
            fileAccess = new FileAccessI(upFileBean.getAppPath(), 0L);
        } catch (IOException e) {
            ThreadOperator.mUploadingThreadMap.remove(upFileBean.getId());
            if (listener != null) {
                listener.onFailure(e.getMessage(), upFileBean);
            }
            e.printStackTrace();
        }
        // After the IOException path the id is removed again here and nothing is sent.
        if (fileAccess == null) {
            ThreadOperator.mUploadingThreadMap.remove(upFileBean.getId());
            return;
        }

        // When nStart is already at or past the end of a non-empty file, no request is made and
        // only the file is closed below.
        final Long length = fileAccess.getFileLength();
        // An empty file goes up as one empty last chunk, so its upload ends like any other.
        if (nStart < length || length == 0) {//当读取的指针指向小于文件长度时
            String sessionid = spCache.get("userSession", "");//保存用户sessionid
            String userId = spCache.get("userId", "");   //保存用户id
            String fileName = upFileBean.getFileName();
            String auto = "0";//自动安装
            if (upFileBean.getFileName().endsWith(".apk")) {
                auto = "1";
            }
            // getContent reads one chunk starting at nStart: length is the number of bytes read
            // and buffer holds them.
            FileAccessI.Detail result = fileAccess.getContent(nStart);
            result.length = Math.max(result.length, 0); // -1: nothing left to read
            final long nextStart = nStart + result.length;
            byte[] fileData = result.buffer;
            //判断是否已经传完 (also when the last chunk is a full one)
            int isLast = 0;
            // Example with reads of up to 512000 bytes on a 1,200,000-byte file: starts 0 and
            // 512000 send finish 0. Start 1024000 reads 176000, reaches 1,200,000 and sends finish
            // 1.
            if (nextStart >= length) {
                isLast = 1;
            }

            Log.d("upFile", upFileBean.getFileName() + "是否最后一段:" + isLast + "");
            // 用RequestParams对象封装参数
            RequestParams params = new RequestParams();
            // 添加参数：键值对
            params.put("sessionId", sessionid);
            params.put("userId", userId);
            params.put("padCode", mPadCode);
            params.put("fileName", fileName);
            params.put("autoInstall", auto);
            params.put("start", nStart);
            params.put("finish", isLast);
            // A short read is copied down to its length, so only bytes actually read are encoded;
            // a full read sends the buffer whole.
            if (result.length < mBufferSize) {
                mBuffer = Arrays.copyOf(fileData, result.length);
                params.put("fileData", encodeByte(mBuffer));
            } else {
                params.put("fileData", encodeByte(fileData));
            }
            // 强制使用multipart/form-data内容类型
            params.setForceMultipartEntityContentType(true);
            if (client == null)
                client = new AsyncHttpClient();
            //请求超时时间设为2分钟
            client.setTimeout(2 * 60 * 1000);
            // finish records how far this request reaches before the server confirms it. start
            // moves only on resultCode 2, so a resumed upload restarts from the last confirmed
            // chunk.
            upFileBean.setFinish((int) nextStart);
            Log.i("upFile", upFileBean.getFileName() + "还在继续上传中");
            // Posted with a context: AsyncHttpClient tracks (and so stop() cancels) only such requests.
            client.post(context, BrivitorApi.BaseOsfingerupload + "upload/resumeUpload.html?", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, JSONObject response) {
                            super.onSuccess(i, headers, response);
                            // An answer that got through a stop() ends here: its id was released.
                            if (!ThreadOperator.mUploadingThreadMap.containsKey(upFileBean.getId())) {
                                return;
                            }
                            Log.d("upFile", upFileBean.getFileName() + "response:" + response.toString());
                            try {
                                // 2 asks for the next chunk, 0 means the server has the whole
                                // file, and anything else is a failure reported with resultInfo.
                                if (response.getString("resultCode").equals("2")) {
                                    // The server has this chunk, so the next one starts after it.
                                    upFileBean.setStart(nextStart);
                                    if (listener != null) {
                                        listener.onProgress(upFileBean, nextStart, length);
                                    }
                                    //未完成断点上传
                                    Log.i("upFile", "还在继续上传中");
                                    // Each confirmed chunk calls postFile again from this
                                    // callback, which reopens the file and reads from the new
                                    // start. The chain ends on resultCode 0, on a failure, or once
                                    // stop() has released the id.
                                    postFile(upFileBean, mPadCode);
                                } else if (response.getString("resultCode").equals("0")) {//上传完毕
                                    Log.i("upFile", "一个文件上传完");
                                    ThreadOperator.mUploadingThreadMap.remove(upFileBean.getId());
                                    if (listener != null) {
                                        listener.onProgress(upFileBean, length, length);
                                    }
                                } else {
                                    ThreadOperator.mUploadingThreadMap.remove(upFileBean.getId());
                                    if (listener != null) {
                                        listener.onFailure(response.getString("resultInfo"), upFileBean);
                                    }
                                }
                            } catch (JSONException e) {
                                // A reply lacking resultCode, or lacking resultInfo on the failure
                                // branch, ends the upload here.
                                ThreadOperator.mUploadingThreadMap.remove(upFileBean.getId());
                                Log.d("upFile", "分段上传失败");
                                if (listener != null) {
                                    listener.onFailure(e.getMessage(), upFileBean);
                                }
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, final JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // Network and HTTP errors report the generic upload_fail string, not
                            // any message from the server.
                            ThreadOperator.mUploadingThreadMap.remove(upFileBean.getId());
                            if (listener != null) {
                                listener.onFailure(context.getString(R.string.upload_fail), upFileBean);
                            }
                        }
                    });
        }
        // Every read of this chunk is done, so the file is closed here.
        fileAccess.close();
    }

    /**
     * 停止上传
     */
    public void stop() {
        // Cancels every request on the shared client, so all files' chunk uploads stop, not just
        // one. Requests made through RxHttpUtils are not affected. A cancelled request reports no
        // failure, so its id is released here, and the saved row can be resumed. The cancel runs on
        // its own thread and can shut down a connection that has gone back to the client's pool, so
        // the next upload takes a new client (postFile makes one).
        if (client != null) {
            client.cancelAllRequests(true);
            client = null;
        }
        ThreadOperator.mUploadingThreadMap.clear();

    }
}
