package brivitor.netlibrary.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import brivitor.netlibrary.http.callback.UCallback;
import brivitor.netlibrary.http.core.ApiCache;
import brivitor.netlibrary.http.request.PostRequest;
import brivitor.netlibrary.http.request.UploadRequest;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * <p>描述：网络请求入口</p>
 * Needs no init: one OkHttp client (default timeouts and TLS) is shared by all requests, with one
 * Retrofit per base URL.
 */
public class RxHttpUtils {
    private static final OkHttpClient okHttpClient = new OkHttpClient();
    private static final Map<String, Retrofit> retrofits = new ConcurrentHashMap<>();
    private static final ApiCache apiCache = new ApiCache();

    private RxHttpUtils() {
    }

    public static PostRequest POST(String suffixUrl) {
        return new PostRequest(suffixUrl);
    }

    public static UploadRequest UPLOAD(String suffixUrl) {
        return new UploadRequest(suffixUrl);
    }

    public static UploadRequest UPLOAD(String suffixUrl, UCallback callback) {
        return new UploadRequest(suffixUrl, callback);
    }

    public static ApiCache getApiCache() {
        return apiCache;
    }

    /**
     * @throws IllegalArgumentException when baseUrl is not an http(s) URL ending in "/"
     * @throws NullPointerException     when baseUrl is null
     */
    public static Retrofit getRetrofit(String baseUrl) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
