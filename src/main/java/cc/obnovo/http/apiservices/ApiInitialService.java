/*
 * Declares two Retrofit endpoints used at app startup: initBackground posts form fields taken from
 * a map and yields InitBackground, while initForeground yields InitForeground. Each returns an
 * Observable.
 */
package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.InitBackground;
import cc.obnovo.datacenter.model.InitForeground;
import cc.obnovo.http.HttpResponse;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * route api
 */
public interface ApiInitialService {

    /**
     *  10009 会话超时 、重新登录
     *  10010 app 已下架
     *  10011 app 已禁用
     *  10012 app 强制更新
     * @param param versionNum=1.0.1
     * @return
     */
    @FormUrlEncoded
    @POST("init_background")
    Observable<HttpResponse<InitBackground>> initBackground(@FieldMap Map<String, String> param);

    /**
     * Takes no arguments and sends no query or form fields, unlike initBackground.
     */
    @GET("init_foreground")
    Observable<HttpResponse<InitForeground>> initForeground();
}
