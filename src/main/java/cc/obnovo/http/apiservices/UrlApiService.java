package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.Evaluate;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpResponse;
import cc.obnovo.http.ListResult;
import cc.obnovo.http.ListResultCompat;

import com.google.gson.JsonElement;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 参数运算完整URL GET，POST 必须提供完整的 URL
 */

public interface UrlApiService {

    /***
     * DELETE
     */
    @DELETE
    Observable<HttpResponse<JsonElement>> deleteAsyncHttpCompatJSONObject(@Url String url);


    /***
     * GET JSONObject
     */
    @GET
    Observable<HttpResponse<JsonElement>> getAsyncHttpCompatJSONObject(@Url String url);

    /***
     * GET JSONArray
     */
    @GET
    Observable<HttpResponse<ListResultCompat>> getAsyncHttpCompatJSONArray(@Url String url);

    /***
     * POST JSONObject
     */
    @FormUrlEncoded
    @POST
    Observable<HttpResponse<JsonElement>> postAsyncHttpCompatJSONObject(@Url String url, @FieldMap Map<String, String> params);

    /***
     * POST JSONObject
     */
    @POST
    Observable<HttpResponse<JsonElement>> postAsyncHttpCompatJSONObject(@Url String url, @Body RequestBody body);

    /***
     * PUT JSONObject
     */
    @PUT
    Observable<HttpResponse<JsonElement>> putAsyncHttpCompatJSONObject(@Url String url, @Body RequestBody body);

    /**
     * PUT JSONObject
     */
    @PUT
    Observable<HttpResponse<JsonElement>> putAsyncHttpCompatJSONObject(@Url String url);

    /***
     * POST JSONArray
     */
    @FormUrlEncoded
    @POST
    Observable<HttpResponse<ListResultCompat>> postAsyncHttpCompatJSONArray(@Url String url, @FieldMap Map<String, String> params);

    /***
     * 获取黑名单列表
     */
    @GET
    Observable<HttpResponse<ListResult<User>>> getBlackListResult(@Url String url);

    /**
     * 加载更多评价列表
     */
    @GET
    Observable<HttpResponse<ListResult<Evaluate>>> getEvaluateListResult(@Url String url);


}
