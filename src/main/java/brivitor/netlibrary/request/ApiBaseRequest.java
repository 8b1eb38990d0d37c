package brivitor.netlibrary.request;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.api.ApiService;
import brivitor.netlibrary.http.callback.ACallback;
import brivitor.netlibrary.http.mode.CacheMode;
import brivitor.netlibrary.http.mode.CacheResult;
import brivitor.netlibrary.http.subscriber.ApiCallbackSubscriber;

/**
 * <p>描述：请求基类</p>
 * The URL is baseUrl + suffixUrl; any base ending in "/" may be given per request. request() may
 * be called from any thread: the call runs on an io thread and the callback on the main thread.
 */
public abstract class ApiBaseRequest<R extends ApiBaseRequest<R>> {
    protected final String suffixUrl;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected String baseUrl;
    protected ApiService apiService;
    protected CacheMode cacheMode = CacheMode.ONLY_REMOTE;
    protected boolean isLocalCache;
    protected Object tag;

    public ApiBaseRequest(String suffixUrl) {
        this.suffixUrl = suffixUrl;
    }

    @SuppressWarnings("unchecked")
    public R baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return (R) this;
    }

    /**
     * Values are sent as their text (BaseShopActivity passes a Map&lt;String, Object&gt;); entries
     * with a null key or value are left out, as a form field cannot carry null.
     */
    @SuppressWarnings("unchecked")
    public R addParams(Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    this.params.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return (R) this;
    }

    public <T> void request(ACallback<T> callback) {
        try {
            apiService = RxHttpUtils.getRetrofit(baseUrl).create(ApiService.class);
        } catch (RuntimeException e) {
            // A missing or malformed base URL fails the request like any other error.
            Observable.<T>error(e).compose(this.<T>apiTransformer()).subscribe(new ApiCallbackSubscriber<>(callback));
            return;
        }
        execute(callback);
    }

    protected <T> ObservableTransformer<T, T> apiTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * The type argument of the callback's ACallback superclass, for example String.
     */
    protected <T> Type getType(ACallback<T> callback) {
        Type superclass = callback.getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    /**
     * For ACallback&lt;CacheResult&lt;X&gt;&gt; this is X; otherwise the same as getType.
     */
    protected <T> Type getSubType(ACallback<T> callback) {
        Type type = getType(callback);
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return type;
    }

    protected abstract <T> Observable<T> execute(Type type);

    protected <T> Observable<CacheResult<T>> cacheExecute(Type type) {
        return this.<T>execute(type).compose(RxHttpUtils.getApiCache().<T>transformer(cacheMode, type));
    }

    protected <T> void execute(ACallback<T> callback) {
        this.<T>execute(getType(callback)).subscribe(new ApiCallbackSubscriber<>(callback));
    }
}
