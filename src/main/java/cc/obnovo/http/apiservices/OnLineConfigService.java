package cc.obnovo.http.apiservices;

import cc.obnovo.http.HttpResponse;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 服务端控制客户端行为
 */

public interface OnLineConfigService {

    /**
     * 获取配置参数
     *
     * @param platform 平台（1：ios， 2：android）
     * @return
     */
    @GET("app/config_params")
    Observable<HttpResponse<Map<String, String>>> getOnLineConfig(@Query("platform") String platform);

}
