/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: a custom element
 * (the app's topic, present, order and tips messages ride on its data) with a description.
 */
package com.tencent;

public class TIMCustomElem extends TIMElem {
    private byte[] data;
    private String desc;

    public TIMCustomElem() {
        type = TIMElemType.Custom;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
