/*
 * Decodes and builds the generic tips custom message. parseContent, run by the MessageElement
 * constructor, reads op and op_content from message_content and chooses how to produce the tip
 * text. For "call_end" it maps op_content to CallEndTips with Gson. For "update_order" it reads
 * self_hidden and builds an LLTips whose text is looked up for the current user each time getTips
 * is called. buildCustomElem does the reverse, wrapping a tips object into the same JSON layout as
 * UTF-8 bytes for sending.
 */
package cc.obnovo.im.model;

import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.CallEndTips;
import cc.obnovo.datacenter.model.LLTips;

import com.google.gson.Gson;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class LLTipsMessageElement extends MessageElement {
    private LLTips tips;
    private final static String messageType = CustomElemType.LLTIPS.getDescription();

    private String op;
    private JSONObject opContent;
    private int selfHidden;

    public LLTipsMessageElement(MessageElementType type, TIMMessage message, JSONObject content) {
        super(type, message, content);
    }

    @Override
    public boolean isHidden() {
        // True only for "update_order" messages sent by this user with self_hidden equal to 1;
        // optInt yields 0 when the key is absent, so the tip then shows.
        return isSelf() && selfHidden == 1;
    }

    @Override
    protected void parseContent() {
        Gson gson = new Gson();

        try {
            JSONObject messageContent = content.getJSONObject("message_content");

            op = messageContent.getString("op");
            opContent = messageContent.getJSONObject("op_content");
            // Any other op leaves tips null and selfHidden at 0.
            switch (op) {
                case "call_end":
                    // A Gson failure here is not caught locally; as a RuntimeException it reaches
                    // fromMessage, which turns it into a plain unknown element.
                    tips = gson.fromJson(opContent.toString(), CallEndTips.class);
                    break;
                case "update_order":
                    selfHidden = messageContent.optInt("self_hidden");
                    // The text is resolved on each call, so it depends on who is logged in at
                    // display time; e.g. content {"7":"Order updated"} gives "Order updated" to
                    // user 7 and "" to anyone else, since the missing key is caught and logged.
                    tips = new LLTips() {
                        @Override
                        public String getTips() {
                            String result = "";
                            try {
                                result = opContent.getJSONObject("content").getString(LangLandApp.instance.getCurrentUser().getUser_id());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            return result;
                        }
                    };
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();

            throw new RuntimeException(new MessageDecodeErrorException());
        }
    }

    /**
     * Serializes data with Gson using clazz as the declared type, then nests it as
     * {"message_type":"LL:Tips","message_content":{"op":op,"op_content":{...}}} and sets the
     * element's desc to the tip text. Any failure is logged and null is returned, so callers must
     * check for null.
     */
    public static TIMCustomElem buildCustomElem(LLTips data, Class clazz, String op) {
        TIMCustomElem customElem = null;
        try {
            String opContent = new Gson().toJson(data, clazz);
            JSONObject opContentObject = new JSONObject(opContent);

            JSONObject messageContent = new JSONObject();
            messageContent.put("op", op);
            messageContent.put("op_content", opContentObject);

            JSONObject content = new JSONObject();
            content.put("message_type", messageType);
            content.put("message_content", messageContent);

            byte[] b = content.toString().getBytes("UTF-8");
            customElem = new TIMCustomElem();
            customElem.setData(b);
            customElem.setDesc(data.getTips());
        } catch (Exception e) {
            e.printStackTrace();
            customElem = null;
        }

        return customElem;
    }

    @Override
    public String getDescription() {
        return getTips() == null ? "" : getTips();
    }

    public String getTips() {
        return (tips == null) ? null : tips.getTips();
    }
}
