/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: told when the logged-in
 * user is forced offline (TIMLocalService.forceOffline).
 */
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();
}
