/*
 * Carries a shared topic as a custom IM element. parseContent decodes message_content.topic into a
 * ShareTopic with Gson, and the getters read from it, returning 0 or null while it is absent.
 * buildCustomElem goes the other way. It wraps the same fields in a JSON object under message_type
 * and message_content, encodes it as UTF-8 bytes, and sets the localized description.
 */
package cc.obnovo.im.model;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.ShareTopic;

import com.google.gson.Gson;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicMessageElement extends MessageElement {

    /**
     * The type tag written into each outgoing payload comes from the TOPIC custom element type.
     */
    private static final String messageType = MessageElement.CustomElemType.TOPIC.getDescription();

    private ShareTopic shareTopic;

    public int getId() {
        return shareTopic != null? shareTopic.getId() : 0;
    }

    public int getShow_type() {
       return shareTopic != null ? shareTopic.getShow_type() : 0;
    }

    public String getContent() {
       return shareTopic != null ? shareTopic.getContent() : null;
    }

    public String getImage_url() {
        return shareTopic != null? shareTopic.getImage_url() : null;
    }

    public String getCover_url() {
        return shareTopic != null? shareTopic.getCover_url() : null;
    }

    @Override
    public TIMElem getElem() {
        return getCustomElem();
    }
    public TIMCustomElem getCustomElem() {
        return (TIMCustomElem) super.getElem();
    }

    public TopicMessageElement(MessageElementType messageElementType, TIMMessage message, JSONObject jsonObject) {
        super(messageElementType, message, jsonObject);
    }

    @Override
    protected void parseContent() {
        Gson gson = new Gson();
        try {
            // The nested JSONObject is turned back into a string so Gson can map it onto
            // ShareTopic's fields.
            shareTopic = gson.fromJson(content.getJSONObject("message_content").getJSONObject("topic").toString(), ShareTopic.class);
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing message_content or topic key surfaces as a RuntimeException that wraps
            // MessageDecodeErrorException.
            throw new RuntimeException(new MessageDecodeErrorException());
        }
    }

    @Override
    public String getDescription() {
        return LangLandApp.instance.getString(R.string.topic_message_description);
    }

    /**
     * Returns null instead of throwing when any encoding step fails, so callers must check the
     * result.
     */
    public static TIMCustomElem buildCustomElem(int id, int show_type, String content, String image_url, String cover_url) {
        TIMCustomElem customElem = null;
        ShareTopic shareTopic = new ShareTopic();
        shareTopic.setId(id);
        shareTopic.setShow_type(show_type);
        shareTopic.setContent(content);
        shareTopic.setImage_url(image_url);
        shareTopic.setCover_url(cover_url);
        
        try {
            Gson gson = new Gson();
            String shareTopicJson = gson.toJson(shareTopic);

            // The payload shape is {"message_type": tag, "message_content": {"topic": {ShareTopic
            // fields}}}, which is the path parseContent reads back.
            JSONObject topLevelObject = new JSONObject();
            JSONObject messageContent = new JSONObject();
            messageContent.put("topic", new JSONObject(shareTopicJson));
            topLevelObject.put("message_type", messageType);
            topLevelObject.put("message_content", messageContent);

            byte[] rawDataToSend = topLevelObject.toString().getBytes("UTF-8");
            customElem = new TIMCustomElem();
            // The description uses the same string resource that getDescription returns.
            customElem.setDesc(LangLandApp.instance.getString(R.string.topic_message_description));
            customElem.setData(rawDataToSend);
        } catch (Exception e) {
            e.printStackTrace();
            customElem = null;
        }

        return customElem;
    }
}
