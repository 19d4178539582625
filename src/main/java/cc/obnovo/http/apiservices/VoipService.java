/*
 * Declares one Retrofit form POST that sends target_user_id and returns the raw, unparsed OkHttp
 * response body.
 */
package cc.obnovo.http.apiservices;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface VoipService {

    @FormUrlEncoded
    @POST("voip/wake_up")
    Observable<ResponseBody> wakeUp(
            @Field("target_user_id") String target_user_id
    );
}
