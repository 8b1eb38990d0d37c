// Stand-in for the Facebook SDK 4.x (com.facebook.FacebookCallback), not rebuilt: the outcome of a login or
// a share.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
