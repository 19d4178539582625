/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: a group system element
 * (group deleted, invited, kicked); the server stand-in may post one through TIMLocalService.
 */
package com.tencent;

public class TIMGroupSystemElem extends TIMElem {
    private final TIMGroupSystemElemType subtype;

    public TIMGroupSystemElem(TIMGroupSystemElemType subtype) {
        type = TIMElemType.GroupSystem;
        this.subtype = subtype;
    }

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }
}
