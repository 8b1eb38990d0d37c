package brivitor.netlibrary.http.callback;

/**
 * <p>描述：上传进度回调，在主线程调用</p>
 */
public interface UCallback {
    /**
     * @param total   length of the whole multipart body in bytes
     * @param current bytes written so far
     * @param percent current / total in percent, 0 to 100; the last call gives exactly 100
     */
    void onProgress(long total, long current, float percent);

    void onFail(int errCode, String errMsg);
}
