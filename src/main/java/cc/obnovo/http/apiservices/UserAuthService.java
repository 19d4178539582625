package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpResponse;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * 用户验证相关
 */

public interface UserAuthService {

    /**
     * 获取用户认证状态
     *
     * @return
     */
    @GET("user/verify/status")
    Observable<HttpResponse<JsonElement>> userAuthStatus();


    /**
     * 获取用户信息
     *
     * @param userId
     * @return
     */
    @GET("user/{userId}")
    Observable<HttpResponse<User>> getUserInfo(@Path("userId") String userId);


    /**
     * 完善用户资料 获取用户信息
     *
     * @param countryId
     * @return
     */
    @FormUrlEncoded
    @POST("login/perfect_profile")
    Observable<HttpResponse<User>> perfectUserInfo(
            @Field("avatar_original") String avatar, // 头像
            @Field("full_name") String name,
            @Field("gender") String gender,
            @Field("country") String countryId,
            @Field("birthday") String birthDay,
            @Field("intro") String intro,
            @Field("identity") int identity,
            @Field("is_perfect") int perfest
    );

    /**
     * 判断账号是否已经完善了信息
     *
     * @return
     */
    @GET("user/auth/is_perfect")
    Observable<HttpResponse<Map<String,Integer>>> userAuthIsPerfect();

}
