/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: one element of a
 * message; the subclasses carry the data.
 */
package com.tencent;

public class TIMElem {
    protected TIMElemType type;

    public TIMElemType getType() {
        return type;
    }
}
