package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.PresentModule;
import cc.obnovo.http.HttpResponse;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 赠送K币
 */

public interface PresentMoneyService {


    /**
     * 打开一个红包
     *
     * @param params receive_user_id=4&reward_id=3&topic_id=3
     * @return
     */
    @FormUrlEncoded
    @POST("reward_money/receive")
    Observable<HttpResponse<PresentModule>> open(@FieldMap Map<String, String> params);

    /**
     * 判断是否已经接收了
     *
     * @param rewardId id
     * @return
     */
    @GET("reward_money/is_receive")
    Observable<HttpResponse<PresentModule>> checkIsOpen(@Query("reward_id") String rewardId);

    /**
     * aco: 'give',
     * receive_user_id: 4,
     * money: 10.00
     */
    @FormUrlEncoded
    @POST("reward_money/give")
    Observable<HttpResponse<JsonElement>> presentMoney(@FieldMap Map<String, String> params);
}
