/*
 * Wraps a message element whose payload is a TIMTextElem and exposes its text, which also serves
 * as the element's description.
 */
package cc.obnovo.im.model;

import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

public class TextMessageElement extends MessageElement{

    @Override
    public TIMElem getElem() {
        return getTextElem();
    }

    public TextMessageElement(MessageElementType messageElementType, TIMMessage message) {
        super(messageElementType, message);
    }

    public TIMTextElem getTextElem() {
        // The cast assumes the base element is a TIMTextElem; any other type throws
        // ClassCastException.
        return (TIMTextElem) super.getElem();
    }

    public String getText(){
        return getTextElem().getText();
    }

    @Override
    public String getDescription() {
        return getText();
    }
}
