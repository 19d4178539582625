/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: group tips kinds.
 */
package com.tencent;

public enum TIMGroupTipsType {
    Join
}
