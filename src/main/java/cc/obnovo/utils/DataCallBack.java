package cc.obnovo.utils;

/**
 * Async result callback: onError receives a message, onSuccess the result value.
 */
public interface DataCallBack<T> {
	public void onError(String error);
	public void onSuccess(T t);
}
