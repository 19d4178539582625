package cc.obnovo.http.apiservices;

import cc.obnovo.component.HomeAdvertisement;
import cc.obnovo.datacenter.model.Advertisement;
import cc.obnovo.http.HttpResponse;
import cc.obnovo.http.ListResult;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 广告条
 */

public interface AdvertisementService {

    /**
     * 获取广告条内容列表(需要登录)
     *
     * @return
     */
    @GET("advertisement")
    Observable<HttpResponse<ListResult<Advertisement>>> getAdvertisement();

    /**
     * 获取广告条内容列表(不需要登录参数)
     *
     * @return
     */
    @GET("advertisement")
    Observable<HttpResponse<ListResult<Advertisement>>> getAdvertisement(
            @QueryMap Map<String, String> params);


    /**
     * 获取广告(新)
     *
     * @return
     */
    @GET("advertisement")
    Observable<HttpResponse<HomeAdvertisement>> getHomeAdvertisement(@QueryMap Map<String, String> parameters);

}
