/*
 * Turns an HTTP response body into a T by streaming it through a Gson TypeAdapter. It then rejects
 * empty or unsuccessful ApiResult payloads by throwing, so a failing server code reaches the
 * caller as an IOException rather than a value.
 */
package brivitor.netlibrary.convert;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.net.UnknownServiceException;

import okhttp3.ResponseBody;

import brivitor.netlibrary.common.ResponseHelper;
import brivitor.netlibrary.mode.ApiResult;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(@NonNull ResponseBody value) throws IOException {
        T r = null;
        // With a null adapter or Gson, the body is not read and null is returned.
        if (adapter != null && gson != null) {
            JsonReader jsonReader = gson.newJsonReader(value.charStream());
            try {
                T o = adapter.read(jsonReader);
                if (o == null) {
                    throw new UnknownServiceException("server back data is null");
                }
                // Only ApiResult payloads are checked; the server's msg becomes the exception
                // text, with a fixed string used when msg is null.
                if (o instanceof ApiResult) {
                    if (!ResponseHelper.isSuccess((ApiResult) o)) {
                        String msg = ((ApiResult) o).getMsg();
                        throw new UnknownServiceException(msg == null ? "unknow error" : msg);
                    }
                }
                r = o;
            } finally {
                value.close();
            }
        }
        return r;
    }
}
