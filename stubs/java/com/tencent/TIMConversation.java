/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: one user's local
 * conversation with a peer or group, holding its messages (oldest first) in the in-process
 * service (TIMLocalService).
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    final String owner;
    final TIMConversationType type;
    final String peer;
    final List<TIMMessage> messages = new ArrayList<TIMMessage>();

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public long getUnreadMessageNum() {
        synchronized (TIMLocalService.LOCK) {
            long n = 0;
            for (TIMMessage m : messages) {
                if (!m.read) {
                    n++;
                }
            }
            return n;
        }
    }

    /** Marks every message of the conversation read. */
    public void setReadMessage() {
        synchronized (TIMLocalService.LOCK) {
            for (TIMMessage m : messages) {
                m.read = true;
            }
        }
    }

    /**
     * Answers up to count messages older than last (or the newest when last is null), newest
     * first.
     */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> page = new ArrayList<TIMMessage>();
        synchronized (TIMLocalService.LOCK) {
            int end = messages.size();
            if (last != null) {
                end = 0;
                for (int i = 0; i < messages.size(); i++) {
                    TIMMessage m = messages.get(i);
                    if (m == last || (m.msgId != null && m.msgId.equals(last.msgId))) {
                        end = i;
                        break;
                    }
                }
            }
            for (int i = end - 1; i >= 0 && page.size() < count; i--) {
                page.add(messages.get(i));
            }
        }
        TIMLocalService.answer(cb, page, 0, null);
    }

    /** Deletes every message of the conversation from local storage. */
    public void deleteLocalMessage(TIMCallBack cb) {
        synchronized (TIMLocalService.LOCK) {
            for (TIMMessage m : messages) {
                m.status = TIMMessageStatus.HasDeleted;
            }
            messages.clear();
        }
        TIMLocalService.answer(cb, 0, null);
    }

    public void sendMessage(TIMMessage message, TIMValueCallBack<TIMMessage> cb) {
        TIMLocalService.send(this, message, cb);
    }
}
