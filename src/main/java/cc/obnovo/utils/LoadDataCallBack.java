package cc.obnovo.utils;

/**
 * 类描述：加载资源回调
 * LoadDataCallBack
 */
public interface LoadDataCallBack<T> {


    /**
     * 刷新数据
     *
     * @param t 数据
     */
    void onDataRefreshed(T t);

    /**
     * 刷新数据异常
     *
     * @param errCode 错误代码
     */
    void onRefreshError(int errCode, String message);

    /**
     * 加载更多
     *
     * @param t 数据
     */
    void onDataLoaded(T t);

    /**
     * 数据加载错误
     *
     * @param errCode 错误代码
     */
    void onLoadError(int errCode, String message);

}
