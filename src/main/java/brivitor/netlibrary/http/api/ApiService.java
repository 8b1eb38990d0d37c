/*
 * A Retrofit interface whose methods take the request's suffix through @Url and return the raw
 * ResponseBody as an Observable, which the callers then parse themselves.
 */
package brivitor.netlibrary.http.api;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * <p>描述：通用接口，url 为相对于 baseUrl 的后缀</p>
 */
public interface ApiService {
    @GET
    Observable<ResponseBody> get(@Url String url, @QueryMap Map<String, String> maps);

    /**
     * The map is sent as url-encoded form fields in the request body.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> post(@Url String url, @FieldMap Map<String, String> maps);

    @POST
    Observable<ResponseBody> upload(@Url String url, @Body RequestBody body);
}
