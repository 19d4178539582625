/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: the logged-in user's
 * own settings in a group.
 */
package com.tencent;

public class TIMGroupSelfInfo {
    private final TIMGroupReceiveMessageOpt recvOpt;

    TIMGroupSelfInfo(TIMGroupReceiveMessageOpt recvOpt) {
        this.recvOpt = recvOpt;
    }

    public TIMGroupReceiveMessageOpt getRecvOpt() {
        return recvOpt;
    }
}
