/*
 * Stand-in for the Tencent IM core (com.tencent.imcore), written from the app's callers: a
 * low-level message element.
 */
package com.tencent.imcore;

public class Elem {
    private MsgElemType type;
    private CustomElem custom;

    public void setType(MsgElemType type) {
        this.type = type;
    }

    public void setCustom(CustomElem custom) {
        this.custom = custom;
    }

    public MsgElemType getType() {
        return type;
    }

    public CustomElem getCustom() {
        return custom;
    }
}
