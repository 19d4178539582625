/*
 * Read-only holder for startup data: the user's info, followed users, assistant users and
 * unfinished orders. Only getters exist, so filling it relies on setting the fields directly.
 */
package cc.obnovo.datacenter.model;

import java.util.List;

/**
 * 此类包含应用在后台进行初始化的一些数据
 * 
 */

public class InitBackground {
    private User user_info;//用户信息
    private List<User> follow_list;//关注列表
    private List<User> assistant_list;//助手列表
    private List<OrderChat> unfinish_order;//订单列表

    public User getUser_info() {
        return user_info;
    }

    public List<User> getFollow_list() {
        return follow_list;
    }

    public List<User> getAssistant_list() {
        return assistant_list;
    }

    public List<OrderChat> getUnfinish_order() {
        return unfinish_order;
    }
}
