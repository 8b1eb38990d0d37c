package brivitor.netlibrary.http.callback;

import com.google.gson.JsonObject;

/**
 * <p>描述：请求回调，在主线程调用</p>
 * The type argument names what the body is read as (String at the callers); every outcome hands
 * over the body as a JsonObject: resultCode 0 to onSuccess, any other resultCode to onErrorCode,
 * and no usable JSON to onFail with the code and text of ApiException.handleException.
 */
public abstract class ACallback<T> {
    public abstract void onSuccess(JsonObject data);

    public abstract void onFail(int errCode, String errMsg);

    public abstract void onErrorCode(JsonObject data);
}
