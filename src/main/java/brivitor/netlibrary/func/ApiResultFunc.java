package brivitor.netlibrary.func;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import io.reactivex.functions.Function;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * <p>描述：ResponseBody 转为 T</p>
 * The body must be a JSON object, else a JsonParseException (a parse error to the caller). T =
 * String gets the body's text; any other type gets the parsed JsonObject.
 */
public class ApiResultFunc<T> implements Function<ResponseBody, T> {
    private final Type type;

    public ApiResultFunc(Type type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T apply(ResponseBody responseBody) throws Exception {
        String json;
        try {
            json = responseBody.string();
        } finally {
            responseBody.close();
        }
        JsonElement element = new JsonParser().parse(json);
        if (!element.isJsonObject()) {
            throw new JsonParseException("server back data is not a JSON object: " + json);
        }
        if (type == String.class) {
            return (T) json;
        }
        return (T) element.getAsJsonObject();
    }
}
