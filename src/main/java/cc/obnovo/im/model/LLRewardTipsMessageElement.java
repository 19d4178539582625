/*
 * Decodes a reward-tips custom message. The constructor hands the JSON to MessageElement, which
 * calls parseContent. That method keeps the op and the op_content object, and for the
 * "reward_open" op it maps op_content onto RewardTips with Gson. The description is that tip text,
 * and getContent exposes the "content" string of op_content for the provider.
 */
package cc.obnovo.im.model;

import cc.obnovo.datacenter.model.LLTips;
import cc.obnovo.datacenter.model.RewardTips;

import com.google.gson.Gson;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class LLRewardTipsMessageElement extends MessageElement {
    private LLTips tips;
    private final static String messageType = CustomElemType.LLTIPS.getDescription();

    private String op;
    private JSONObject opContent;
    private int selfHidden;

    public LLRewardTipsMessageElement(MessageElementType type, TIMMessage message, JSONObject content) {
        super(type, message, content);
    }

    @Override
    public boolean isHidden() {
        return isSelf() && selfHidden == 1;
    }

    @Override
    protected void parseContent() {
        Gson gson = new Gson();

        try {
            JSONObject messageContent = content.getJSONObject("message_content");

            op = messageContent.getString("op");
            opContent = messageContent.getJSONObject("op_content");
            // Any other op leaves tips null, so getTips returns null and getDescription returns
            // "".
            switch (op) {
                case "reward_open":
                    // A Gson failure is only logged, so the element still builds with tips null,
                    // whereas a missing message_content, op or op_content becomes a decode error
                    // that fromMessage turns into an unknown element.
                    try {
                        tips = gson.fromJson(opContent.toString(), RewardTips.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();

            throw new RuntimeException(new MessageDecodeErrorException());
        }
    }

    @Override
    public String getDescription() {
        return getTips() == null ? "" : getTips();
    }

    public String getTips() {
        return (tips == null) ? null : tips.getTips();
    }

    /**
     * Throws JSONException when op_content has no "content" string.
     */
    public String getContent() throws JSONException {
        return opContent.getString("content");
    }
}
