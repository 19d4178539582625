/*
 * Message element for a friend-request custom message: it reads the sender account out of its JSON
 * content and describes itself with a localized string.
 */
package cc.obnovo.im.model;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendRequestMessageElement extends MessageElement {
    private String fromAccount;

    /**
     * 获取消息Element，参考 {@link TIMElem}
     */
    @Override
    public TIMElem getElem() {
        return getCustomElem();
    }

    public AddFriendRequestMessageElement(MessageElement.MessageElementType type, TIMMessage message, JSONObject content) {
        super(type, message, content);
    }

    /**
     * Casts the base element to TIMCustomElem, which throws ClassCastException if the message
     * carries another kind of element.
     */
    public TIMCustomElem getCustomElem() {
        return (TIMCustomElem) super.getElem();
    }

    @Override
    protected void parseContent() {
        // Needs content.message_content.from_account. If either key is missing or has the wrong
        // type, the JSONException is logged and rethrown unchecked around a
        // MessageDecodeErrorException, so decoding fails instead of leaving a null account.
        JSONObject messageContent = null;
        try {
            messageContent = content.getJSONObject("message_content");
            fromAccount = messageContent.getString("from_account");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(new MessageElement.MessageDecodeErrorException());
        }
    }

    @Override
    public String getDescription() {
        return LangLandApp.instance.getString(R.string.add_friend_request);
    }
}
