/*
 * Builds GET requests. execute(Type) sends suffixUrl and params through apiService.get, converts
 * the response with ApiResultFunc into the requested type, and applies apiTransformer. The
 * callback form wraps the callback in a subscriber, registers it under tag if one is set, and
 * picks the cached or plain stream according to isLocalCache.
 */
package brivitor.netlibrary.request;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import brivitor.netlibrary.func.ApiResultFunc;
import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;
import brivitor.netlibrary.http.core.ApiManager;
import brivitor.netlibrary.http.mode.CacheResult;
import brivitor.netlibrary.http.subscriber.ApiCallbackSubscriber;

/**
 * <p>描述：Get请求</p>
 */
public class ApiGetRequest extends ApiBaseRequest<ApiGetRequest> {
    public ApiGetRequest(String url) {
        super(url);
    }

    @Override
    protected <T> Observable<T> execute(Type type) {
        return apiService.get(suffixUrl, params).map(new ApiResultFunc<T>(type)).compose(apiTransformer());
    }

    @Override
    protected <T> Observable<CacheResult<T>> cacheExecute(Type type) {
        // The cache transformer is composed onto the already converted stream, so it works on
        // typed values according to cacheMode.
        return execute(type).compose(RxHttpUtils.<T>getApiCache().<T>transformer(cacheMode, type));
    }

    @Override
    protected <T> void execute(ACallback<T> callback) {
        ApiCallbackSubscriber subscriber = new ApiCallbackSubscriber<>(callback);
        if (null !=  tag){
            ApiManager.get().add(tag, subscriber);
        }
        if (isLocalCache) {
            // The cached path emits CacheResult wrappers, so it uses getSubType rather than
            // getType.
            cacheExecute(getSubType(callback)).subscribe(subscriber);
        }else {
            execute(getType(callback)).subscribe(subscriber);
        }
    }
}
