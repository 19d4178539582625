/*
 * Models a custom "topic liked" notification. parseContent reads the liker's account and the topic
 * id from message_content, and a provider later attaches the User and Topic it loads. Until a user
 * is set, both text getters fall back to the custom element's description.
 */
package cc.obnovo.im.model;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.User;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicLikeMessageElement extends MessageElement {
    private int topic_id;
    private String fromAccount;
    private User user;
    private Topic topic;

    @Override
    public TIMElem getElem() {
        return getCustomElem();
    }

    public TIMCustomElem getCustomElem() {
        return (TIMCustomElem) super.getElem();
    }

    public TopicLikeMessageElement(MessageElementType messageElementType, TIMMessage message, JSONObject jsonObject) {
        super(messageElementType, message, jsonObject);
    }

    @Override
    protected void parseContent() {
        try {
            fromAccount = content.getJSONObject("message_content").getString("from_account");
            topic_id = content.getJSONObject("message_content").getInt("topic_id");
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing key or a wrongly typed value surfaces as a RuntimeException that wraps
            // MessageDecodeErrorException.
            throw new RuntimeException(new MessageDecodeErrorException());
        }
    }

    public String getContent() {
        // Concatenating with "" turns a null description into the string "null" rather than
        // returning null.
        return user == null ? "" + getCustomElem().getDesc() : LangLandApp.instance.getString(R.string.topic_like, user.getFull_name());
    }

    @Override
    public String getDescription() {
        // Uses the same user-or-description fallback as getContent, but with the description
        // string resource.
        return user == null ? "" + getCustomElem().getDesc() : LangLandApp.instance.getString(R.string.topic_like_description, user.getFull_name());
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }
}
