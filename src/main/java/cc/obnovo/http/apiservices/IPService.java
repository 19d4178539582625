package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.IPList;
import cc.obnovo.http.HttpResponse;

import retrofit2.http.GET;

import rx.Observable;

/**
 * IP
 */

public interface IPService {


    /**
     * 获取IP列表
     *
     * @return
     */
    @GET("server/ip_list")
    Observable<HttpResponse<IPList>> getIPList();
}
