/*
 * Keeps one process-wide registry of RxJava Disposable objects keyed by caller-chosen tags, so
 * that requests registered with add can later be cancelled singly or all at once. cancel disposes
 * an entry and drops it, while remove and removeAll only forget entries without disposing them.
 */
package brivitor.netlibrary.http.core;

import io.reactivex.disposables.Disposable;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ApiManager {
    /**
     * A second add with the same tag replaces the earlier disposable in the map without disposing
     * it.
     */
    private ConcurrentHashMap<Object,Disposable> arrayMaps = new ConcurrentHashMap<>();
    private static volatile ApiManager sInstance;

    public static ApiManager get() {
       if (sInstance == null) {
            synchronized (ApiManager.class) {
                if (sInstance == null) {
                    sInstance = new ApiManager();
                }
            }
        }
        return sInstance;
    }

    private ApiManager(){

    }

    public void add(Object tag, Disposable disposable){
        arrayMaps.put(tag,disposable);
    }

    public void remove(Object tag){
        if (!arrayMaps.isEmpty()){
            arrayMaps.remove(tag);
        }
    }

    public void removeAll(){
        if (!arrayMaps.isEmpty()){
            arrayMaps.clear();
        }
    }

    public void cancel(Object tag){
        if (arrayMaps.isEmpty()){
            return;
        }
        Disposable disposable = arrayMaps.get(tag);
        if (disposable==null){
            return;
        }
        if (!disposable.isDisposed()){
            disposable.dispose();
            arrayMaps.remove(tag);
        }
    }

    public void cancelAll(){
        if (arrayMaps.isEmpty()){
            return;
        }
        Set<Object> keys = arrayMaps.keySet();
        // The key view is weakly consistent, so the removals that cancel makes during this loop do
        // not throw.
        for (Object apiKey: keys){
            cancel(apiKey);
        }
    }

}
