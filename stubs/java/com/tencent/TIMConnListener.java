/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: connection state
 * listener. The in-process service is "connected" while a user is logged in.
 */
package com.tencent;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
