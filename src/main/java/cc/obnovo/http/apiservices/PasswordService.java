package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.AccountStatue;
import cc.obnovo.http.HttpResponse;

import com.google.gson.JsonElement;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 密码
 */

public interface PasswordService {

    /**
     * 判断账户情况
     *
     * @return
     */
    @GET("setting/account_status")
    Observable<HttpResponse<AccountStatue>> getAccountStatus();

    /**
     * 通过手机找回密码
     *
     * @param account
     * @param phoneCode
     * @param type      0:找回密码的手机验证码，1：绑定手机时的验证码，2：换绑手机是验证码，3：更改绑定后的邮箱时的验证码
     * @return
     */
    @FormUrlEncoded
    @POST("password/telephone")
    Observable<HttpResponse<JsonElement>> findPasswordByPhone(
            @Field("account") String account,
            @Field("phone_code") String phoneCode,
            @Field("type") int type,
            @Field("skip_code") String skipCode
            );


    /**
     * 邮箱找回密码
     *
     * @param email
     * @return
     */
    @FormUrlEncoded
    @POST("password/email")
    Observable<HttpResponse<JSONObject>> findPasswordByEmail(@Field("account") String email);

    /**
     * 修改密码
     *
     * @param oldPwd
     * @param newPwd
     * @return
     */
    @FormUrlEncoded
    @POST("password/modify")
    Observable<HttpResponse<JSONObject>> modifyPassword(
            @Field("old_password") String oldPwd,
            @Field("new_password")  String newPwd);


}
