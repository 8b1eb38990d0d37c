package brivitor.netlibrary.http.mode;

/**
 * <p>描述：缓存模式</p>
 * The app keeps no response cache, so the only mode is to ask the server every time.
 */
public enum CacheMode {
    ONLY_REMOTE
}
