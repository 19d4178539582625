/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: how a member receives group messages.
 */
package com.tencent;

public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify, ReceiveNotNotify
}
