/*
 * An immutable holder for one value, fixed at construction; the value may be null.
 */
package brivitor.netlibrary.http.mode;

/**
 * <p>描述：缓存结果，包着一个（缓存或网络的）数据</p>
 */
public class CacheResult<T> {
    private final T cacheData;

    public CacheResult(T cacheData) {
        this.cacheData = cacheData;
    }

    public T getCacheData() {
        return cacheData;
    }
}
