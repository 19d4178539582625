/*
 * Declares two Retrofit form POSTs under withdraw_cash. Both send the same three fields,
 * receiver_account, type and receiver_name, to different paths and return the JSON payload
 * unparsed inside HttpResponse.
 */
package cc.obnovo.http.apiservices;

import cc.obnovo.http.HttpResponse;

import com.google.gson.JsonElement;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface WithdrawCashService {

    @FormUrlEncoded
    @POST("withdraw_cash/verify/account")
    Observable<HttpResponse<JsonElement>> receiverJiGouAccount(@Field("receiver_account") String account, @Field("type") int type, @Field("receiver_name") String receiver);

    @FormUrlEncoded
    @POST("withdraw_cash/account")
    Observable<HttpResponse<JsonElement>> receiverAccount(@Field("receiver_account") String account, @Field("type") int type, @Field("receiver_name") String receiver);
}
