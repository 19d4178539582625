/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: connection states.
 */
package com.tencent;

public enum TIMNetworkStatus {
    Connected, Disconnected
}
