/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: a voice element. The
 * bytes stay in memory; the uuid is given when the element is made; getSound hands the bytes back.
 */
package com.tencent;

import java.util.UUID;

public class TIMSoundElem extends TIMElem {
    private final String uuid = UUID.randomUUID().toString();
    private byte[] data;
    private long duration;

    public TIMSoundElem() {
        type = TIMElemType.Sound;
    }

    public String getUuid() {
        return uuid;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void getSound(TIMValueCallBack<byte[]> cb) {
        TIMLocalService.answer(cb, data, 0, "sound data missing");
    }
}
