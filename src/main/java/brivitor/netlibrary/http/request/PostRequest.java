/*
 * Sends the inherited params as a form POST to the suffix URL, reads the body through
 * ApiResultFunc, and runs the call on an io thread with results delivered on the main thread.
 */
package brivitor.netlibrary.http.request;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import brivitor.netlibrary.func.ApiResultFunc;
import brivitor.netlibrary.request.ApiBaseRequest;

/**
 * <p>描述：Post请求，参数作为表单（application/x-www-form-urlencoded）发送</p>
 */
public class PostRequest extends ApiBaseRequest<PostRequest> {
    public PostRequest(String suffixUrl) {
        super(suffixUrl);
    }

    @Override
    protected <T> Observable<T> execute(Type type) {
        return apiService.post(suffixUrl, params).map(new ApiResultFunc<T>(type)).compose(this.<T>apiTransformer());
    }
}
