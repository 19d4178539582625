/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: the IM entry point.
 * Logs one user in at a time (any user sig is accepted), keeps the listeners, and hands out that
 * user's conversations from the in-process service (TIMLocalService). Messages for the logged-in
 * user reach the message listeners on the main looper.
 */
package com.tencent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<TIMMessageListener>();
    TIMConnListener connListener;
    TIMUserStatusListener userStatusListener;
    /** Identifier of the logged-in user, null when logged out. */
    volatile String user;

    public static TIMManager getInstance() {
        return instance;
    }

    public void init(Context context, int sdkAppId, String accountType) {
    }

    public void disableCrashReport() {
    }

    public void initStorage(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
        TIMLocalService.answer(cb, 0, null);
    }

    public void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
        if (user == null || user.getIdentifier() == null || user.getIdentifier().length() == 0) {
            TIMLocalService.answer(cb, 6011, "invalid identifier");
            return;
        }
        this.user = user.getIdentifier();
        TIMLocalService.answer(cb, 0, null);
        final TIMConnListener l = connListener;
        if (l != null) {
            TIMLocalService.runOnMain(new Runnable() {
                @Override
                public void run() {
                    l.onConnected();
                }
            });
        }
    }

    public void logout(TIMCallBack cb) {
        user = null;
        TIMLocalService.answer(cb, 0, null);
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public void setConnectionListener(TIMConnListener listener) {
        connListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return TIMLocalService.conversation(user, type, peer);
    }

    public long getConversationCount() {
        return TIMLocalService.conversations(user).size();
    }

    public TIMConversation getConversationByIndex(long index) {
        List<TIMConversation> list = TIMLocalService.conversations(user);
        return index >= 0 && index < list.size() ? list.get((int) index) : null;
    }

    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return TIMLocalService.deleteConversation(user, type, peer);
    }

    public TIMNetworkStatus getNetworkStatus() {
        return user != null ? TIMNetworkStatus.Connected : TIMNetworkStatus.Disconnected;
    }
}
