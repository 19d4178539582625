/*
 * Declares the Retrofit endpoints for user profiles. They update or complete a profile, fetch one
 * user, list a user's fans, search by name and read extra, completeness and verification data.
 * Each method returns an RxJava Observable of an HttpResponse wrapper, and the request runs when
 * that Observable is subscribed.
 */
package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpResponse;
import cc.obnovo.http.ListResult;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface UserInfoService {

	/**
	 * Each map entry is sent as one url-encoded form field, and no fixed fields are added here.
	 */
	@FormUrlEncoded
	@POST("profile/update")
	Observable<HttpResponse<User>> profileUpdate(
			@FieldMap Map<String, String> extraParams);

	@GET("user/{userId}")
	Observable<HttpResponse<User>> getUserInfo(@Path("userId") String userId);

	@GET("user/fans/list/{userId}")
	Observable<HttpResponse<ListResult<User>>> fansList(@Path("userId") String userId);

	@GET
	Observable<HttpResponse<ListResult<User>>> fansListNext(@Url String url);

	@FormUrlEncoded
	@POST("login/perfect_profile")
	Observable<HttpResponse<User>> perfectUserInfo(@Field("avatar_original") String avatar_original,
												   @Field("full_name") String full_name,
												   @Field("gender") String gender,
												   @Field("country") String country,
												   @Field("constellation") int constellation,
												   @Field("intro") String introduce);

	@GET("search")
	Observable<HttpResponse<ListResult<User>>> userSearch(@Query("name") String name);

	@GET("user/extra")
	Observable<HttpResponse<Map<String,String>>> getUserExtra();


	@GET("user/auth/is_perfect")
	Observable<HttpResponse<Map<String,Integer>>> userAuthIsPerfect();

	@GET("user/verify/status")
	Observable<HttpResponse<JsonElement>> userAuthStatus();
}
