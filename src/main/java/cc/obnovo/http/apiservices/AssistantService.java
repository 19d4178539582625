package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpResponse;

import java.util.List;

import retrofit2.http.GET;

import rx.Observable;

/**
 * 小助手
 */

public interface AssistantService {

    /**
     * 获取小助手列表
     *
     * @return
     */
    @GET("assistant_list")
    Observable<HttpResponse<List<User>>> getAssistantList();
}
