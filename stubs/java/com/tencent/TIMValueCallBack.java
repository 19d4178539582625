/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: the callback of an
 * operation that yields a value. The in-process service calls it on the main looper.
 */
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
