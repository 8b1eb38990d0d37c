package brivitor.netlibrary.http.subscriber;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.observers.DisposableObserver;

import java.math.BigDecimal;

import brivitor.netlibrary.http.callback.ACallback;
import brivitor.netlibrary.http.exception.ApiException;
import brivitor.netlibrary.http.mode.CacheResult;

/**
 * <p>描述：把请求结果分发给 ACallback</p>
 * A body with resultCode 0 (number or numeric string) goes to onSuccess, any other resultCode to
 * onErrorCode. A body without resultCode (the reCAPTCHA check) goes to onSuccess only when its
 * "success" is true. An error goes to onFail with the code and text of ApiException.
 */
public class ApiCallbackSubscriber<T> extends DisposableObserver<T> {
    private final ACallback<T> callBack;

    public ApiCallbackSubscriber(ACallback<T> callBack) {
        if (callBack == null) {
            throw new NullPointerException("this callback is null!");
        }
        this.callBack = callBack;
    }

    @Override
    public void onNext(T t) {
        Object data = t instanceof CacheResult ? ((CacheResult) t).getCacheData() : t;
        JsonObject body = data instanceof JsonObject ? (JsonObject) data
                : new JsonParser().parse(String.valueOf(data)).getAsJsonObject();
        if (isSuccess(body)) {
            callBack.onSuccess(body);
        } else {
            callBack.onErrorCode(body);
        }
    }

    @Override
    public void onError(Throwable e) {
        ApiException exception = e instanceof ApiException ? (ApiException) e : ApiException.handleException(e);
        callBack.onFail(exception.getCode(), exception.getMessage());
    }

    @Override
    public void onComplete() {
    }

    private static boolean isSuccess(JsonObject body) {
        JsonElement code = body.get("resultCode");
        if (code != null && !code.isJsonNull()) {
            try {
                return code.isJsonPrimitive() && new BigDecimal(code.getAsString().trim()).signum() == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        JsonElement success = body.get("success");
        return success != null && success.isJsonPrimitive() && success.getAsJsonPrimitive().isBoolean()
                && success.getAsBoolean();
    }
}
