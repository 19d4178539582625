package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.School;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.TopicChannel;
import cc.obnovo.datacenter.model.TopicRecommand;
import cc.obnovo.http.HttpResponse;
import cc.obnovo.http.ListResult;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 话题相关api
 */

public interface TopicService {

    /**
     * 获取话题
     *
     * @return
     */
    @GET("topic")
    Observable<HttpResponse<ListResult<Topic>>> loadTopic(@Query("type") int tagType, @Query("last_id") int lastId);

    /**
     * 获得推荐频道
     */
    @GET("topic_poly/recommend")
    Observable<HttpResponse<ListResult<TopicChannel>>> loadRecommend();

    /**
     * 获取热门推荐话题
     */
    @GET("topic_poly/pop_recommend")
    Observable<HttpResponse<ListResult<TopicRecommand>>> loadRecTopic();

    /**
     * 获取城市下的学校列表
     */
    @GET("topic_poly/schools")
    Observable<HttpResponse<ListResult<School>>> getSchools(@Query("dist_id") int city_id, @Query("city_id") int current_city_id);


    /**
     * 分享话题成功后，调用统计接口
     */
    @FormUrlEncoded
    @POST("topic/share")
    Observable<HttpResponse<Map<String, Integer>>> shareTopicSucceedStat(@Field("topic_id") String topicId);

    /**
     * 发表话题
     */
    @FormUrlEncoded
    @POST("topic/create")
    Observable<HttpResponse<Topic>> publishTopic(@FieldMap Map<String, String> prarams);
}
