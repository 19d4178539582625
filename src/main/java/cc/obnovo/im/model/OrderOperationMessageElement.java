/*
 * Wraps a custom IM message that carries an order operation, and both decodes and encodes it as
 * JSON. parseContent reads the op string and an OrderChat from the message_content object. The
 * static buildCustomElem produces the same shape for sending: message_type, plus a message_content
 * holding version 2, op and the Gson-serialized order. getDescription and buildCustomElem both map
 * the op to a localized summary through getOperationDescription, so received and sent messages get
 * the same wording.
 */
package cc.obnovo.im.model;

import android.text.TextUtils;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.OrderChat;

import com.google.gson.Gson;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderOperationMessageElement extends MessageElement {
    public static final String ORDER_OPERATION_TYPE = CustomElemType.ORDEROPERATION
            .getDescription();

    private String operation;

    private OrderChat order;

    public String getOperation() {
        return operation;
    }

    public OrderChat getOrder() {
        return order;
    }

    public OrderOperationMessageElement(MessageElementType messageElementType, TIMMessage imMessage,
            JSONObject content) {
        super(messageElementType, imMessage, content);
    }

    @Override
    protected void parseContent() {
        Gson gson = new Gson();
        try {
            // A missing message_content, op or order throws JSONException, which is rethrown as a
            // RuntimeException wrapping MessageDecodeErrorException. An unsupported version
            // instead leaves operation and order null without any error.
            JSONObject messageContentJSON = content.getJSONObject("message_content");
            if (isSupportedVersion(messageContentJSON)) {
                operation = messageContentJSON.getString("op");
                JSONObject orderJsonObject = messageContentJSON.getJSONObject("order");
                order = gson.fromJson(orderJsonObject.toString(), OrderChat.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(new MessageDecodeErrorException());
        }
    }

    public String getBuyer_user_id() {
        // Relies on parseContent having filled order; when the version was unsupported, order is
        // null and this throws NullPointerException.
        return String.valueOf(order.getBuyer_user_id());
    }

    public static TIMCustomElem buildCustomElem(OrderChat order, String operation) {
        TIMCustomElem customElem = null;
        try {
            Gson gson = new Gson();
            // Clears the topic profile on the caller's own order object before serializing it, so
            // the caller sees the change and the profile is left out of the payload.
            order.getTopic().setProfile(null);
            String s = gson.toJson(order, OrderChat.class);
            JSONObject jsonObject = new JSONObject(s);
            JSONObject innerContent = new JSONObject();
            // The outgoing version is fixed at 2, while parseContent decodes incoming content only
            // when isSupportedVersion accepts it.
            innerContent.put("version", 2);
            innerContent.put("op", operation);
            innerContent.put("order", jsonObject);

            JSONObject content = new JSONObject();
            content.put("message_type", ORDER_OPERATION_TYPE);
            content.put("message_content", innerContent);
            byte[] data = content.toString().getBytes("UTF-8");
            customElem = new TIMCustomElem();
            customElem.setDesc(getOperationDescription(operation));
            customElem.setData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return customElem;
    }

    @Override
    public String getDescription() {
        return getOperationDescription(operation);
    }

    /**
     * Null, empty or unknown ops all fall back to the generic description. settleup and finish
     * share one string, so "settleup" yields order_finish_message_description.
     */
    private static String getOperationDescription(String op) {
        String description;
        if (TextUtils.isEmpty(op)) {
            description = LangLandApp.instance.getString(R.string.order_operation_description);
        } else {
            switch (op) {
            case "invite":
                description = LangLandApp.instance.getString(R.string.order_invite_message_description);
                break;
            case "settleup":
            case "finish":
                description = LangLandApp.instance.getString(R.string.order_finish_message_description);
                break;
            case "refund":
                description = LangLandApp.instance.getString(R.string.order_refund_message_description);
                break;
            default:
                description = LangLandApp.instance.getString(R.string.order_operation_description);
                break;
            }
        }
        return description;
    }
}
