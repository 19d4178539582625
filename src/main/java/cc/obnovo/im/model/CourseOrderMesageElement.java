/*
 * Message element for a course order. The constructor decodes the nested order JSON with the app's
 * Gson into an OrderCourse. getDescription turns that order's pay status into a bracketed
 * localized label.
 */
package cc.obnovo.im.model;

import android.content.res.Resources;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.OrderCourse;
import cc.obnovo.utils.GsonManager;

import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseOrderMesageElement extends MessageElement {
    /**
     * Set only in the constructor, and left null when the JSON lookup there fails.
     */
    private OrderCourse orderCourse;

    /**
     * Parses message_content.op_content.order into an OrderCourse. If any key is missing the error
     * is only logged and orderCourse stays null, which the provider then dereferences;
     * getDescription then gives "[]".
     */
    public CourseOrderMesageElement(MessageElementType type, TIMMessage message, JSONObject content) {
        super(type, message, content);
        try {
            JSONObject messageContent = content.getJSONObject("message_content");
            JSONObject op_content = messageContent.getJSONObject("op_content");
            JSONObject order_json = op_content.getJSONObject("order");
            // The nested JSONObject is written back to a string so that Gson can map it onto
            // OrderCourse.
            orderCourse = GsonManager.getInstance().createGson().fromJson(order_json.toString(), OrderCourse.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getDescription() {
        String state = "";
        if (orderCourse == null) {
            return "[" + state + "]";
        }
        Resources resources = LangLandApp.instance.getResources();
        // For example, pay_status 3 gives "[" plus the used label plus "]". A status outside 1 to
        // 5 leaves state empty and also returns "[]". Code 2 is labelled confirm_consume here.
        switch (orderCourse.getPay_status()) {
            case 1:
                state = resources.getString(R.string.payed);
                break;
            case 2:
                state = resources.getString(R.string.confirm_consume);
                break;
            case 3:
                state = resources.getString(R.string.used);
                break;
            case 4:
                state = resources.getString(R.string.backing_money);
                break;
            case 5:
                state = resources.getString(R.string.backed_money);
                break;
            default:
                break;
        }
        return "[" + state + "]";
    }

    public OrderCourse getOrderCourse() {
        return orderCourse;
    }
}
