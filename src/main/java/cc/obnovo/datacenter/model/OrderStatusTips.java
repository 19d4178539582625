package cc.obnovo.datacenter.model;

import java.util.Map;

import cc.obnovo.app.LangLandApp;

/**
 * 订单状态变化的提示: op_content {order, content:{user_id: text}}, each user sees the text for his id.
 */
public class OrderStatusTips extends LLTips {

    private OrderChat order;
    private Map<String, String> content;

    public OrderChat getOrder() {
        return order;
    }

    @Override
    public String getTips() {
        if (content == null || LangLandApp.instance.getCurrentUser() == null) {
            return "";
        }
        String text = content.get(LangLandApp.instance.getCurrentUser().getUser_id());
        return text == null ? "" : text;
    }
}
