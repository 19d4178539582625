/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: conversation kinds.
 */
package com.tencent;

public enum TIMConversationType {
    C2C, Group, System
}
