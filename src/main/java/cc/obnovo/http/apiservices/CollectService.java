/*
 * Declares the Retrofit calls for a user's collected items. getCollect loads the first page of
 * topics, and getMoreCollect follows a full URL for later pages. collect adds an item by object id
 * and type, and collectCancel removes one by the collect id in the path. That id differs from the
 * object id that collect sends.
 */
package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.http.HttpResponse;
import cc.obnovo.http.ListResult;

import com.google.gson.JsonElement;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 收藏
 */
public interface CollectService {

    //收藏对象的类型: 1:话题
    static final int COLLECT_1 = 1;
    /**
     * Holds 1, the same value as COLLECT_1, so either constant sends type=1.
     */
    static final int COLLECT_2 = 1;

    /**
     * 获取我的收藏列表
     *
     * @return
     */
    @GET("collect")
    Observable<HttpResponse<ListResult<Topic>>> getCollect();


    /**
     * 加载更多
     *
     * @return
     */
    @GET
    Observable<HttpResponse<ListResult<Topic>>> getMoreCollect(@Url String url);


    /**
     * 收藏接口
     *
     * @param objectId
     * @param type     收藏对象的类型:1:话题
     * @return
     */
    @FormUrlEncoded
    @POST("collect")
    Observable<HttpResponse<JsonElement>> collect(@Field("object_id") int objectId,
                                                    @Field("type") int type);

    /**
     * 根据收藏id取消收藏
     *
     * @param collectId
     * @return
     */
    @DELETE("collect/{collect_id}")
    Observable<HttpResponse<JsonElement>>  collectCancel(@Path("collect_id") int collectId);

}
