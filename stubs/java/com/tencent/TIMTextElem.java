/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: a text element.
 */
package com.tencent;

public class TIMTextElem extends TIMElem {
    private String text;

    public TIMTextElem() {
        type = TIMElemType.Text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
