package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpResponse;
import cc.obnovo.http.ListResult;

import retrofit2.http.GET;

import rx.Observable;

/**
 * 黑名单
 */

public interface BlackListService {

    /**
     * 获取黑名单列表
     *
     * @return
     */
    @GET("blacklist")
    Observable<HttpResponse<ListResult<User>>> getBlackList();
}
