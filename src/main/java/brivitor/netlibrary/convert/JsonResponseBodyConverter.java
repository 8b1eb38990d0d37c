/*
 * Reads the whole response body into a String and returns it, unchecked-cast to T, with no
 * parsing.
 */
package brivitor.netlibrary.convert;

import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    @Override
    public T convert(@NonNull ResponseBody value) throws IOException {
        return (T) value.string();
    }
}
