/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: message states.
 */
package com.tencent;

public enum TIMMessageStatus {
    Sending, SendSucc, SendFail, HasDeleted, Invalid
}
