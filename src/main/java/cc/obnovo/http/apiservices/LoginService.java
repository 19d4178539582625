/*
 * Declares the Retrofit calls for signing in and registering. Registration, phone login,
 * third-party login, the token request and phone binding all post form fields and answer with an
 * EncryptedTokenInfo. phoneStatus checks by query whether a phone or email, type 1 or 2, is bound.
 * getAccessToken names each field, including an already encrypted password and the sign value s,
 * while the others take a caller-built field map. Each method returns an Observable, except
 * refreshToken.
 */
package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.EncryptedTokenInfo;
import cc.obnovo.http.HttpResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * App登录使用的 Api
 */

public interface LoginService {

    /**
     * 验证手机或邮箱是否绑定
     * @param type  1是手机 2是邮箱
     * @return
     */
    @GET("setting/phone_status")
    Observable<HttpResponse<Map<String, Integer>>> phoneStatus(@Query("phone_account") String phone, @Query("type") int type);

    /**
     * 注册智能提示
     * @return
     */
    @FormUrlEncoded
    @POST("sign/register")
    Observable<HttpResponse<EncryptedTokenInfo>> phoneReg(@FieldMap Map<String, String> params);

    /**
     * 帐号登录
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("login/phone")
    Observable<HttpResponse<EncryptedTokenInfo>> accountLogin(@FieldMap Map<String, String> params);

    /**
     * 第三方登录
     * @return
     */
    @FormUrlEncoded
    @POST("login/third_party")
    Observable<HttpResponse<EncryptedTokenInfo>> thirdLogin(@FieldMap Map<String, String> params);


    /**
     * 获取登录 Token
     * @param grantType 默认即可
     * @param clientId 默认即可
     * @param clientSecret 默认即可
     * @param account K 币账号
     * @param password 已加密的密码
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("oauth/access_token")
    Observable<HttpResponse<EncryptedTokenInfo>> getAccessToken(@Field("grant_type") String grantType,
                                                                     @Field("client_id") String clientId,
                                                                     @Field("client_secret") String clientSecret,
                                                                     @Field("account") String account,
                                                                     @Field("password") String password,
                                                                     @Field("s") String sign);
    /**
     * Returns a Retrofit Call instead of an Observable, so it runs through execute(), which blocks
     * the calling thread, or through enqueue(). A Call can be executed only once, so a retry needs
     * clone().
     */
    @FormUrlEncoded
    @POST("oauth/refresh_token")
    Call<HttpResponse<EncryptedTokenInfo>> refreshToken(@FieldMap Map<String, String> params);


    /**
     * 第三方登录后绑定手机号码或邮箱
     * @return
     */
    @FormUrlEncoded
    @POST("setting/bind_phone")
    Observable<HttpResponse<EncryptedTokenInfo>> bindPhone(@FieldMap Map<String, String> params);

}
