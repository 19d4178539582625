package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.PaymentRequest;
import cc.obnovo.http.HttpResponse;

import com.google.gson.JsonObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Both payment methods send amount as a double form field and is_return_url as an int flag.
 * order_type 2, course enrolment, is listed only for fqlpay. Paypal documents just 0 preset top-up
 * and 1 custom amount. isPaid then polls by the recharge sn that the payment request produced.
 */
public interface PaymentService {


    /**
     * 支付宝支付
     *
     * @param amount      金额
     * @param is_ruturn   是否返回支付宝地址单
     * @param order_type  订单类型：订单类型: 0:预设金额充值, 1:自定义金额,2:：课程报名
     * @return
     */
    @FormUrlEncoded
    @POST("fqlpay/payment")
    Observable<HttpResponse<PaymentRequest>> fqlpayPayment(@Field("amount") double amount, @Field("is_return_url") int is_ruturn, @Field("order_type") int order_type);

    /**
     * paypal 支付
     *
     * @param amount      金额
     * @param is_ruturn   是否返回支付地址
     * @param order_type  订单类型: 0:预设金额充值, 1:自定义金额
     * @return
     */
    @FormUrlEncoded
    @POST("paypal/payment")
    Observable<HttpResponse<PaymentRequest>> paypalPayment(@Field("amount") double amount, @Field("is_return_url") int is_ruturn, @Field("order_type") int order_type);


    /**
     * 是否充值成功
     * @param sn  充值sn
     * @return
     */
    @GET("order_recharge/is_paid")
    Observable<HttpResponse<JsonObject>> isPaid(@Query("order_sn") String sn);
}
