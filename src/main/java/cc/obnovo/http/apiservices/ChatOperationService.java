/*
 * Declares two form-encoded POST calls for chat invitations: one sends a topic id and a chat time,
 * and the other answers an invitation by order number and status. Both return the resulting
 * OrderChat.
 */
package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.http.HttpResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * chat_time is declared as a double, so Retrofit writes it in Java's double form, e.g. 30 is sent
 * as 30.0.
 */
public interface ChatOperationService {

    /**
     * 发送邀请
     */
    @FormUrlEncoded
    @POST("chat/send_invitation")
    Observable<HttpResponse<OrderChat>> openInvitation(
            @Field("topic_id")   int topic_id,
            @Field("chat_time")  double chat_time);

    /**
     * 处理邀请
     */
    @FormUrlEncoded
    @POST("chat/handle_invitation")
    Observable<HttpResponse<OrderChat>> invitationHandle(
            @Field("order_sn")  String sn ,
            @Field("order_status")  int state);
}
