package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.Region;
import cc.obnovo.http.HttpResponse;
import cc.obnovo.http.ListResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 城市列表
 */

public interface RegionService {

    /**
     * 通过pid 获取城市列表
     *
     * @param pid
     * @return
     */
    @GET("region/list")
    Observable<HttpResponse<ListResult<Region>>> getRegion(@Query("pid") int pid);
}
