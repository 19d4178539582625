/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: a sender's profile;
 * the nick name is the one set through TIMLocalService.setNickName, else the identifier.
 */
package com.tencent;

public class TIMUserProfile {
    private final String nickName;

    TIMUserProfile(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }
}
