/*
 * Declares the Retrofit calls for buying and attending a course. buyCourse posts the course id and
 * the buyer's name and phone and yields a CourseBuyResult. payCourse pays by course_sn.
 * sendConsumeCode, confirmCode and applyForBack act on an order number, and verifyCode checks a
 * consumer code and returns the OrderCourse. The lookups getCourseListFromUserId and
 * getCourseFromId put the id into the URL path. Each method returns an Observable.
 */
package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.Course;
import cc.obnovo.datacenter.model.CourseBuyResult;
import cc.obnovo.datacenter.model.OrderCourse;
import cc.obnovo.http.HttpResponse;

import com.google.gson.JsonElement;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Every payCourse field is a String, so flags such as is_use_balance or is_return_url are sent
 * exactly as the caller formats them, e.g. "1" stays "1". getCourseListFromUserId likewise sends
 * its limit as a string.
 */
public interface CourseService {
    /**
     * 购买课程
     */
    @FormUrlEncoded
    @POST("order_course/buy")
    Observable<HttpResponse<CourseBuyResult>> buyCourse(
            @Field("course_id") String courseId,
            @Field("true_name") String trueName,
            @Field("phone_num") String phoneNum
    );

    /**
     * 根据用户ID获取课程列表
     */
    @GET("course/more_course/{user_id}")
    Observable<HttpResponse<Course>> getCourseListFromUserId(@Path("user_id") String userId,
                                                             @Query("limit") String count);

    /**
     * 获取一个课程
     */
    @GET("course/single/{id}")
    Observable<HttpResponse<Course>> getCourseFromId(@Path("id") int id);

    /**
     * K豆支付课程
     */
    @FormUrlEncoded
    @POST("order_course/pay")
    Observable<HttpResponse<JsonElement>> payCourse(
            @Field("pay_type") String pay_type,
            @Field("is_use_balance") String is_use_balance,
            @Field("course_sn") String course_sn,
            @Field("is_return_url") String is_return_url,
            @Field("mode") String mode
    );

    /**
     * 发送上课确认码
     */
    @FormUrlEncoded
    @POST("order_course/send_code")
    Observable<HttpResponse<JsonElement>> sendConsumeCode(
            @Field("order_sn") String orderSn
    );

    /**
     * 老师验证学生上课码
     */
    @FormUrlEncoded
    @POST("order_course/verify_code")
    Observable<HttpResponse<OrderCourse>> verifyCode(
            @Field("consumer_code") String code
    );

    /**
     * 用户状态确认
     */
    @FormUrlEncoded
    @POST("order_course/confirm_code")
    Observable<HttpResponse<JsonElement>> confirmCode(
            @Field("order_sn") String code
    );

    /**
     * 申请退款
     */
    @FormUrlEncoded
    @POST("order_course/refund")
    Observable<HttpResponse<JsonElement>> applyForBack(
            @Field("order_sn") String orderSn
    );
}
