/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: the per-user result of
 * a blacklist change.
 */
package com.tencent;

public class TIMFriendResult {
    final String identifier;

    TIMFriendResult(String identifier) {
        this.identifier = identifier;
    }
}
