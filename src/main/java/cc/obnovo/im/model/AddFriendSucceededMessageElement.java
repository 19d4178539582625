/*
 * Message element for a friend-added notice. parseContent pulls the sender account from the JSON
 * content. The view provider later looks that account up and passes the User in through setUser.
 * getContent then builds the display text from that user.
 */
package cc.obnovo.im.model;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.User;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendSucceededMessageElement extends MessageElement {
    private String fromAccount;
    /**
     * Stays null until setUser is called, and getContent chooses its text on this.
     */
    private User user;
    /**
     * 获取消息Element，参考 {@link TIMElem}
     */
    @Override
    public TIMElem getElem() {
        return getCustomElem();
    }

    public AddFriendSucceededMessageElement(MessageElement.MessageElementType type, TIMMessage message, JSONObject content) {
        super(type, message, content);
    }

    public TIMCustomElem getCustomElem() {
        return (TIMCustomElem) super.getElem();
    }

    /**
     * A missing message_content or from_account aborts decoding with an unchecked exception
     * wrapping MessageDecodeErrorException.
     */
    @Override
    protected void parseContent() {
        JSONObject messageContent = null;
        try {
            messageContent = content.getJSONObject("message_content");
            fromAccount = messageContent.getString("from_account");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(new MessageElement.MessageDecodeErrorException());
        }
    }

    /**
     * Before a user is set, this falls back to the custom element's own description. After that,
     * it formats the localized notice with the user's full name.
     */
    public String getContent() {
        return user == null ? getCustomElem().getDesc() : LangLandApp.instance.getString(R.string.add_friend_succeeded_notification_message, user.getFull_name());
    }

    @Override
    public String getDescription() {
        return LangLandApp.instance.getString(R.string.new_friend);
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
