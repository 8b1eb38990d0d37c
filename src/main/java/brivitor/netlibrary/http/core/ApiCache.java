/*
 * Supplies a transformer that wraps each upstream value in a CacheResult holding that same value.
 * It changes neither timing nor threading, and errors and completion pass through unchanged.
 */
package brivitor.netlibrary.http.core;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.lang.reflect.Type;

import brivitor.netlibrary.http.mode.CacheMode;
import brivitor.netlibrary.http.mode.CacheResult;

/**
 * <p>描述：缓存</p>
 * The app keeps no response cache: the transformer wraps each value from the server as it comes.
 */
public class ApiCache {

    /**
     * The result depends only on the upstream values; cacheMode and type do not change what the
     * transformer does.
     */
    public <T> ObservableTransformer<Object, CacheResult<T>> transformer(CacheMode cacheMode, Type type) {
        return new ObservableTransformer<Object, CacheResult<T>>() {
            @Override
            public ObservableSource<CacheResult<T>> apply(Observable<Object> upstream) {
                return upstream.map(new Function<Object, CacheResult<T>>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public CacheResult<T> apply(Object data) {
                        // Because of erasure this cast cannot fail here; a wrong T would only
                        // surface where the data is read.
                        return new CacheResult<>((T) data);
                    }
                });
            }
        };
    }
}
