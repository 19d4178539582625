/*
 * Posts Android notifications for incoming chat messages while the app is in the background, and
 * tracks which groups have their notifications turned off. notifyNewMessages filters the messages
 * and picks a title and target screen for each, from a fixed table of system peers, the sender
 * profile, a cached user or group, or an asynchronous fetch. It then hands off to
 * postNotification, which keeps one notification id and a running message count per peer in static
 * maps. Group mute state lives in two static lists: checked (state known or being looked up) and
 * blocked. A group not yet checked is looked up in the local database first and then in the IM
 * SDK's self info. clearNotifications resets the ids and counts, and resetGroupNotifySettings
 * replaces the two group lists.
 */
package cc.obnovo.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import cc.obnovo.R;
import cc.obnovo.activity.ConversationActivity;
import cc.obnovo.activity.FansListActivity;
import cc.obnovo.activity.TopicLikeActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.im.model.MessageElement;

import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMGroupSelfInfo;
import com.tencent.TIMValueCallBack;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushUtil {

    /**
     * Built once when the class loads, from the app package name and the raw resource "langland";
     * used only when a sound is allowed to play.
     */
    private static final Uri notificationSound = Uri.parse("android.resource://" +
            LangLandApp.instance.getPackageName() +
            "/raw/langland");

    /**
     * Ids are handed out as the combined size of both id maps, so C2C and group ids share one
     * sequence starting at 0 and do not collide in NotificationManager.
     */
    private static final Map<String, Integer> c2cNotificationIds = new HashMap<String, Integer>();
    /**
     * Per-peer count of C2C messages seen since the last clear; after the first message the count
     * replaces the message text.
     */
    private static final Map<String, Integer> c2cMessageCounts = new HashMap<String, Integer>();
    /**
     * Same count as c2cMessageCounts, kept for group peers.
     */
    private static final Map<String, Integer> groupMessageCounts = new HashMap<String, Integer>();
    private static final Map<String, Integer> groupNotificationIds = new HashMap<String, Integer>();
    /**
     * Group ids whose notifications are off; a group in this list gets no notification for new
     * messages.
     */
    private static final List<Integer> blockedGroupIds = new ArrayList<Integer>();
    /**
     * Group ids whose block state is known or already being fetched, so the database and SDK are
     * asked at most once per group until resetGroupNotifySettings clears the list.
     */
    private static final List<Integer> checkedGroupIds = new ArrayList<Integer>();

    /**
     * Time of the last notification that played a sound; starts at 0, so the first notification
     * with sound enabled always plays.
     */
    private static long lastSoundTime;

    /**
     * Posts at most one notification per message, and returns early when do-not-disturb is on or
     * the app is not in the background.
     */
    public static void notifyNewMessages(List<MessageElement> messages) {
        // Mode 0 is MODE_PRIVATE; the same preference file holds the do-not-disturb, vibrate and
        // sound switches.
        final SharedPreferences sharedPreferences = LangLandApp.instance.getSharedPreferences("new_messages_notification_settings", 0);
        boolean isNoNotify = sharedPreferences.getBoolean("new_messages_not_disturb", false);
        if (isNoNotify) {
            return;
        }
        // Notifications are posted only while ForegroundDetector reports the app in the
        // background.
        if (!ForegroundDetector.getInstance().isBackground()) {
            return;
        }

        // Declared outside the loop, so a value set for one message is still present when the next
        // message is handled.
        Intent intent = null;
        String title = null;

        final NotificationManager notificationManager = (NotificationManager) LangLandApp.instance
                .getSystemService(LangLandApp.instance.NOTIFICATION_SERVICE);

        // Each key defaults to true when unset, and its value is passed as is as the vibrate and
        // playSound flags.
        final boolean vibrate = sharedPreferences.getBoolean("new_messages_no_vibrator", true);
        final boolean playSound = sharedPreferences.getBoolean("new_messages_no_sound", true);

        for (final MessageElement messageElement : messages) {
            final TIMConversationType conversationType = messageElement.getConversationType();

            // Own messages and any conversation type other than C2C and Group are skipped.
            if (messageElement.isSelf()
                    || (conversationType != TIMConversationType.C2C
                    && conversationType != TIMConversationType.Group)) {
                continue;
            }

            final String peer = messageElement.getPeer();
            // These four C2C peers are system accounts with fixed titles and screens; "9999" keeps
            // whatever title and intent an earlier message in this loop left, and is not notified
            // while that intent is still null.
            if (conversationType != TIMConversationType.Group
                    && ("9999".equals(peer)
                    || "10000".equals(peer)
                    || "9998".equals(peer)
                    || "9997".equals(peer))) {
                if ("9998".equals(peer)) {
                    title = LangLandApp.instance.getString(R.string.received_topic_like);
                    intent = new Intent(LangLandApp.instance, TopicLikeActivity.class);
                } else if ("9997".equals(peer)) {
                    title = LangLandApp.instance.getString(R.string.new_fans);
                    intent = new Intent(LangLandApp.instance, FansListActivity.class);
                } else if ("10000".equals(peer)) {
                    title = LangLandApp.instance.getString(R.string.official_notification);
                    intent = new Intent(LangLandApp.instance, ConversationActivity.class);
                    intent.putExtra("peer", peer);
                    intent.putExtra("conversation_type", "C2C");
                }
                if (intent != null) {
                    postNotification(messageElement, title, intent, vibrate, playSound, notificationManager);
                }
                continue;
            }

            // A new intent is built for each message, so async callbacks for earlier messages keep
            // their own peer extras.
            final Intent conversationIntent = new Intent(LangLandApp.instance, ConversationActivity.class);
            conversationIntent.putExtra("peer", peer);

            switch (conversationType) {
                case C2C:
                    conversationIntent.putExtra("conversation_type", "C2C");
                    // Title priority: the sender profile's nickname, then the cached user's full
                    // name, then an asynchronous fetch. If the fetch fails, the peer id itself is
                    // the title. A fetched result may be posted after this loop has already
                    // returned.
                    if (messageElement.getSenderProfile() == null) {
                        User user = ProfileManager.getInstance().getCachedUser(peer);
                        if (user == null) {
                            ProfileManager.getInstance().loadUserOrFetch(peer, new DataCallBack<User>() {
                                @Override
                                public void onError(String cause) {
                                    postNotification(messageElement, peer, conversationIntent, vibrate, playSound, notificationManager);
                                }

                                @Override
                                public void onSuccess(User user) {
                                    postNotification(messageElement, user.getFull_name(), conversationIntent, vibrate, playSound, notificationManager);
                                }
                            });
                        } else {
                            title = user.getFull_name();
                            postNotification(messageElement, title, conversationIntent, vibrate, playSound, notificationManager);
                        }
                    } else {
                        title = messageElement.getSenderProfile().getNickName();
                        postNotification(messageElement, title, conversationIntent, vibrate, playSound, notificationManager);
                    }
                    break;
                case Group:
                    conversationIntent.putExtra("conversation_type", "Group");
                    // Group peers are parsed as int ids, so a non-numeric group peer throws
                    // NumberFormatException out of the loop.
                    final int groupId = Integer.parseInt(peer);
                    if (blockedGroupIds.contains(groupId)) {
                        // notifications for this group are turned off
                    } else if (checkedGroupIds.contains(groupId)) {
                        notifyGroupMessage(peer, messageElement, conversationIntent, vibrate, playSound, notificationManager);
                    } else {
                        // Marked as checked before the lookup answers, so more messages for this
                        // group that arrive first go straight to notifyGroupMessage as not
                        // blocked.
                        checkedGroupIds.add(groupId);
                        // Block state comes from the local database first. If that fails, it comes
                        // from the IM SDK's self info for the group. If that also fails, the
                        // message is notified anyway.
                        DataHelper.getInstance().getConversationBlock(peer, new DatabaseCallBack() {
                            @Override
                            public void onSuccess(Object object) {
                                handleBlockState((Integer) object);
                            }

                            @Override
                            public void onError(String error) {
                                TIMGroupManager.getInstance().getSelfInfo(peer, new TIMValueCallBack() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        handleSelfInfo((TIMGroupSelfInfo) o);
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        notifyGroupMessage(peer, messageElement, conversationIntent, vibrate, playSound, notificationManager);
                                    }

                                    public void handleSelfInfo(TIMGroupSelfInfo timGroupSelfInfo) {
                                        TIMGroupReceiveMessageOpt timGroupReceiveMessageOpt = timGroupSelfInfo.getRecvOpt();
                                        if (timGroupReceiveMessageOpt != TIMGroupReceiveMessageOpt.ReceiveAndNotify) {
                                            // Any receive option other than ReceiveAndNotify
                                            // blocks the group, stored as 2 for ReceiveNotNotify
                                            // and 1 otherwise. The current message is then
                                            // dropped.
                                            updateGroupNotifyState(groupId, timGroupReceiveMessageOpt == TIMGroupReceiveMessageOpt.ReceiveNotNotify ? 2 : 1);
                                        } else {
                                            notifyGroupMessage(peer, messageElement, conversationIntent, vibrate, playSound, notificationManager);
                                        }
                                    }
                                });
                            }

                            public void handleBlockState(Integer block) {
                                // Any non-zero stored value counts as blocked, and this message is
                                // not notified.
                                if (block != 0) {
                                    updateGroupNotifyState(groupId, block);
                                } else {
                                    notifyGroupMessage(peer, messageElement, conversationIntent, vibrate, playSound, notificationManager);
                                }
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
            // Carried into the next iteration, where a "9999" message reuses it.
            intent = conversationIntent;
        }
    }

    /**
     * Titles the notification with the cached group name, or with a fetched name. If the fetch
     * fails, the peer id is used.
     */
    private static void notifyGroupMessage(final String peer, final MessageElement message, final Intent intent, final boolean vibrate, final boolean playSound, final NotificationManager notificationManager) {
        Group group = ProfileManager.getInstance().getCachedGroup(peer);
        if (group != null) {
            postNotification(message, group.getGroup_name(), intent, vibrate, playSound, notificationManager);
        } else {
            ProfileManager.getInstance().loadGroupOrFetch(peer, new DataCallBack() {
                @Override
                public void onSuccess(Object result) {
                    handleGroup((Group) result);
                }

                @Override
                public void onError(String cause) {
                    postNotification(message, peer, intent, vibrate, playSound, notificationManager);
                }

                public void handleGroup(Group group) {
                    postNotification(message, group.getGroup_name(), intent, vibrate, playSound, notificationManager);
                }
            });
        }
    }

    /**
     * Already-read messages return here before any id or count changes.
     */
    private static void postNotification(MessageElement element, String title, Intent intent, boolean vibrate, boolean playSound, NotificationManager notificationManager) {
        if (element.isRead()) {
            return;
        }
        final String peerIdentifier = element.getPeer();
        final TIMConversationType conversationType = element.getConversationType();
        int notificationId = 0;
        String message;

        // A peer seen for the first time takes the next id and a count of 1, and shows its own
        // description. For example, C2C "a" gets 0, group "g" gets 1, and C2C "b" gets 2.
        if (!c2cNotificationIds.containsKey(peerIdentifier)
                && !groupNotificationIds.containsKey(peerIdentifier)) {
            notificationId = c2cNotificationIds.size() + groupNotificationIds.size();
            if (conversationType == TIMConversationType.C2C) {
                c2cNotificationIds.put(peerIdentifier, notificationId);
                c2cMessageCounts.put(peerIdentifier, 1);
            } else {
                groupNotificationIds.put(peerIdentifier, notificationId);
                groupMessageCounts.put(peerIdentifier, 1);
            }
            message = element.getDescription();
        } else {
            notificationId = conversationType == TIMConversationType.C2C
                    ? c2cNotificationIds.get(peerIdentifier) : groupNotificationIds.get(peerIdentifier);
            // Repeat messages raise the count and show the formatted count instead of the message.
            // For example, the third message from one peer shows notification_new_messages with 3.
            if (c2cMessageCounts.containsKey(peerIdentifier)
                    || groupMessageCounts.containsKey(peerIdentifier)) {
                int count = conversationType == TIMConversationType.C2C
                        ? c2cMessageCounts.get(peerIdentifier) + 1
                        : groupMessageCounts.get(peerIdentifier) + 1;
                if (conversationType == TIMConversationType.C2C)
                    c2cMessageCounts.put(peerIdentifier, count);
                else
                    groupMessageCounts.put(peerIdentifier, count);
                message = LangLandApp.instance.getString(R.string.notification_new_messages, count);
            } else {
                message = element.getDescription();
            }
        }

        Notification.Builder messageNotification = new Notification.Builder(LangLandApp.instance);
        // The request code is the per-peer id, so each peer keeps its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces its extras with those of the latest intent.
        final PendingIntent pendingIntent = PendingIntent.getActivity(LangLandApp.instance, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        messageNotification.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setTicker(title + ":" + message)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        // API levels 20 to 22 use the launcher icon, and every other level uses
        // lollipo_notification_icon.
        if (Build.VERSION.SDK_INT > 19 && Build.VERSION.SDK_INT < 23) {
            messageNotification.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            messageNotification.setSmallIcon(R.mipmap.lollipo_notification_icon);
        }
        if (vibrate) {
            messageNotification.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        long now = System.currentTimeMillis();
        // Sound is limited to once every 10 seconds across all peers. With messages at 0 s, 4 s
        // and 12 s, only the ones at 0 s and 12 s play a sound.
        if (playSound && now - lastSoundTime >= 10 * 1000) {
            lastSoundTime = now;
            messageNotification.setSound(PushUtil.notificationSound);
        }
        // Posting with the peer's existing id replaces that peer's earlier notification instead of
        // adding a new one.
        notificationManager.notify(notificationId, messageNotification.getNotification());
    }

    /**
     * Cancels every notification of the app and empties the id and count maps, so the next peer
     * again starts at id 0. The group block lists are kept.
     */
    public static void clearNotifications() {
        NotificationManager notificationManager = (NotificationManager) LangLandApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        c2cNotificationIds.clear();
        c2cMessageCounts.clear();
        groupMessageCounts.clear();
        groupNotificationIds.clear();
    }

    /**
     * Every given id becomes both checked and blocked. A null list just empties both, so each
     * group is looked up again on its next message.
     */
    public static void resetGroupNotifySettings(List<Integer> groupIds) {
        checkedGroupIds.clear();
        blockedGroupIds.clear();
        if (groupIds != null) {
            checkedGroupIds.addAll(groupIds);
            blockedGroupIds.addAll(groupIds);
        }
    }

    /**
     * Records the group as checked, and changes the blocked list only when the state really flips.
     * For example, block 2 on an unblocked group adds it, and block 0 on a blocked group removes
     * it.
     */
    public static void updateGroupNotifyState(int groupId, int block) {
        if (!checkedGroupIds.contains(groupId)) {
            checkedGroupIds.add(groupId);
        }

        if (!blockedGroupIds.contains(groupId) && block != 0) {
            blockedGroupIds.add(groupId);
            // The event is posted only on an actual change, so repeated calls with the same state
            // stay quiet.
            EventBus.getDefault().post(new MessageManager.UpdateTotalUnreadMessageCountEvent(true));
        } else if (blockedGroupIds.contains(groupId) && block == 0) {
            // Boxing to Integer makes List.remove(Object) remove the value rather than the element
            // at index groupId.
            blockedGroupIds.remove(new Integer(groupId));
            EventBus.getDefault().post(new MessageManager.UpdateTotalUnreadMessageCountEvent(true));
        }
    }

    /**
     * Same state changes as updateGroupNotifyState, but no unread-count event is posted. The
     * lookups in isGroupNotifyBlocked use this one.
     */
    public static void updateGroupNotifyStateSilently(int groupId, int block) {
        if (!checkedGroupIds.contains(groupId)) {
            checkedGroupIds.add(groupId);
        }
        if (!blockedGroupIds.contains(groupId) && block != 0) {
            blockedGroupIds.add(groupId);
        } else if (blockedGroupIds.contains(groupId) && block == 0) {
            blockedGroupIds.remove(new Integer(groupId));
        }
    }

    /**
     * Returns true only when the group is already known as blocked. The first query for a group
     * that is not yet known returns false at once and sends the real answer later through
     * callback.
     */
    public static boolean isGroupNotifyBlocked(final int groupId, final DataCallBack<Boolean> callback) {
        if (blockedGroupIds.contains(groupId)) {
            return true;
        } else {
            // A checked group that is not blocked, including one whose lookup is still pending,
            // reports false.
            if (checkedGroupIds.contains(groupId)) {
                return false;
            } else {
                checkedGroupIds.add(groupId);
                // Same lookup order as in notifyNewMessages: the database first, then the SDK self
                // info. Here the answer goes to the callback instead of posting a notification.
                DataHelper.getInstance().getConversationBlock("" + groupId, new DatabaseCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        handleBlockState((Integer) object);
                    }

                    @Override
                    public void onError(String error) {
                        TIMGroupManager.getInstance().getSelfInfo("" + groupId, new TIMValueCallBack() {
                            @Override
                            public void onSuccess(Object o) {
                                handleSelfInfo((TIMGroupSelfInfo) o);
                            }

                            @Override
                            public void onError(int i, String s) {
                                // If the SDK also fails, the callback gets false and the stored
                                // state is left as it is, while the group stays checked.
                                callback.onSuccess(false);
                            }

                            public void handleSelfInfo(TIMGroupSelfInfo timGroupSelfInfo) {
                                TIMGroupReceiveMessageOpt timGroupReceiveMessageOpt = timGroupSelfInfo.getRecvOpt();
                                if (timGroupReceiveMessageOpt != TIMGroupReceiveMessageOpt.ReceiveAndNotify) {
                                    // As in notifyNewMessages, ReceiveNotNotify is stored as 2 and
                                    // any other non-notify option as 1, and both report true.
                                    updateGroupNotifyStateSilently(groupId, timGroupReceiveMessageOpt == TIMGroupReceiveMessageOpt.ReceiveNotNotify ? 2 : 1);
                                    callback.onSuccess(true);
                                } else {
                                    updateGroupNotifyStateSilently(groupId, 0);
                                    callback.onSuccess(false);
                                }
                            }
                        });
                    }

                    public void handleBlockState(Integer block) {
                        if (block != 0) {
                            updateGroupNotifyStateSilently(groupId, block);
                            callback.onSuccess(true);
                        } else {
                            updateGroupNotifyStateSilently(groupId, block);
                            callback.onSuccess(false);
                        }
                    }
                });
            }
        }
        // Reached only after an asynchronous lookup has started; the real answer comes later
        // through callback.
        return false;
    }
}
