package cc.obnovo.http;

import rx.functions.Func1;

/**
 * 取出 HttpResponse 中的 data; code 不为 0 时是错误返回, 抛出 ApiException
 */
public class HttpResponseFunc<T> implements Func1<HttpResponse<T>, T> {

    @Override
    public T call(HttpResponse<T> httpResponse) {
        if (httpResponse.getCode() != 0) {
            throw new ApiException(httpResponse);
        }
        return httpResponse.getData();
    }
}
