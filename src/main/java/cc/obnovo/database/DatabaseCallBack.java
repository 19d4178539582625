/*
 * Generic callback with a typed success result and a String error message.
 */
package cc.obnovo.database;

/**
 * 对数据库的回调
 */
public interface DatabaseCallBack<T> {
    void onSuccess(final T response);

    void onError(final String error);
}
