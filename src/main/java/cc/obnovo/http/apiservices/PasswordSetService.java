package cc.obnovo.http.apiservices;

import cc.obnovo.http.HttpResponse;

import com.google.gson.JsonElement;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 设置支付密码
 */
public interface PasswordSetService {

    /**
     * 判断是否设置过密码
     */
    @GET("setting/isset_password")
    Observable<HttpResponse<JsonElement>> isSetPassword();

    /**
     * 设置密码
     *
     * @param password 6位纯数字
     * @return
     */
    @FormUrlEncoded
    @POST("setting/set_password")
    Observable<HttpResponse<JsonElement>> setPassword(@Field("password") String password);

    /**
     * 验证密码
     *
     * @param password 6位纯数字
     * @return
     */
    @FormUrlEncoded
    @POST("setting/verify_password")
    Observable<HttpResponse<JsonElement>> verifyPassword(@Field("password") String password);


}
