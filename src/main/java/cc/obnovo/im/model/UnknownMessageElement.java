package cc.obnovo.im.model;

import android.text.TextUtils;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;

import com.tencent.TIMMessage;

/**
 * A message this version cannot show: no elements, an unreadable payload or an unknown type. The
 * optional text says why, for example that the sender uses a newer version.
 */
public class UnknownMessageElement extends MessageElement {
    private String text;

    public UnknownMessageElement(MessageElementType type, TIMMessage message) {
        super(type, message);
    }

    public UnknownMessageElement(MessageElementType type, TIMMessage message, String text) {
        super(type, message);
        this.text = text;
    }

    public String getText() {
        return TextUtils.isEmpty(text) ? LangLandApp.instance.getString(R.string.unknown_message_text) : text;
    }

    @Override
    public String getDescription() {
        return LangLandApp.instance.getString(R.string.unknown_message_description);
    }
}
