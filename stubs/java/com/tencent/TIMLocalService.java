/*
 * Part of the Tencent IM (old TIM) stand-in, with no counterpart in the maker's SDK: the in-process
 * message service behind TIMManager. It keeps every user's conversations, blacklists and group
 * settings in memory for the JVM's lifetime, stores sent messages for sender and receivers, and
 * passes a receiver's copy to TIMManager's message listeners when the receiver is the logged-in
 * user. The server stand-in, in the same JVM, posts system and notice messages through post(),
 * its groups' members through setGroupMembers(), joins through addGroupMember() and quits
 * through removeGroupMember(). Callbacks run on the main looper.
 */
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class TIMLocalService {
    static final Object LOCK = new Object();

    /** owner -> (type:peer -> conversation), most recently active last. */
    private static final Map<String, LinkedHashMap<String, TIMConversation>> conversations = new HashMap<String, LinkedHashMap<String, TIMConversation>>();
    private static final Map<String, Set<String>> blackLists = new HashMap<String, Set<String>>();
    private static final Map<String, Set<String>> groupMembers = new HashMap<String, Set<String>>();
    private static final Map<String, TIMGroupReceiveMessageOpt> recvOpts = new HashMap<String, TIMGroupReceiveMessageOpt>();
    private static final Map<String, String> nickNames = new HashMap<String, String>();

    private TIMLocalService() {
    }

    /**
     * Delivers a message as if sender had sent it: to user receiver (C2C, System) or to group
     * receiver (Group). Used by the server stand-in; the message needs no conversation.
     */
    public static void post(String sender, TIMConversationType type, String receiver, TIMMessage message) {
        send(conversation(sender, type, receiver), message, null);
    }

    /** Adds a user to a group's members and posts a Join tips message to the group. */
    public static void addGroupMember(String groupId, String userId) {
        synchronized (LOCK) {
            members(groupId).add(userId);
        }
        TIMMessage tips = new TIMMessage();
        tips.addElement(new TIMGroupTipsElem(TIMGroupTipsType.Join, Collections.singletonList(userId)));
        post(userId, TIMConversationType.Group, groupId, tips);
    }

    /** Sets a group's members as the server holds them, with no tips (the server stand-in's seeded groups). */
    public static void setGroupMembers(String groupId, Collection<String> userIds) {
        synchronized (LOCK) {
            groupMembers.put(groupId, new LinkedHashSet<String>(userIds));
        }
    }

    /** Removes a user from a group's members, as when they quit it. */
    public static void removeGroupMember(String groupId, String userId) {
        synchronized (LOCK) {
            members(groupId).remove(userId);
        }
    }

    /** Sets the nick name that TIMMessage.getSenderProfile reports for a user. */
    public static void setNickName(String userId, String nickName) {
        synchronized (LOCK) {
            nickNames.put(userId, nickName);
        }
    }

    /** Forces the logged-in user offline, as when the account logs in elsewhere. */
    public static void forceOffline() {
        final TIMManager manager = TIMManager.getInstance();
        if (manager.user == null) {
            return;
        }
        manager.user = null;
        final TIMUserStatusListener l = manager.userStatusListener;
        if (l != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    l.onForceOffline();
                }
            });
        }
    }

    /** Forgets every user's data (for a fresh start in tests); group members stay as the server stand-in set them. */
    public static void reset() {
        synchronized (LOCK) {
            conversations.clear();
            blackLists.clear();
            recvOpts.clear();
            nickNames.clear();
        }
        TIMManager.getInstance().user = null;
    }

    static void send(TIMConversation conversation, final TIMMessage message, final TIMValueCallBack<TIMMessage> cb) {
        final String me = conversation.owner;
        final List<TIMMessage> forLoggedIn = new ArrayList<TIMMessage>();
        int error = 0;
        String desc = null;
        synchronized (LOCK) {
            message.conversation = conversation;
            message.sender = me;
            message.self = true;
            message.read = true;
            message.timestamp = System.currentTimeMillis() / 1000;
            if (message.msgId == null) {
                message.msgId = UUID.randomUUID().toString();
            }
            if (me != null && !conversation.messages.contains(message)) {
                conversation.messages.add(message);
                touch(conversation);
            }
            for (TIMElem elem : message.elements) {
                if (elem instanceof TIMImageElem) {
                    ((TIMImageElem) elem).upload();
                }
            }
            List<String> receivers = new ArrayList<String>();
            if (me == null) {
                error = 6014;
                desc = "not logged in";
            } else if (conversation.type == TIMConversationType.Group) {
                Set<String> members = members(conversation.peer);
                members.add(me);
                for (String m : members) {
                    if (!m.equals(me)) {
                        receivers.add(m);
                    }
                }
            } else if (blackList(conversation.peer).contains(me)) {
                error = 20007;
                desc = "the receiver has blacklisted the sender";
            } else {
                receivers.add(conversation.peer);
            }
            message.status = error == 0 ? TIMMessageStatus.SendSucc : TIMMessageStatus.SendFail;
            String loggedIn = TIMManager.getInstance().user;
            for (String receiver : receivers) {
                String peer = conversation.type == TIMConversationType.Group ? conversation.peer : me;
                TIMConversation theirs = conversationOf(receiver, conversation.type, peer);
                TIMMessage copy = message.copyFor(theirs);
                theirs.messages.add(copy);
                touch(theirs);
                if (receiver.equals(loggedIn)) {
                    forLoggedIn.add(copy);
                }
            }
        }
        if (cb != null) {
            if (error == 0) {
                answer(cb, message, 0, null);
            } else {
                answer(cb, null, error, desc);
            }
        }
        if (!forLoggedIn.isEmpty()) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    for (TIMMessageListener l : TIMManager.getInstance().messageListeners) {
                        l.onNewMessages(new ArrayList<TIMMessage>(forLoggedIn));
                    }
                }
            });
        }
    }

    static TIMConversation conversation(String owner, TIMConversationType type, String peer) {
        synchronized (LOCK) {
            if (owner == null) {
                return new TIMConversation(null, type, peer);
            }
            return conversationOf(owner, type, peer);
        }
    }

    static List<TIMConversation> conversations(String owner) {
        synchronized (LOCK) {
            if (owner == null || !conversations.containsKey(owner)) {
                return new ArrayList<TIMConversation>();
            }
            List<TIMConversation> list = new ArrayList<TIMConversation>(conversations.get(owner).values());
            Collections.reverse(list);
            return list;
        }
    }

    static boolean deleteConversation(String owner, TIMConversationType type, String peer) {
        synchronized (LOCK) {
            return owner != null && conversations.containsKey(owner)
                    && conversations.get(owner).remove(type + ":" + peer) != null;
        }
    }

    static boolean remove(TIMMessage message) {
        synchronized (LOCK) {
            boolean removed = message.conversation != null && message.conversation.messages.remove(message);
            if (removed) {
                message.status = TIMMessageStatus.HasDeleted;
            }
            return removed;
        }
    }

    /** Must be called holding LOCK. */
    static Set<String> blackList(String owner) {
        Set<String> set = blackLists.get(owner);
        if (set == null) {
            set = new HashSet<String>();
            blackLists.put(owner, set);
        }
        return set;
    }

    /** Reads the option when opt is null, else stores it. */
    static TIMGroupReceiveMessageOpt recvOpt(String owner, String groupId, TIMGroupReceiveMessageOpt opt) {
        synchronized (LOCK) {
            String key = owner + ":" + groupId;
            if (opt != null) {
                recvOpts.put(key, opt);
            }
            TIMGroupReceiveMessageOpt current = recvOpts.get(key);
            return current != null ? current : TIMGroupReceiveMessageOpt.ReceiveAndNotify;
        }
    }

    static TIMUserProfile profile(String userId) {
        synchronized (LOCK) {
            String nick = nickNames.get(userId);
            return new TIMUserProfile(nick != null ? nick : userId);
        }
    }

    static <T> void answer(final TIMValueCallBack<T> cb, final T value, final int code, final String desc) {
        if (cb == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (code == 0 && value != null) {
                    cb.onSuccess(value);
                } else {
                    cb.onError(code != 0 ? code : 6004, desc);
                }
            }
        });
    }

    static void answer(final TIMCallBack cb, final int code, final String desc) {
        if (cb == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    cb.onSuccess();
                } else {
                    cb.onError(code, desc);
                }
            }
        });
    }

    static void runOnMain(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            r.run();
        } else {
            new Handler(main).post(r);
        }
    }

    private static TIMConversation conversationOf(String owner, TIMConversationType type, String peer) {
        LinkedHashMap<String, TIMConversation> map = conversations.get(owner);
        if (map == null) {
            map = new LinkedHashMap<String, TIMConversation>();
            conversations.put(owner, map);
        }
        String key = type + ":" + peer;
        TIMConversation c = map.get(key);
        if (c == null) {
            c = new TIMConversation(owner, type, peer);
            map.put(key, c);
        }
        return c;
    }

    /** Moves a conversation to the most recent end. */
    private static void touch(TIMConversation c) {
        LinkedHashMap<String, TIMConversation> map = conversations.get(c.owner);
        if (map != null) {
            String key = c.type + ":" + c.peer;
            if (map.remove(key) != null) {
                map.put(key, c);
            }
        }
    }

    private static Set<String> members(String groupId) {
        Set<String> set = groupMembers.get(groupId);
        if (set == null) {
            set = new LinkedHashSet<String>();
            groupMembers.put(groupId, set);
        }
        return set;
    }
}
