/*
 * Decodes a new-auth custom message, keeping only the "text" field of message_content for display.
 */
package cc.obnovo.im.model;

import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class NewAuthMessageElement extends MessageElement {
    private String text;

    NewAuthMessageElement(MessageElementType type, TIMMessage message, JSONObject content) {
        super(type, message, content);
    }

    @Override
    protected void parseContent() {
        try {
            JSONObject messageContent = content.getJSONObject("message_content");
            // A missing "text" becomes "", while a missing message_content is a decode error that
            // fromMessage turns into an unknown element.
            text = messageContent.optString("text", "");
        } catch (JSONException e) {
            e.printStackTrace();
            Timber.e(e, "MessageDecodeErrorException");

            throw new RuntimeException(new MessageDecodeErrorException());
        }
    }

    String getText() {
        return text;
    }
}
