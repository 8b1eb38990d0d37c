/*
 * Declares three callbacks: onNext for each value, plus onCompleted and onError.
 */
package com.brivitor.global.upload;

public interface Observer<T> {
    public void onCompleted();
    public void onError(Throwable e);
    public void onNext(T t);
}
