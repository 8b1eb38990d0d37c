/*
 * Builds one multipart body: every form param first, then the file parts in the order addFile
 * queued them. With a UCallback, the body is wrapped so that writing it counts bytes and posts
 * progress to the main thread. A write failure posts onFail there and rethrows, so the request
 * fails too. The response then goes through ApiResultFunc and the shared io/main-thread
 * transformer.
 */
package brivitor.netlibrary.http.request;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import brivitor.netlibrary.func.ApiResultFunc;
import brivitor.netlibrary.http.callback.UCallback;
import brivitor.netlibrary.http.exception.ApiException;
import brivitor.netlibrary.request.ApiBaseRequest;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * <p>描述：上传请求，multipart/form-data：每个参数一个部分，每个文件一个部分</p>
 * Upload progress goes to the UCallback on the main thread, once per whole percent, ending at 100.
 */
public class UploadRequest extends ApiBaseRequest<UploadRequest> {
    private final UCallback uCallback;
    private final List<MultipartBody.Part> files = new ArrayList<>();

    public UploadRequest(String suffixUrl) {
        this(suffixUrl, null);
    }

    public UploadRequest(String suffixUrl, UCallback callback) {
        super(suffixUrl);
        this.uCallback = callback;
    }

    public UploadRequest addFile(String key, File file) {
        // The type is guessed from the file name's extension; an unknown extension falls back to
        // application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
        // OkHttp reads the file only when the body is written, not when the part is created here.
        files.add(MultipartBody.Part.createFormData(key, file.getName(), RequestBody.create(mediaType, file)));
        return this;
    }

    @Override
    protected <T> Observable<T> execute(Type type) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Params go in the insertion order of the inherited LinkedHashMap.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (MultipartBody.Part part : files) {
            builder.addPart(part);
        }
        RequestBody body = builder.build();
        // Without a callback the plain body is sent and no progress is posted.
        if (uCallback != null) {
            body = new ProgressRequestBody(body, uCallback);
        }
        return apiService.upload(suffixUrl, body).map(new ApiResultFunc<T>(type)).compose(this.<T>apiTransformer());
    }

    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final UCallback callback;

        ProgressRequestBody(RequestBody delegate, UCallback callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // If total is 0 or less, each write reports 100 percent.
            final long total = contentLength();
            // write is called once for each chunk the buffer passes down, not for each byte, so
            // progress advances in chunks.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;
                private int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // For example, with total 2000, writing 500 bytes gives 25.0; reaching 510
                    // gives 25.5, which is the same whole percent, so there is no second call.
                    float percent = total > 0 ? written * 100f / total : 100f;
                    // Comparing truncated whole percents posts at most once per percent; because
                    // lastPercent starts at -1, the first write always posts.
                    if ((int) percent != lastPercent) {
                        lastPercent = (int) percent;
                        progress(total, written, percent);
                    }
                }
            });
            try {
                delegate.writeTo(counting);
                // The flush pushes the last buffered bytes through the counting sink so the final
                // percent is reported; without it they would stay in the wrapper.
                counting.flush();
            } catch (IOException e) {
                // The error becomes a code and text on the writing thread and onFail runs on the
                // main thread. The rethrow fails the call, so the request's own error path also
                // fires.
                final ApiException ex = ApiException.handleException(e);
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(ex.getCode(), ex.getMessage());
                    }
                });
                throw e;
            }
        }

        /**
         * Each Runnable captures the values of its own moment, so later writes do not alter a
         * progress call that is already queued.
         */
        private void progress(final long total, final long current, final float percent) {
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(total, current, percent);
                }
            });
        }
    }
}
