/*
 * Keeps one shared in-memory list of order chats, merges incoming chats into it by order number,
 * and mirrors each accepted change to the database through DataHelper and to listeners through
 * EventBus. An unfinished chat (finish status 0) replaces the stored entry only when its update
 * time is strictly newer. A chat with any other status is dropped from the list but still posted
 * and saved. After setEnabled(false), updateOrderChat ignores all input.
 */
package cc.obnovo.utils;

import android.text.TextUtils;

import cc.obnovo.app.LangLandApp;
import cc.obnovo.database.DataHelper;
import cc.obnovo.datacenter.model.OrderChat;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderChatManager {

    private static OrderChatManager instance = new OrderChatManager();

    public static OrderChatManager getInstance() {
        return instance;
    }

    private boolean enabled = true;

    private final List<OrderChat> orderChats = new ArrayList<OrderChat>();

    private OrderChatManager() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes affect later lookups and
     * merges.
     */
    public List<OrderChat> getOrderChats() {
        return orderChats;
    }

    /**
     * Passing null leaves the list empty.
     */
    public void replaceOrderChats(List<OrderChat> list) {
        orderChats.clear();
        if (list != null) {
            orderChats.addAll(list);
        }
    }

    /**
     * Writes to the database only and leaves the in-memory list unchanged; a null or empty list
     * skips the call.
     */
    public void saveOrderChats(List<OrderChat> list) {
        if (list != null && list.size() > 0) {
            DataHelper.getInstance().insertOrderChats(list);
        }
    }

    /**
     * Matches a chat where the current user and userId sit on opposite sides, as buyer and seller
     * or as seller and buyer. Each id is turned into a string with "" + before comparing, and the
     * first match or null is returned.
     */
    public OrderChat findChatWithUser(String userId) {
        for (OrderChat orderChat : orderChats) {
            if (TextUtils.equals(LangLandApp.instance.getCurrentUser().getUser_id(), "" + orderChat.getBuyer_user_id()) && TextUtils.equals(userId, "" + orderChat.getSeller_user_id())
                    || TextUtils.equals(LangLandApp.instance.getCurrentUser().getUser_id(), "" + orderChat.getSeller_user_id()) && TextUtils.equals(userId, "" + orderChat.getBuyer_user_id())) {
                return orderChat;
            }
        }
        return null;
    }

    public void updateOrderChat(OrderChat chat) {
        if (chat != null && enabled) {
            if (chat.getFinish_status() == 0) {
                boolean shouldUpdate = true;
                // only the first chat with the same order number decides
                for (OrderChat item : orderChats) {
                    if (TextUtils.equals(chat.getOrder_sn(), item.getOrder_sn())) {
                        Date sourceUpDate = !TextUtils.isEmpty(chat.getUpdated_at()) ? DateUtil.parseServerDate(chat.getUpdated_at()) : null;
                        Date targetUpDate = !TextUtils.isEmpty(chat.getUpdated_at()) ? DateUtil.parseServerDate(item.getUpdated_at()) : null;
                        // For example, an incoming time of 10:05 against a stored 10:00 keeps
                        // shouldUpdate true. An equal or later stored time, or an empty incoming
                        // time, sets it false. Either way the scan ends at the first order-number
                        // match.
                        if (sourceUpDate == null || (targetUpDate != null && targetUpDate.getTime() >= sourceUpDate.getTime())) {
                            shouldUpdate = false;
                            break;
                        }
                        break;
                    }
                }
                if (shouldUpdate) {
                    // Dropping the old entry with the same order number before appending keeps
                    // each order number at most once on this path.
                    removeOrderChat(chat);
                    orderChats.add(chat);
                    EventBus.getDefault().post(new UpdateOrderStatusEvent(chat));
                    DataHelper.getInstance().insertOrderChat(chat);
                }
            } else {
                removeOrderChat(chat);
                EventBus.getDefault().post(new UpdateOrderStatusEvent(chat));
                DataHelper.getInstance().insertOrderChat(chat);
            }
        }
    }

    /**
     * Removes only the first item with a matching order number; returning right after remove stops
     * the iteration before it can throw ConcurrentModificationException.
     */
    private boolean removeOrderChat(OrderChat chat) {
        for (OrderChat item : orderChats) {
            if (TextUtils.equals(chat.getOrder_sn(), item.getOrder_sn())) {
                return orderChats.remove(item);
            }
        }
        return false;
    }

    public static class UpdateOrderStatusEvent {

        public OrderChat chat;

        public UpdateOrderStatusEvent(OrderChat chat) {
            this.chat = chat;
        }
    }
}
