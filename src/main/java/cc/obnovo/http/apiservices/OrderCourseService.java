package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.OrderCourse;
import cc.obnovo.http.HttpResponse;
import cc.obnovo.http.ListResult;

import com.google.gson.JsonElement;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 订单
 */

public interface OrderCourseService {


    /**
     * 获取购买课程订单
     *
     * @param type   0:学习的课程，1：开设的课程
     * @param status 0:全部，1：未(等待)老师确认，2：待上课 ，3：退款中，4：退货中（课程以取消） ，5：交易完成
     * @return
     */
    @GET("order_course/my_orderlist")
    Observable<HttpResponse<ListResult<OrderCourse>>> getOrderCourses(
            @Query("type") int type,
            @Query("status") int status
    );

    /**
     * 获取更多
     *
     * @param url
     * @return
     */
    @GET
    Observable<HttpResponse<ListResult<OrderCourse>>> getMoreOrderCourses(@Url String url);

    /**
     * 获取订单信息
     *
     * @param orderSn
     * @return
     */
    @GET("order_course/info")
    Observable<HttpResponse<OrderCourse>> getOrderCourseInfo(@Query("order_sn") String orderSn);


    /**
     * 查询是否支付成功
     */
    @FormUrlEncoded
    @POST("order_course/is_buy_success")
    Observable<HttpResponse<JsonElement>> checkBuyState(
            @Field("course_sn") String course_sn,
            @Field("recharge_sn") String recharge_sn
    );
}
