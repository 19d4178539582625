/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: the callback of an
 * operation without a result. The in-process service (TIMLocalService) calls it on the main looper.
 */
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
