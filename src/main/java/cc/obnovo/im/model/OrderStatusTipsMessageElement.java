/*
 * Decodes an order-status tip message. parseContent reads op, self_hidden and op_content from
 * message_content, and only the update_order op turns op_content into OrderStatusTips. getTips,
 * getDescription and isHidden then all read the parsed fields.
 */
package cc.obnovo.im.model;

import cc.obnovo.datacenter.model.LLTips;
import cc.obnovo.datacenter.model.OrderStatusTips;

import com.google.gson.Gson;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusTipsMessageElement extends MessageElement {

    private String operation;
    private JSONObject opContent;
    private int selfHidden;
    private LLTips tips;

    public String getOperation() {
        return operation;
    }

    public OrderStatusTipsMessageElement(MessageElementType messageElementType, TIMMessage imMessage, JSONObject content) {
        super(messageElementType, imMessage, content);
    }

    @Override
    public String getDescription() {
        // Never returns null: when there are no tips, for example for any op other than
        // update_order, the description is an empty string.
        return getTips() == null ? "" : getTips();
    }

    public String getTips() {
        return tips == null ? null : tips.getTips();
    }

    public LLTips getTipsData() {
        return tips;
    }

    @Override
    public boolean isHidden() {
        // Hidden only for messages the current user sent with self_hidden set to 1. A missing
        // self_hidden reads as 0 through optInt, so the tip stays visible.
        return isSelf() && selfHidden == 1;
    }

    @Override
    protected void parseContent() {
        Gson gson = new Gson();
        try {
            JSONObject messageContentJSON = content.getJSONObject("message_content");
            if (isSupportedVersion(messageContentJSON)) {
                operation = messageContentJSON.getString("op");
                selfHidden = messageContentJSON.optInt("self_hidden");
                opContent = messageContentJSON.getJSONObject("op_content");
                // Other ops leave tips null. A missing op or op_content throws before this point,
                // and that error is rethrown as a RuntimeException wrapping
                // MessageDecodeErrorException.
                switch (operation) {
                    case "update_order":
                        tips = gson.fromJson(opContent.toString(), OrderStatusTips.class);
                        break;
                    default:

                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(new MessageDecodeErrorException());
        }
    }

}
