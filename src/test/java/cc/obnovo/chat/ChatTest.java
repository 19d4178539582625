package cc.obnovo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMGroupSelfInfo;
import com.tencent.TIMImageElem;
import com.tencent.TIMLocalService;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.TIMGroupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.ChoosePictureActivity;
import cc.obnovo.activity.ConversationActivity;
import cc.obnovo.activity.ConversationUserSettingActivity;
import cc.obnovo.activity.GroupInfoActivity;
import cc.obnovo.activity.GroupSetActivity;
import cc.obnovo.activity.LoginActivity;
import cc.obnovo.activity.MainActivity;
import cc.obnovo.activity.NewMessageRemindActivity;
import cc.obnovo.activity.OrderListActivity;
import cc.obnovo.activity.VOIPActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.flux.voip.VOIPStore;
import cc.obnovo.utils.AccountManager;
import cc.obnovo.utils.ProfileManager;
import io.agora.AgoraAPI;
import io.agora.IAgoraAPI;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/** Jobs 35 to 38 and N9: chat, conversation settings, groups, voice calls, new-message notifications. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestSupport {

    @Before
    public void freshIm() {
        TIMLocalService.reset();
    }

    /** Signs in on the hub, then leaves it, so no screen of the app is open. */
    private static void signInAndLeave(String email) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.login_email)).setText(email);
        ((EditText) login.get().findViewById(R.id.login_password)).setText("stub123");
        login.get().findViewById(R.id.login).performClick();
        idleUntil(() -> LangLandApp.instance.getCurrentUser() != null, 20);
        // the requests a sign-in starts settle before the test goes on (switching users within a second is no user's way)
        long settled = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > settled, 5);
        assertNotNull(LangLandApp.instance.getCacheData());
        login.pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Emma (user 2) writes to Lin (user 1) from her own client. */
    private static TIMMessage emmaWrites(String text) {
        TIMMessage message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
        TIMLocalService.post("2", TIMConversationType.C2C, "1", message);
        return message;
    }

    private static TIMConversation c2c(String peer) {
        return TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
    }

    private static TIMElem lastElem(TIMConversation conversation) {
        List<TIMMessage> got = new ArrayList<>();
        conversation.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                got.addAll(messages);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return got.isEmpty() ? null : got.get(0).getElement(0);
    }

    private static String lastText(TIMConversation conversation) {
        TIMElem elem = lastElem(conversation);
        return elem instanceof TIMTextElem ? ((TIMTextElem) elem).getText() : "";
    }

    private static TextView rowView(ListView list, String peerName, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (peerName.equals(((TextView) row.findViewById(R.id.conversation_item_name)).getText().toString())) {
                return (TextView) row.findViewById(id);
            }
        }
        return null;
    }

    private static ConversationActivity openChat(String type, String peer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class);
        intent.putExtra("conversation_type", type);
        intent.putExtra("peer", peer);
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View dialogView(FragmentActivity activity, String tag) {
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 10);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getDialog().getWindow().getDecorView();
    }

    @SuppressWarnings("unchecked")
    private static <T> T store(String field) {
        try {
            Field f = Class.forName("stubserver.Store").getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object storeField(Object o, String field) {
        try {
            Field f = o.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Job 35: Emma's message reaches Lin's Messages tab as unread; Lin's reply reaches Emma's IM. */
    @Test
    public void peerMessageCountsUnreadAndReplyReachesPeer() {
        signInAndLeave("lin@example.com");
        emmaWrites("Hello Lin \uD83D\uDE00");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_message).performClick();
        idleUntil(() -> main.findViewById(R.id.conversation_list) != null, 10);
        ListView list = (ListView) main.findViewById(R.id.conversation_list);
        idleUntil(() -> {
            TextView unread = rowView(list, "Emma Clark", R.id.conversation_item_unread);
            return unread != null && "1".equals(unread.getText().toString());
        }, 15);
        assertEquals("Hello Lin \uD83D\uDE00", rowView(list, "Emma Clark", R.id.conversation_item_message).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.main_unread_count)).getText().toString());

        for (int i = 0; i < list.getCount(); i++) {
            if ("2".equals(((TIMConversation) list.getItemAtPosition(i)).getPeer())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        ConversationActivity chat = next(main, ConversationActivity.class);
        assertEquals(0, c2c("2").getUnreadMessageNum());
        View send = chat.findViewById(R.id.send_voice_message_button);
        assertFalse(send.isEnabled());
        ((EditText) chat.findViewById(R.id.message_edit_text)).setText("Hi Emma");
        send.performClick();
        idleUntil(() -> "Hi Emma".equals(lastText(c2c("2"))), 10);

        // Emma signs in on the same device: Lin's reply waits for her unread
        AccountManager.getInstance().logout();
        signInAndLeave("emma@example.com");
        assertEquals(1, c2c("1").getUnreadMessageNum());
        assertEquals("Hi Emma", lastText(c2c("1")));
        AccountManager.getInstance().logout();
    }

    /** Job 35: a photo from the chooser is sent; a typed text is kept as a draft; a blocked peer's messages do not arrive. */
    @Test
    public void photoDraftAndBlockedSender() throws Exception {
        signInAndLeave("lin@example.com");
        ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                        .putExtra("conversation_type", "C2C").putExtra("peer", "2")).setup();
        ConversationActivity chat = controller.get();
        chat.findViewById(R.id.choose_picture).performClick();
        android.view.ViewGroup options = (android.view.ViewGroup) dialogView(chat, "SelectionDialog")
                .findViewById(R.id.selection_dialog_option_container);
        options.getChildAt(0).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ChoosePictureActivity.class.getName(), chooser.getComponent().getClassName());
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(photo.getAbsolutePath()));
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths));
        idleUntil(() -> lastElem(c2c("2")) instanceof TIMImageElem, 10);

        ((EditText) chat.findViewById(R.id.message_edit_text)).setText("see you at five");
        controller.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_message).performClick();
        idleUntil(() -> main.findViewById(R.id.conversation_list) != null, 10);
        ListView list = (ListView) main.findViewById(R.id.conversation_list);
        idleUntil(() -> {
            TextView message = rowView(list, "Emma Clark", R.id.conversation_item_message);
            return message != null && message.getText().toString().contains("see you at five");
        }, 10);
        ConversationActivity again = openChat("C2C", "2");
        idleUntil(() -> "see you at five".equals(((EditText) again.findViewById(R.id.message_edit_text)).getText().toString()), 10);

        // Lin blocks Emma through the IM: her next message fails and never reaches Lin
        com.tencent.TIMFriendshipManager.getInstance().addBlackList(Collections.singletonList("2"), null);
        TIMMessage blocked = emmaWrites("are you there?");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TIMMessageStatus.SendFail, blocked.status());
        assertEquals(0, c2c("2").getUnreadMessageNum());
        com.tencent.TIMFriendshipManager.getInstance().delBlackList(Collections.singletonList("2"), null);
        AccountManager.getInstance().logout();
    }

    private static View findIn(View root, int id) {
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findIn(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Job 35: a voice message from the peer stays marked unlistened until it is played. */
    @Test
    public void voiceMessageUnlistenedUntilPlayed() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        signInAndLeave("lin@example.com");
        TIMMessage voice = new TIMMessage();
        com.tencent.TIMSoundElem sound = new com.tencent.TIMSoundElem();
        sound.setData(new byte[]{1, 2, 3, 4});
        sound.setDuration(3);
        voice.addElement(sound);
        TIMLocalService.post("2", TIMConversationType.C2C, "1", voice);
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<ConversationActivity> first = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                        .putExtra("conversation_type", "C2C").putExtra("peer", "2")).setup();
        View root = first.get().getWindow().getDecorView();
        idleUntil(() -> {
            View dot = findIn(root, R.id.sound_message_unread);
            return dot != null && dot.getVisibility() == View.VISIBLE;
        }, 10);
        assertEquals("3'", ((TextView) findIn(root, R.id.sound_message_left_duration)).getText().toString());
        findIn(root, R.id.sound_message_left_duration).performClick();
        assertEquals(View.GONE, findIn(root, R.id.sound_message_unread).getVisibility());
        first.pause().stop().destroy();

        ConversationActivity again = openChat("C2C", "2");
        View root2 = again.getWindow().getDecorView();
        idleUntil(() -> findIn(root2, R.id.sound_message_left_duration) != null, 10);
        shadowOf(Looper.getMainLooper()).idleFor(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, findIn(root2, R.id.sound_message_unread).getVisibility());
        AccountManager.getInstance().logout();
    }

    /** Job 36: from the chat's menu, star the followed peer, block and unblock, report, see the orders. */
    @Test
    public void conversationSettingsStarBlockReportOrders() {
        signInAndLeave("lin@example.com");
        ConversationActivity chat = openChat("C2C", "2");
        shadowOf(chat).clickMenuItem(R.id.conversation_info);
        ConversationUserSettingActivity settings = next(chat, ConversationUserSettingActivity.class);
        View starRow = settings.findViewById(R.id.star_friend_container);
        idleUntil(() -> starRow.getVisibility() == View.VISIBLE, 10);
        Map<Integer, Map<Integer, Object>> follows = store("follows");

        CompoundButton star = (CompoundButton) settings.findViewById(R.id.friend_star_switch);
        star.setChecked(true);
        idleUntil(() -> (int) storeField(follows.get(1).get(2), "star") == 1, 10);
        star.setChecked(false);
        idleUntil(() -> (int) storeField(follows.get(1).get(2), "star") == 0, 10);

        CompoundButton block = (CompoundButton) settings.findViewById(R.id.blacklist_switch);
        Map<Integer, Object> accounts = store("accounts");
        java.util.Set<Integer> linBlacklist = (java.util.Set<Integer>) storeField(accounts.get(1), "blacklist");
        block.setChecked(true);
        idleUntil(() -> linBlacklist.contains(2) && ProfileManager.getInstance().containsContact("2"), 10);
        assertEquals(TIMMessageStatus.SendFail, emmaWrites("hello?").status());
        block.setChecked(false);
        idleUntil(() -> !linBlacklist.contains(2) && !ProfileManager.getInstance().containsContact("2"), 10);

        List<Object> reports = store("reports");
        int before = reports.size();
        settings.findViewById(R.id.report_container).performClick();
        ListView reasons = (ListView) dialogView(settings, "ReportResonDialog").findViewById(R.id.reason);
        reasons.performItemClick(null, 0, 0);
        idleUntil(() -> reports.size() == before + 1, 10);
        assertEquals("2", ((com.google.gson.JsonObject) reports.get(before)).get("reported_user_id").getAsString());

        settings.findViewById(R.id.go_to_orders_with_this_user).performClick();
        Intent orders = shadowOf(settings).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("2", orders.getStringExtra("filter_user_id"));
        AccountManager.getInstance().logout();
    }

    /** Job 37: Emma opens the group, chats in it, mutes it, quits it and joins it again. */
    @Test
    public void groupChatMuteQuitAndJoin() {
        signInAndLeave("emma@example.com");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("group_id", "1");
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, open).setup().get();
        TextView name = (TextView) info.findViewById(R.id.group_name);
        idleUntil(() -> "Tea & Talk".equals(name.getText().toString()), 10);
        info.findViewById(R.id.start_group_chat).performClick();
        ConversationActivity chat = next(info, ConversationActivity.class);
        ((EditText) chat.findViewById(R.id.message_edit_text)).setText("Hello all");
        chat.findViewById(R.id.send_voice_message_button).performClick();
        TIMConversation group = TIMManager.getInstance().getConversation(TIMConversationType.Group, "1");
        idleUntil(() -> "Hello all".equals(lastText(group)), 10);

        shadowOf(chat).clickMenuItem(R.id.conversation_info);
        GroupSetActivity set = next(chat, GroupSetActivity.class);
        ((CheckBox) set.findViewById(R.id.setting_checkbox)).setChecked(true);
        TIMGroupReceiveMessageOpt[] opt = {null};
        idleUntil(() -> {
            TIMGroupManager.getInstance().getSelfInfo("1", new TIMValueCallBack<TIMGroupSelfInfo>() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess(TIMGroupSelfInfo self) {
                    opt[0] = self.getRecvOpt();
                }
            });
            return opt[0] == TIMGroupReceiveMessageOpt.ReceiveNotNotify;
        }, 10);

        Map<Integer, Object> groups = store("groups");
        Map<Integer, String> members = (Map<Integer, String>) storeField(groups.get(1), "members");
        set.findViewById(R.id.quit_group).performClick();
        dialogView(set, "AlertDialog").findViewById(R.id.text_confirm).performClick();
        idleUntil(() -> !members.containsKey(2), 10);

        GroupInfoActivity rejoin = Robolectric.buildActivity(GroupInfoActivity.class, open).setup().get();
        View join = rejoin.findViewById(R.id.join_group);
        idleUntil(() -> join.getVisibility() == View.VISIBLE, 10);
        join.performClick();
        idleUntil(() -> rejoin.getString(R.string.join_group_succeed).equals(ShadowToast.getTextOfLatestToast()), 10);
        assertTrue(members.containsKey(2));
        // Lin writes to the group: the member gets it
        TIMMessage fromLin = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("Welcome back");
        fromLin.addElement(text);
        TIMLocalService.post("1", TIMConversationType.Group, "1", fromLin);
        idleUntil(() -> "Welcome back".equals(lastText(TIMManager.getInstance().getConversation(TIMConversationType.Group, "1"))), 10);
        AccountManager.getInstance().logout();
    }

    /** Job 38: Emma calls Lin; the invite opens the call screen; Lin answers and hangs up. Calling with no order is refused. */
    @Test
    public void incomingCallAnsweredAndEnded() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        signInAndLeave("lin@example.com");
        idleUntil(() -> VOIPStore.getInstance().getState().loggedIn, 10);
        Context app = RuntimeEnvironment.getApplication();
        List<String> emmaHeard = new ArrayList<>();
        AgoraAPI emma = AgoraAPI.getInstanceWithMedia(app, RtcEngine.create(app, "vendor", new IRtcEngineEventHandler() {
        }));
        emma.callbackSet((IAgoraAPI.ICallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IAgoraAPI.ICallBack.class}, (proxy, method, args) -> {
                    emmaHeard.add(method.getName());
                    return null;
                }));
        emma.login("vendor", "2", "token", 0, "0");
        emma.channelInviteUser("1-2", "1", 0);
        idleUntil(() -> emmaHeard.contains("onInviteReceivedByPeer"), 10);
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VOIPActivity.class.getName(), ring.getComponent().getClassName());
        VOIPActivity call = Robolectric.buildActivity(VOIPActivity.class, ring).setup().get();
        assertEquals(3, VOIPStore.getInstance().getState().callState);

        call.findViewById(R.id.voip_answer).performClick();
        idleUntil(() -> emmaHeard.contains("onInviteAcceptedByPeer"), 10);
        assertEquals(4, VOIPStore.getInstance().getState().callState);
        call.findViewById(R.id.voip_hangup).performClick();
        idleUntil(() -> emmaHeard.contains("onInviteEndByPeer"), 10);
        assertEquals(0, VOIPStore.getInstance().getState().callState);
        emma.logout();

        // Lin has no order with Emma: the dial button only tells him when calls are allowed
        ConversationActivity chat = openChat("C2C", "2");
        chat.findViewById(R.id.dial).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chat.getString(R.string.allow_call_tips), ShadowToast.getTextOfLatestToast());
        AccountManager.getInstance().logout();
    }

    private static String serverPost(String pathAndQuery) throws Exception {
        cc.obnovo.datacenter.model.CacheData session = LangLandApp.instance.getCacheData();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + serverPort + "/"
                + pathAndQuery + "&access_token=" + session.getAccessToken()).openConnection();
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest((stamp + session.getAccessToken()
                + session.getToken_sign() + stubserver.StubKeys.SIGN_KEY).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        c.setRequestProperty("timestamp", stamp);
        c.setRequestProperty("ll-check", String.format("%032x", new java.math.BigInteger(1, md5)));
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    private static List<String> callClient(String account) {
        Context app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        AgoraAPI client = AgoraAPI.getInstanceWithMedia(app, RtcEngine.create(app, "vendor", new IRtcEngineEventHandler() {
        }));
        client.callbackSet((IAgoraAPI.ICallBack) Proxy.newProxyInstance(ChatTest.class.getClassLoader(),
                new Class<?>[]{IAgoraAPI.ICallBack.class}, (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                }));
        client.login("vendor", account, "token", 0, "0");
        CLIENTS.put(account, client);
        return heard;
    }

    private static final Map<String, AgoraAPI> CLIENTS = new java.util.HashMap<>();

    /** Job 38: with an accepted paid chat, Emma calls Lin; he answers and hangs up; the call-end tips go to the chat. */
    @Test
    public void outgoingCallWithAcceptedOrder() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Emma (the other phone's part done through the server) invites Lin to his paid chat topic; Lin accepts
        signInAndLeave("emma@example.com");
        java.util.regex.Matcher sn = java.util.regex.Pattern.compile("\"order_sn\":\"([^\"]+)\"")
                .matcher(serverPost("chat/send_invitation?topic_id=1"));
        assertTrue(sn.find());
        AccountManager.getInstance().logout();
        signInAndLeave("lin@example.com");
        String accepted = serverPost("chat/handle_invitation?order_sn=" + sn.group(1) + "&order_status=3");
        AccountManager.getInstance().logout();

        List<String> linHeard = callClient("1");
        signInAndLeave("emma@example.com");
        // Lin's phone tells Emma's through the IM that he accepted
        cc.obnovo.datacenter.model.OrderChat order = cc.obnovo.utils.GsonManager.getInstance().createGson().fromJson(
                new com.google.gson.JsonParser().parse(accepted).getAsJsonObject().get("data"), cc.obnovo.datacenter.model.OrderChat.class);
        TIMMessage acceptance = new TIMMessage();
        acceptance.addElement(cc.obnovo.im.model.OrderOperationMessageElement.buildCustomElem(order, "invite"));
        TIMLocalService.post("1", TIMConversationType.C2C, "2", acceptance);
        assertEquals(1, order.getSeller_user_id());
        idleUntil(() -> cc.obnovo.utils.OrderChatManager.getInstance().findChatWithUser("1") != null, 10);
        idleUntil(() -> VOIPStore.getInstance().getState().loggedIn, 10);
        ConversationActivity chat = openChat("C2C", "1");
        chat.findViewById(R.id.dial).performClick();
        idleUntil(() -> linHeard.contains("onInviteReceived"), 10);
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VOIPActivity.class.getName(), ring.getComponent().getClassName());
        VOIPActivity call = Robolectric.buildActivity(VOIPActivity.class, ring).setup().get();
        idleUntil(() -> VOIPStore.getInstance().getState().callState == 2, 10);
        assertEquals(View.VISIBLE, call.findViewById(R.id.voip_hangup).getVisibility());

        CLIENTS.get("1").channelInviteAccept("1-2", "2", 0);
        idleUntil(() -> VOIPStore.getInstance().getState().callState == 4, 10);
        CLIENTS.get("1").channelInviteEnd("1-2", "2", 0);
        idleUntil(() -> VOIPStore.getInstance().getState().callState == 0
                && lastElem(c2c("1")) instanceof com.tencent.TIMCustomElem, 10);
        assertTrue(call.isFinishing());
        CLIENTS.remove("1").logout();
        // Emma closes the order, so the money goes back to her
        serverPost("chat/handle_invitation?order_sn=" + sn.group(1) + "&order_status=6");
        AccountManager.getInstance().logout();
    }

    /** N9: a message while the app is in the background raises a notification that opens the chat; do-not-disturb silences it. */
    @Test
    public void newMessageNotificationUnlessDoNotDisturb() {
        signInAndLeave("lin@example.com");
        TIMLocalService.setNickName("2", "Emma Clark");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        emmaWrites("ping");
        idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 1, 10);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Emma Clark", shadowOf(n).getContentTitle().toString());
        assertEquals("ping", shadowOf(n).getContentText().toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ConversationActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("2", opens.getStringExtra("peer"));
        nm.cancelAll();

        ActivityController<NewMessageRemindActivity> remind = Robolectric.buildActivity(NewMessageRemindActivity.class).setup();
        ((CheckBox) remind.get().findViewById(R.id.new_message_notice_check)).setChecked(true);
        remind.pause().stop().destroy();
        emmaWrites("ping again");
        shadowOf(Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(2, c2c("2").getUnreadMessageNum());
        AccountManager.getInstance().logout();
    }
}
