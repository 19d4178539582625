/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: a message of
 * TIMElem elements plus the low-level Msg the app adds its push extension to. Sending (through
 * TIMConversation) fills in conversation, sender, id, time and status; each receiver gets its own
 * copy, unread until its conversation is read.
 */
package com.tencent;

import com.tencent.imcore.Msg;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    public Msg msg = new Msg();

    List<TIMElem> elements = new ArrayList<TIMElem>();
    TIMConversation conversation;
    String sender;
    String msgId;
    long timestamp;
    boolean self = true;
    boolean read = true;
    TIMMessageStatus status = TIMMessageStatus.Sending;

    /** Returns 0 when the element was added. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    public long getElementCount() {
        return elements.size();
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return sender;
    }

    public TIMUserProfile getSenderProfile() {
        return TIMLocalService.profile(sender);
    }

    public String getMsgId() {
        return msgId;
    }

    /** Seconds since the epoch at sending. */
    public long timestamp() {
        return timestamp;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isRead() {
        return read;
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** Deletes the message from its local conversation. */
    public boolean remove() {
        return TIMLocalService.remove(this);
    }

    /** The copy a receiver stores: same id, elements and time, its own read state. */
    TIMMessage copyFor(TIMConversation conversation) {
        TIMMessage copy = new TIMMessage();
        copy.msg = msg;
        copy.elements = elements;
        copy.conversation = conversation;
        copy.sender = sender;
        copy.msgId = msgId;
        copy.timestamp = timestamp;
        copy.self = false;
        copy.read = false;
        copy.status = TIMMessageStatus.SendSucc;
        return copy;
    }
}
