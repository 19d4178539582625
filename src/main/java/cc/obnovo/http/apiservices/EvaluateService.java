package cc.obnovo.http.apiservices;

import cc.obnovo.datacenter.model.Evaluate;
import cc.obnovo.http.HttpResponse;
import cc.obnovo.http.ListResult;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

/**
 * 用户获得评价列表
 */

public interface EvaluateService {

    /**
     * 获取用户获得的评价列表
     *
     * @return
     */
    @GET("evaluate/{user_id}")
    Observable<HttpResponse<ListResult<Evaluate>>> getEvaluationList(@Path("user_id") String userId);
}
