/*
 * Wraps a custom IM element that carries a user or group card. For received messages, parseContent
 * reads the card from the content JSON kept by the superclass. For sent cards, buildCustomElem
 * writes the same JSON shape tagged with the VCARD message type. The stored card type decides
 * through isGroup which kind of page the card stands for.
 */
package cc.obnovo.im.model;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card of a user ("friend") or a group ("group") sent into a chat: name, avatar and id.
 */
public class VCardMessageElement extends MessageElement {

    /**
     * The message_type tag written into every outgoing card, taken from the VCARD custom element
     * type's description.
     */
    private static final String messageType = MessageElement.CustomElemType.VCARD.getDescription();

    private String cardType;
    private String name;
    private String avatar;
    private String id;

    public VCardMessageElement(MessageElementType messageElementType, TIMMessage message, JSONObject jsonObject) {
        super(messageElementType, message, jsonObject);
    }

    @Override
    public TIMElem getElem() {
        return getCustomElem();
    }

    public TIMCustomElem getCustomElem() {
        return (TIMCustomElem) super.getElem();
    }

    @Override
    protected void parseContent() {
        try {
            // type and id are read with getString, so a missing one throws JSONException. name and
            // avatar use optString and become empty strings when absent.
            JSONObject vcard = content.getJSONObject("message_content");
            cardType = vcard.getString("type");
            name = vcard.optString("name");
            avatar = vcard.optString("avatar");
            id = vcard.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure is rethrown unchecked, wrapping MessageDecodeErrorException, so no
            // card is left with a null type or id.
            throw new RuntimeException(new MessageDecodeErrorException());
        }
    }

    public boolean isGroup() {
        // Any card type other than exactly "group", including "friend" or null, is treated as a
        // user card.
        return "group".equals(cardType);
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getDescription() {
        return LangLandApp.instance.getString(R.string.vcard_message_description);
    }

    /**
     * Builds {"message_type": "LL:VCard", "message_content": {"type", "name", "avatar", "id"}},
     * the shape parseContent reads. Returns null on any error.
     */
    public static TIMCustomElem buildCustomElem(String type, String name, String avatar, String id) {
        TIMCustomElem customElem = null;
        try {
            JSONObject messageContent = new JSONObject();
            messageContent.put("type", type);
            messageContent.put("name", name);
            messageContent.put("avatar", avatar);
            messageContent.put("id", id);
            JSONObject topLevelObject = new JSONObject();
            topLevelObject.put("message_type", messageType);
            topLevelObject.put("message_content", messageContent);

            customElem = new TIMCustomElem();
            customElem.setDesc(LangLandApp.instance.getString(R.string.vcard_message_description));
            // The payload is the JSON text encoded as UTF-8. The surrounding catch also covers the
            // checked encoding exception from getBytes.
            customElem.setData(topLevelObject.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the method returns null rather than a half-built element, so callers
            // must check the result before sending.
            customElem = null;
        }
        return customElem;
    }
}
