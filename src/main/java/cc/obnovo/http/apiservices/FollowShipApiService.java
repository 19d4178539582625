/*
 * Declares the Retrofit calls for following users. A follow is added by form field, cancelled or
 * checked by a user id in the path, and the followed users can be listed; other calls fetch
 * suggested users. asyFollow and starFollow send a caller-built OkHttp RequestBody with JSON
 * Content-Type and Accept headers, so the caller serialises the JSON itself. discoverFriend takes
 * a refresh_time string and the identity codes 0, 1 or 2. The recommend_follow path serves both a
 * GET list and a POST upload, told apart only by the HTTP method.
 */
package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.FollowShip;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpResponse;
import cc.obnovo.http.ListResult;

import com.google.gson.JsonElement;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 关注相关方法
 */

public interface FollowShipApiService {

    /**
     * 添加关注
     *
     * @param focusUserId 需要关注的人 的 ID
     * @return
     */
    @FormUrlEncoded
    @POST("user/follow/add")
    Observable<HttpResponse<FollowShip>> addFollow(@Field("follow_user_id") String focusUserId);

    /**
     * 取消关注 By Id
     *
     * @param userId 当前登录者ID
     * @return
     */
    @DELETE("user/follow/cancel/{user_id}")
    Observable<HttpResponse<JsonElement>> cancelFollow(@Path("user_id") String userId);

    /**
     * 检测关注
     *
     * @param checkUserId 所检测用户ID
     * @return
     */
    @GET("user/follow/check/{check_user_id}")
    Observable<HttpResponse<FollowShip>> checkFollow(@Path("check_user_id") String checkUserId);

    /**
     * 获取关注列表
     *
     * @return
     */
    @GET("user/follow/list")
    Observable<HttpResponse<ListResult<User>>> listFollow();

    /**
     * 业务-新人列表（当前用户二度关系用户列表）
     */
    @GET("discover_friend")
    Observable<HttpResponse<ListResult<User>>> discoverFriend(
            @Query("refresh_time") String refreshTime,//每次刷新请求的变量
            @Query("identity") int identity//当前用户的身份：0：未设置， 1：老师， 2：学生
    );

    /**
     * 业务-推荐好友i接口
     */
    @GET("recommend_friend")
    Observable<HttpResponse<User>> recoFriend();


    /**
     * 客户端启动时调用，上报异步关注数据
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("recommend_follow")
    Observable<HttpResponse<JsonElement>> asyFollow(@Body RequestBody body);

    /**
     * 获取推荐关注用户列表
     */
    @GET("recommend_follow")
    Observable<HttpResponse<ListResult<User>>> getRecFollows();

    /**
     * Uses the same JSON header pair as asyFollow but is sent with PUT to user/follow/star, and it
     * replies with an untyped JsonElement.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("user/follow/star")
    Observable<HttpResponse<JsonElement>> starFollow(@Body RequestBody body);
}
