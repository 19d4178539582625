/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: receives the messages
 * that reach the logged-in user.
 */
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> messages);
}
