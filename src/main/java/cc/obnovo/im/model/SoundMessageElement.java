/*
 * Wraps a voice message element. It exposes the underlying sound element, its uuid and a mutable
 * int state, and describes itself with a fixed localized string.
 */
package cc.obnovo.im.model;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;

import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;

public class SoundMessageElement extends MessageElement {
    /**
     * Starts at 1 and changes only through setState.
     */
    private int state = 1;

    @Override
    public TIMElem getElem() {
        return getSoundElem();
    }

    public SoundMessageElement(MessageElementType messageElementType, TIMMessage imMessage) {
        super(messageElementType, imMessage);
    }

    public TIMSoundElem getSoundElem() {
        return (TIMSoundElem) super.getElem();
    }

    public String getUuid() {
        return getSoundElem().getUuid();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String getDescription() {
        return LangLandApp.instance.getString(R.string.sound_message_description);
    }
}
