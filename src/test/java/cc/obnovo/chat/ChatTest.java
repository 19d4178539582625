/*
 * Robolectric tests that drive the app's chat screens, conversation and group settings, call
 * screen and notifications through real clicks, touches and activity results. Messages from other
 * users are posted through TIMLocalService, and other call parties are driven through AgoraAPI
 * clients. Server-side state is read by reflection from stubserver.Store, and server requests are
 * sent as signed POSTs. Each test first signs a user in with signInAndLeave and then opens the
 * screens it needs. Started intents are consumed in order by next() and pick(), and conversation
 * contents are read through callbacks that only deliver once the main looper is idled.
 */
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMGroupSelfInfo;
import com.tencent.TIMImageElem;
import com.tencent.TIMLocalService;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMSoundElem;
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
import cc.obnovo.activity.GroupActivity;
import cc.obnovo.activity.GroupInfoActivity;
import cc.obnovo.activity.GroupSetActivity;
import cc.obnovo.activity.LoginActivity;
import cc.obnovo.activity.MainActivity;
import cc.obnovo.activity.NewMessageRemindActivity;
import cc.obnovo.activity.OrderListActivity;
import cc.obnovo.activity.PhotoActivity;
import cc.obnovo.activity.SelectUserOrGroupActivity;
import cc.obnovo.activity.VOIPActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.flux.voip.VOIPStore;
import cc.obnovo.utils.AccountManager;
import cc.obnovo.utils.ProfileManager;
import cc.obnovo.utils.PushUtil;
import io.agora.AgoraAPI;
import io.agora.IAgoraAPI;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/** Chat, conversation settings, groups, voice calls, new-message notifications. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestSupport {

    /**
     * Runs before each test and resets TIMLocalService, so a test does not start from the previous
     * test's IM state.
     */
    @Before
    public void freshIm() {
        TIMLocalService.reset();
    }

    /** Signs in on the hub, then leaves it, so no screen of the app is open. */
    private static void signInAndLeave(String email) {
        // Goes through the real login screen, so the app's session, cache data and current user
        // are set as they are after a normal sign-in.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        pressSignIn(login.get(), email, "stub123");
        // The cached numeric user id, turned into a string, must equal the current user's id
        // string; this confirms both stores were filled by the same sign-in.
        assertEquals(String.valueOf(LangLandApp.instance.getCacheData().getUserId()), LangLandApp.instance.getCurrentUser().getUser_id());
        // Takes the login screen through its whole lifecycle, so no activity of the app stays open
        // when the test begins.
        login.pause().stop().destroy();
        // Drops the intents queued during sign-in, so a later next() or getNextStartedActivity
        // reads only activities the test itself caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Emma (user 2) writes to Lin (user 1) from her own client. */
    private static TIMMessage emmaWrites(String text) {
        // Sends as user 2 to user 1 as a one-to-one message; the returned message lets a caller
        // check its status, as the blocking checks do.
        return writes("2", TIMConversationType.C2C, "1", text);
    }

    /**
     * Builds a message with one text element and posts it as the given sender; for a group the
     * receiver is the group id. The message is returned so its status can be read after the post.
     */
    private static TIMMessage writes(String sender, TIMConversationType type, String receiver, String text) {
        TIMMessage message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
        TIMLocalService.post(sender, type, receiver, message);
        return message;
    }

    /**
     * Looks up the one-to-one conversation with the given peer for whoever is signed in at the
     * time, so the same peer id gives a different conversation after a switch of user.
     */
    private static TIMConversation c2c(String peer) {
        return TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
    }

    /**
     * Reads only the newest message and returns its first element. An empty conversation, or a
     * read that failed and left the list empty, gives null; this is how the tests detect a cleared
     * or never-reached conversation.
     */
    private static TIMElem lastElem(TIMConversation conversation) {
        List<TIMMessage> got = messages(conversation, 1);
        return got.isEmpty() ? null : got.get(0).getElement(0);
    }

    /** The conversation's newest messages, newest first. */
    private static List<TIMMessage> messages(TIMConversation conversation, int count) {
        // Filled from inside the callback, so the list must exist before getMessage is called and
        // is returned only after the looper has run.
        List<TIMMessage> got = new ArrayList<>();
        // Passing null as the last message asks for the newest messages; errors are ignored, so a
        // failure shows up as an empty list.
        conversation.getMessage(count, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                got.addAll(messages);
            }
        });
        // The callback is delivered on the main looper, so idling it here makes the reply arrive
        // before the list is returned; without it the list would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    private static String lastText(TIMConversation conversation) {
        TIMElem elem = lastElem(conversation);
        // A null element is not an instance of TIMTextElem, so an empty conversation and a
        // non-text newest message both give "", never null.
        return elem instanceof TIMTextElem ? ((TIMTextElem) elem).getText() : "";
    }

    private static TextView rowView(ListView list, String peerName, int id) {
        // A ListView creates child rows only when laid out; measuring and laying it out at 480 by
        // 2000 pixels makes the rows that fit in that height exist as children.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Only laid-out children are searched, so a row below the 2000 pixel height is not found
        // and the method returns null. The row is matched by the text of its name view and then
        // the requested view is returned from that row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (peerName.equals(((TextView) row.findViewById(R.id.conversation_item_name)).getText().toString())) {
                return (TextView) row.findViewById(id);
            }
        }
        return null;
    }

    private static ConversationActivity openChat(String type, String peer) {
        // The chat screen takes its conversation from the "conversation_type" extra ("C2C" or
        // "Group", as the tests pass it) and the "peer" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class);
        intent.putExtra("conversation_type", type);
        intent.putExtra("peer", peer);
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes one queued started intent, so repeated calls read the activities in the order
        // they were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // The class is compared by name on the intent's component, so an intent started for
        // another screen fails here before any activity is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The returned activity is already created, started and resumed from that intent, so a
        // test can click in it at once.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View dialogView(FragmentActivity activity, String tag) {
        // The fragment is added asynchronously, so the looper is run until it can be found by its
        // tag.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 10);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // One more idle lets the tasks posted after the fragment was added run, so its dialog and
        // window exist before the decor view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getDialog().getWindow().getDecorView();
    }

    /**
     * Reads a static field of stubserver.Store by reflection, giving the test the server's live
     * objects so it can see changes as they happen. Any reflective failure becomes an
     * AssertionError, so the test fails rather than erroring with a checked exception. The cast to
     * T is unchecked, so a wrong type only fails where the value is used.
     */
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
            // getDeclaredField looks only at the object's own runtime class, so a field inherited
            // from a superclass is not found and ends in an AssertionError.
            Field f = o.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Emma's message reaches Lin's Messages tab as unread; Lin's reply, with an emoji from the panel, reaches Emma's IM. The likes and fans rows open their lists. */
    @Test
    public void peerMessageCountsUnreadAndReplyReachesPeer() {
        // User 1 is signed in; the message below then arrives while no screen is open.
        signInAndLeave("lin@example.com");
        emmaWrites("Hello Lin \uD83D\uDE00");
        // The main screen is opened only after the message was posted, so the unread count has to
        // come from the IM and not from a screen that was already listening.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_message).performClick();
        idleUntil(() -> main.findViewById(R.id.conversation_list) != null, 10);
        ListView list = (ListView) main.findViewById(R.id.conversation_list);
        // The row and its counter may appear only after the conversation list loads, so the looper
        // is run until user 2's row shows an unread count of exactly "1".
        idleUntil(() -> {
            TextView unread = rowView(list, "Emma Clark", R.id.conversation_item_unread);
            return unread != null && "1".equals(unread.getText().toString());
        }, 15);
        assertEquals("Hello Lin \uD83D\uDE00", rowView(list, "Emma Clark", R.id.conversation_item_message).getText().toString());
        // The tab badge shows the same total as the single unread row.
        assertEquals("1", ((TextView) main.findViewById(R.id.main_unread_count)).getText().toString());
        // the rows of likes received and of new fans, always on top, open their lists
        list.performItemClick(list.getChildAt(0), 0, 0);
        next(main, cc.obnovo.activity.TopicLikeActivity.class);
        list.performItemClick(list.getChildAt(1), 1, 1);
        next(main, cc.obnovo.activity.FansListActivity.class);

        // The conversation with user 2 is found by the item's peer and not by position, because
        // the fixed rows come before it.
        for (int i = 0; i < list.getCount(); i++) {
            if ("2".equals(((TIMConversation) list.getItemAtPosition(i)).getPeer())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        ConversationActivity chat = next(main, ConversationActivity.class);
        // the time above her message is when she sent it (the IM dates in seconds)
        String sent = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(messages(c2c("2"), 1).get(0).timestamp() * 1000));
        // The time label uses the message's timestamp, which the IM gives in seconds; multiplying
        // by 1000 gives milliseconds, so a timestamp of 1000 becomes 1,000,000 ms before it is
        // formatted as HH:mm in the device's default time zone.
        idleUntil(() -> hasText(chat.getWindow().getDecorView(), sent), 10);
        // The first child of the message list is the earliest message shown, and it must carry a
        // visible timestamp.
        View first = ((android.support.v7.widget.RecyclerView) chat.findViewById(R.id.conversation_message_list)).getChildAt(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.message_timestamp).getVisibility());
        // Opening the chat marks its messages read, so the unread count drops from 1 to 0.
        assertEquals(0, c2c("2").getUnreadMessageNum());
        View send = chat.findViewById(R.id.send_voice_message_button);
        // With the input box empty the send button stays disabled.
        assertFalse(send.isEnabled());
        EditText edit = (EditText) chat.findViewById(R.id.message_edit_text);
        edit.setText("Hi Emma ");
        // Moving the cursor to the end makes the emoji land after "Hi Emma ", which the prefix
        // check below relies on.
        edit.setSelection(edit.length());
        // an emoji from the panel goes in at the cursor
        chat.findViewById(R.id.show_emoji).performClick();
        ((android.widget.GridView) chat.findViewById(R.id.emoji_grid)).performItemClick(null, 0, 0);
        String reply = edit.getText().toString();
        // Only checks that something was added after the typed text, so the test does not depend
        // on which emoji is first in the grid.
        assertTrue(reply.startsWith("Hi Emma ") && reply.length() > "Hi Emma ".length());
        send.performClick();
        // The reply is checked as the newest text message of the conversation with user 2, as
        // stored by the IM.
        idleUntil(() -> reply.equals(lastText(c2c("2"))), 10);
        // Posted after the reply, so in user 2's view the reply is older than this message.
        emmaWrites("Talk soon");

        // Emma signs in on the same device: Lin's reply waits for her unread, kept under her last message
        AccountManager.getInstance().logout();
        // Signing in user 2 on the same device switches the IM to that user, so c2c("1") now reads
        // user 2's side of the same conversation.
        signInAndLeave("emma@example.com");
        // Only the reply from user 1 is unread; "Talk soon" was sent by user 2 and does not count
        // as unread for user 2.
        assertEquals(1, c2c("1").getUnreadMessageNum());
        // Newest first: index 0 is "Talk soon" and index 1 is the earlier reply.
        List<TIMMessage> hers = messages(c2c("1"), 2);
        assertEquals("Talk soon", ((TIMTextElem) hers.get(0).getElement(0)).getText());
        assertEquals(reply, ((TIMTextElem) hers.get(1).getElement(0)).getText());
        // Signs out so the next test does not start with a user still signed in.
        AccountManager.getInstance().logout();
    }

    /** A photo from the chooser is sent and a tap shows it large; a typed text is kept as a draft; a blocked peer's messages do not arrive. */
    @Test
    public void photoDraftAndBlockedSender() throws Exception {
        signInAndLeave("lin@example.com");
        // The controller is kept so that the chat can later be paused, stopped and destroyed,
        // which is when the draft is saved.
        ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                        .putExtra("conversation_type", "C2C").putExtra("peer", "2")).setup();
        ConversationActivity chat = controller.get();
        chat.findViewById(R.id.choose_picture).performClick();
        android.view.ViewGroup options = (android.view.ViewGroup) dialogView(chat, "SelectionDialog")
                .findViewById(R.id.selection_dialog_option_container);
        // The first option of the selection dialog is the one that starts ChoosePictureActivity
        // for a result, as the next assertion checks.
        options.getChildAt(0).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ChoosePictureActivity.class.getName(), chooser.getComponent().getClassName());
        // with no picture on the device, send in the chooser hands back an empty choice
        ChoosePictureActivity none = Robolectric.buildActivity(ChoosePictureActivity.class, chooser).setup().get();
        // The chooser first shows the no_data toast, and the looper runs until it appears.
        idleUntil(() -> none.getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()), 10);
        shadowOf(none).clickMenuItem(R.id.action_send);
        // Sending with nothing selected still returns RESULT_OK, with an empty "data" list rather
        // than a missing one.
        assertEquals(Activity.RESULT_OK, shadowOf(none).getResultCode());
        assertTrue(shadowOf(none).getResultIntent().getStringArrayListExtra("data").isEmpty());
        // A real 8 by 8 PNG is written to a temporary file, so the chat has an existing image file
        // to send.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(photo.getAbsolutePath()));
        // The result is delivered straight to the chat with the original chooser intent, so the
        // chat matches it to its own request.
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths));
        // The newest element of the conversation becomes an image once the send has gone through.
        idleUntil(() -> lastElem(c2c("2")) instanceof TIMImageElem, 10);
        // a tap on the photo shows it large
        touchLastMessage(chat, false);
        // A one-element array holds the intent because the lambda can only capture an effectively
        // final variable.
        Intent[] large = {null};
        // Each poll consumes one started intent, so polling continues until a started intent is
        // for PhotoActivity.
        idleUntil(() -> (large[0] = shadowOf(chat).getNextStartedActivity()) != null
                && PhotoActivity.class.getName().equals(large[0].getComponent().getClassName()), 10);
        // The byte array passed to the photo screen is as long as the PNG file, so the file's
        // bytes go over unchanged in length.
        assertEquals(photo.length(), large[0].getByteArrayExtra("image").length);

        ((EditText) chat.findViewById(R.id.message_edit_text)).setText("see you at five");
        // The text is left in the input box when the chat is destroyed, and this is what stores it
        // as a draft.
        controller.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_message).performClick();
        idleUntil(() -> main.findViewById(R.id.conversation_list) != null, 10);
        ListView list = (ListView) main.findViewById(R.id.conversation_list);
        // The row is checked with contains, because the row text may hold more than the draft
        // itself.
        idleUntil(() -> {
            TextView message = rowView(list, "Emma Clark", R.id.conversation_item_message);
            return message != null && message.getText().toString().contains("see you at five");
        }, 10);
        ConversationActivity again = openChat("C2C", "2");
        // A new chat screen for the same peer fills the input box with the saved draft.
        idleUntil(() -> "see you at five".equals(((EditText) again.findViewById(R.id.message_edit_text)).getText().toString()), 10);

        // Lin blocks Emma through the IM: her next message fails and never reaches Lin
        com.tencent.TIMFriendshipManager.getInstance().addBlackList(Collections.singletonList("2"), null);
        // The message is posted after user 2 was added to the blacklist, so the post itself marks
        // it failed.
        TIMMessage blocked = emmaWrites("are you there?");
        // Idles the looper so any delivery that was still pending runs before the unread count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TIMMessageStatus.SendFail, blocked.status());
        // A failed message is not counted as unread.
        assertEquals(0, c2c("2").getUnreadMessageNum());
        // Removes the entry again so the blacklist does not stay changed when the test ends.
        com.tencent.TIMFriendshipManager.getInstance().delBlackList(Collections.singletonList("2"), null);
        AccountManager.getInstance().logout();
    }

    private static View findIn(View root, int id) {
        // Depth-first search in pre-order: the root is tested first, then each child's subtree in
        // turn, and the first match wins; null when no view has the id.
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

    private static boolean hasText(View root, String text) {
        // Needs an exact match of the whole text, so a TextView holding "12:30 PM" does not match
        // "12:30".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        // The instanceof test is part of the loop condition, so for a view that is not a group the
        // loop body never runs and the method returns false.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            if (hasText(((android.view.ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A voice message from the peer stays marked unlistened until it is played. */
    @Test
    public void voiceMessageUnlistenedUntilPlayed() {
        // Robolectric's ShadowMediaPlayer wants MediaInfo for each data source it is given; this
        // provider answers any source with a default one, so playback can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        signInAndLeave("lin@example.com");
        TIMMessage voice = new TIMMessage();
        com.tencent.TIMSoundElem sound = new com.tencent.TIMSoundElem();
        // Four bytes of sound data with a 3-second duration; the duration is what the row shows as
        // "3'".
        sound.setData(new byte[]{1, 2, 3, 4});
        sound.setDuration(3);
        voice.addElement(sound);
        // Posted as user 2 to user 1, so in the chat it is an incoming voice message on the left
        // side, where the unread dot is.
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
        // A click on the duration starts playback, and the unread dot hides at once, without
        // idling.
        findIn(root, R.id.sound_message_left_duration).performClick();
        assertEquals(View.GONE, findIn(root, R.id.sound_message_unread).getVisibility());
        first.pause().stop().destroy();

        ConversationActivity again = openChat("C2C", "2");
        View root2 = again.getWindow().getDecorView();
        idleUntil(() -> findIn(root2, R.id.sound_message_left_duration) != null, 10);
        // Half a second is given to load and bind the rows before the dot is checked.
        shadowOf(Looper.getMainLooper()).idleFor(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        // On a fresh screen the dot stays hidden, so the listened state outlives the first screen
        // and is not held only in its views.
        assertEquals(View.GONE, findIn(root2, R.id.sound_message_unread).getVisibility());
        AccountManager.getInstance().logout();
    }

    /** Lin holds the voice button over a second and lets go: the recording reaches Emma, who plays it. */
    @Test
    public void voiceMessageRecordedSentAndPlayed() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        signInAndLeave("lin@example.com");
        ConversationActivity chat = openChat("C2C", "2");
        // Switches the input area to voice mode, which shows the hold-to-record button.
        chat.findViewById(R.id.sound_record).performClick();
        View hold = chat.findViewById(R.id.sound_record_button);
        // The press starts a recording; from here on a new empty file whose name starts with
        // "record" exists in directory 4.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // the microphone's part: what it hears goes into the file the app records to (Robolectric's recorder writes none)
        File[] recording = cc.obnovo.utils.FileManager.getInstance().getDirectory(4)
                .listFiles((dir, name) -> name.startsWith("record") && new File(dir, name).length() == 0);
        // Exactly one such empty file must exist, so the bytes written below go to the file the
        // app records to.
        assertEquals(1, recording.length);
        byte[] voice = "#!AMR\nhello".getBytes("UTF-8");
        java.nio.file.Files.write(recording[0].toPath(), voice);
        // the app times the hold by the wall clock: under a second is too short to send
        long held = System.currentTimeMillis() + 1100;
        // The app measures the hold with System.currentTimeMillis, which idling the looper does
        // not move, so this waits real time until more than 1100 ms have passed.
        idleUntil(() -> System.currentTimeMillis() > held, 5);
        // The release ends the recording and sends it; its event time of 1100 ms matches the
        // wall-clock wait above.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 5, 5, 0));
        // The newest element of the conversation with user 2 becomes a sound element once the send
        // is done.
        idleUntil(() -> lastElem(c2c("2")) instanceof TIMSoundElem, 10);
        // a hold under a second is too short: Lin is told so, and nothing more goes to Emma
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Released at once, so the wall-clock hold is far below a second and the app only shows
        // the too-short toast.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(chat.getString(R.string.sound_record_too_short), ShadowToast.getTextOfLatestToast());

        AccountManager.getInstance().logout();
        signInAndLeave("emma@example.com");
        // After user 2 signs in, the newest element of the conversation with user 1 is the
        // recording; a cast failure here would mean the too-short attempt sent something.
        TIMSoundElem got = (TIMSoundElem) lastElem(c2c("1"));
        assertTrue(got.getDuration() >= 2);
        View root = openChat("C2C", "1").getWindow().getDecorView();
        idleUntil(() -> findIn(root, R.id.sound_message_left_duration) != null, 10);
        findIn(root, R.id.sound_message_left_duration).performClick();
        // The played file is named after the sound element's uuid with ".amr" in directory 1, so
        // its path can be known before playback.
        File played = new File(cc.obnovo.utils.FileManager.getInstance().getDirectory(1), got.getUuid() + ".amr");
        // The file is complete once its length equals the bytes written into the recording.
        idleUntil(() -> played.length() == voice.length, 10);
        // The bytes played are the same bytes written into the recording, so the sound data went
        // through unchanged.
        assertEquals(new String(voice, "UTF-8"), new String(java.nio.file.Files.readAllBytes(played.toPath()), "UTF-8"));
        // The sound manager reports the uuid of the message being played.
        assertEquals(got.getUuid(), cc.obnovo.utils.SoundManager.getInstance().getPlayingUuid());
        AccountManager.getInstance().logout();
    }

    /** Touches the newest row of the chat's message list: a tap, or a press held for a second. */
    private static void touchLastMessage(ConversationActivity chat, boolean hold) {
        android.support.v7.widget.RecyclerView messages = (android.support.v7.widget.RecyclerView) chat.findViewById(R.id.conversation_message_list);
        // Waits until the message list has bound at least one row, so the last child exists.
        idleUntil(() -> messages.getChildCount() > 0, 10);
        // Takes the last child of the list, which is the newest message in this chat's list.
        View row = messages.getChildAt(messages.getChildCount() - 1);
        // Touches the middle of the row vertically, 20 pixels from the left edge.
        float y = row.getTop() + row.getHeight() / 2f;
        // The down time is taken from SystemClock.uptimeMillis, the clock the looper advances, so
        // the time between press and release follows the idle below.
        long down = android.os.SystemClock.uptimeMillis();
        messages.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, y, 0));
        // Android's default long-press timeout is 500 ms, so a 1000 ms hold counts as a long press
        // while 50 ms stays a tap.
        shadowOf(Looper.getMainLooper()).idleFor(hold ? 1000 : 50, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The release keeps the same down time and uses the current uptime, so the view sees one
        // gesture of the chosen length.
        messages.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, y, 0));
    }

    /** Finishes the contact picker the chat started for the given request by choosing the entry named so. */
    private static void pick(ConversationActivity chat, int request, String name) {
        // Consumes the next activity the chat started for a result and checks both the class and
        // the request code, so a picker opened for another purpose fails here.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(SelectUserOrGroupActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        SelectUserOrGroupActivity picker = Robolectric.buildActivity(SelectUserOrGroupActivity.class, started.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.select_list);
        // One-element array so the lambda can store the index it finds.
        int[] at = {-1};
        idleUntil(() -> {
            // Scans all adapter items on each poll; if several entries have the same sort source
            // the last one wins, because the loop does not stop early.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(((cc.obnovo.im.model.UIContact) list.getAdapter().getItem(i)).getSortSource())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        }, 10);
        // The item click in the picker sets its result; the row view is null because only the
        // position is used.
        list.performItemClick(null, at[0], at[0]);
        // The picker's result code and intent are passed back to the chat under the original
        // intent, as if the picker had finished.
        shadowOf(chat).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static String customText(TIMElem elem) {
        // Reads a custom element's data as UTF-8 text; any other element, or null, gives "", so
        // contains checks on it are simply false.
        return elem instanceof TIMCustomElem ? new String(((TIMCustomElem) elem).getData(), java.nio.charset.StandardCharsets.UTF_8) : "";
    }

    /** Lin sends Emma the group's card from the contact picker, then long-presses it and forwards it into the group. */
    @Test
    public void cardSentAndForwarded() {
        signInAndLeave("lin@example.com");
        // seeing the group's page stores it among Lin's groups
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupInfoActivity.class).putExtra("group_id", "1")).setup().get();
        // Waits for the group page to show the name, which means it has loaded, before the picker
        // is asked for the group.
        idleUntil(() -> "Tea & Talk".equals(((TextView) info.findViewById(R.id.group_name)).getText().toString()), 10);
        ConversationActivity chat = openChat("C2C", "2");
        chat.findViewById(R.id.choose_contact).performClick();
        // The chat's contact button starts the picker with request code 2; the card sent to user 2
        // carries the group's name in its custom data.
        pick(chat, 2, "Tea & Talk");
        idleUntil(() -> customText(lastElem(c2c("2"))).contains("Tea & Talk"), 10);

        // a long press on the card offers to forward it; Lin forwards it into the group
        touchLastMessage(chat, true);
        // The most recent dialog is the long-press menu, an AlertDialog whose first list item is
        // the forward action.
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView items = ((android.app.AlertDialog) menu).getListView();
        assertEquals(chat.getString(R.string.forward), items.getAdapter().getItem(0).toString());
        items.performItemClick(null, 0, 0);
        // Forwarding starts the picker again, this time with request code 5.
        pick(chat, 5, "Tea & Talk");
        TIMConversation group = TIMManager.getInstance().getConversation(TIMConversationType.Group, "1");
        // The card arrives as the newest custom element in group 1's conversation.
        idleUntil(() -> customText(lastElem(group)).contains("Tea & Talk"), 10);
        AccountManager.getInstance().logout();
    }

    /** A topic Emma shares with Lin shows in the chat as a topic card, which opens the topic. */
    @Test
    public void sharedTopicCardOpensTopic() {
        signInAndLeave("lin@example.com");
        TIMMessage share = new TIMMessage();
        // The first argument, 1, is the topic id that the opened topic screen is expected to
        // receive.
        share.addElement(cc.obnovo.im.model.TopicMessageElement.buildCustomElem(1, 0, "Tea and Mandarin", "", ""));
        TIMLocalService.post("2", TIMConversationType.C2C, "1", share);
        ConversationActivity chat = openChat("C2C", "2");
        View root = chat.getWindow().getDecorView();
        idleUntil(() -> findIn(root, R.id.topic_image) != null, 10);
        // The card is the parent of the topic image view and also holds the content text.
        View card = (View) findIn(root, R.id.topic_image).getParent();
        assertEquals("Tea and Mandarin", ((TextView) card.findViewById(R.id.content)).getText().toString());
        card.performClick();
        // A click on the card starts TopicInfoActivity with topic_id 1.
        assertEquals(1, next(chat, cc.obnovo.activity.TopicInfoActivity.class).getIntent().getIntExtra("topic_id", 0));
        AccountManager.getInstance().logout();
    }

    /** From the chat's menu, star the followed peer, block and unblock, report, see the orders. */
    @Test
    public void conversationSettingsStarBlockReportOrders() {
        signInAndLeave("lin@example.com");
        ConversationActivity chat = openChat("C2C", "2");
        // The chat's info menu item opens the user settings screen for the peer.
        shadowOf(chat).clickMenuItem(R.id.conversation_info);
        ConversationUserSettingActivity settings = next(chat, ConversationUserSettingActivity.class);
        View starRow = settings.findViewById(R.id.star_friend_container);
        // The star row becomes visible once the follow relation with user 2 is loaded.
        idleUntil(() -> starRow.getVisibility() == View.VISIBLE, 10);
        // The server's follow map, keyed first by 1 and then by 2, holds the live entry whose star
        // field is read below.
        Map<Integer, Map<Integer, Object>> follows = store("follows");

        CompoundButton star = (CompoundButton) settings.findViewById(R.id.friend_star_switch);
        star.setChecked(true);
        // the screen's own follow check, answered late, may show the relation from before the star for a moment
        idleUntil(() -> (int) storeField(follows.get(1).get(2), "star") == 1 && star.isChecked(), 10);
        star.setChecked(false);
        // Unchecking writes star back to 0 on the server.
        idleUntil(() -> (int) storeField(follows.get(1).get(2), "star") == 0, 10);

        CompoundButton block = (CompoundButton) settings.findViewById(R.id.blacklist_switch);
        Map<Integer, Object> accounts = store("accounts");
        // The live blacklist set of account 1 on the server; being the same object, later changes
        // show without another read.
        java.util.Set<Integer> linBlacklist = (java.util.Set<Integer>) storeField(accounts.get(1), "blacklist");
        block.setChecked(true);
        // Blocking must be seen both on the server and in ProfileManager before the IM check.
        idleUntil(() -> linBlacklist.contains(2) && ProfileManager.getInstance().containsContact("2"), 10);
        // A message from user 2 fails as soon as it is posted, without any idle.
        assertEquals(TIMMessageStatus.SendFail, emmaWrites("hello?").status());
        block.setChecked(false);
        // Unblocking has to undo both the server entry and the ProfileManager contact.
        idleUntil(() -> !linBlacklist.contains(2) && !ProfileManager.getInstance().containsContact("2"), 10);

        List<Object> reports = store("reports");
        // The report list's size is noted first, so exactly one new report can be expected and
        // read at that index.
        int before = reports.size();
        settings.findViewById(R.id.report_container).performClick();
        ListView reasons = (ListView) dialogView(settings, "ReportResonDialog").findViewById(R.id.reason);
        // The first reason in the report dialog sends the report.
        reasons.performItemClick(null, 0, 0);
        idleUntil(() -> reports.size() == before + 1, 10);
        // The report is stored as a JsonObject whose reported_user_id is the peer, "2".
        assertEquals("2", ((com.google.gson.JsonObject) reports.get(before)).get("reported_user_id").getAsString());

        settings.findViewById(R.id.go_to_orders_with_this_user).performClick();
        Intent orders = shadowOf(settings).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        // The orders screen is filtered by the peer's id through the "filter_user_id" extra.
        assertEquals("2", orders.getStringExtra("filter_user_id"));
        AccountManager.getInstance().logout();
    }

    /** Emma, a member, gets Lin's group message under the group's name on her Messages tab; she opens the group from My groups on the Me tab, chats in it, mutes it, clears its messages, quits it (Lin's next one no longer reaches her) and joins it again (the join tip shows). */
    @Test
    public void groupChatMuteQuitAndJoin() {
        signInAndLeave("emma@example.com");
        // Sent by user 1 to group 1 while user 2 is signed in, so it arrives as a group message
        // for user 2.
        writes("1", TIMConversationType.Group, "1", "Tea at five?");
        idleUntil(() -> "Tea at five?".equals(lastText(TIMManager.getInstance().getConversation(TIMConversationType.Group, "1"))), 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // her Messages tab names the group before she has opened it
        main.findViewById(R.id.main_tab_message).performClick();
        idleUntil(() -> main.findViewById(R.id.conversation_list) != null, 10);
        // The group row is found by the group's name before the chat was ever opened.
        idleUntil(() -> rowView(main.findViewById(R.id.conversation_list), "Tea & Talk", R.id.conversation_item_message) != null, 10);
        main.findViewById(R.id.main_tab_profile).performClick();
        idleUntil(() -> main.findViewById(R.id.my_groups) != null, 10);
        main.findViewById(R.id.my_groups).performClick();
        GroupActivity mine = next(main, GroupActivity.class);
        ListView groupList = mine.findViewById(R.id.group_list);
        // The My groups list must hold exactly three items before position 1 is read.
        idleUntil(() -> groupList.getAdapter().getCount() == 3, 10);
        assertEquals("Tea & Talk", ((Group) groupList.getAdapter().getItem(1)).getGroup_name());
        // A click on the group item opens its chat screen.
        groupList.performItemClick(null, 1, 0);
        ConversationActivity chat = next(mine, ConversationActivity.class);
        // Made here and used later to open group 1's page again after quitting.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("group_id", "1");
        ((EditText) chat.findViewById(R.id.message_edit_text)).setText("Hello all");
        chat.findViewById(R.id.send_voice_message_button).performClick();
        TIMConversation group = TIMManager.getInstance().getConversation(TIMConversationType.Group, "1");
        // The sent text becomes the newest text in group 1's conversation.
        idleUntil(() -> "Hello all".equals(lastText(group)), 10);

        shadowOf(chat).clickMenuItem(R.id.conversation_info);
        GroupSetActivity set = next(chat, GroupSetActivity.class);
        ((CheckBox) set.findViewById(R.id.setting_checkbox)).setChecked(true);
        TIMGroupReceiveMessageOpt[] opt = {null};
        // Each poll asks the IM for user 2's own settings in the group again; the answer is stored
        // through the array, so the check can pass on a later poll if the callback is late.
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

        // Clearing messages asks for confirmation in an AlertDialog fragment before anything is
        // removed.
        set.findViewById(R.id.clear_msg).performClick();
        dialogView(set, "AlertDialog").findViewById(R.id.text_confirm).performClick();
        // A cleared conversation has no newest element, so lastElem gives null.
        idleUntil(() -> lastElem(group) == null, 10);

        Map<Integer, Object> groups = store("groups");
        // The server's live member map of group 1, keyed by user id, so changes show without
        // another read.
        Map<Integer, String> members = (Map<Integer, String>) storeField(groups.get(1), "members");
        set.findViewById(R.id.quit_group).performClick();
        dialogView(set, "AlertDialog").findViewById(R.id.text_confirm).performClick();
        // Quitting takes user 2 out of the server's member map.
        idleUntil(() -> !members.containsKey(2), 10);
        writes("1", TIMConversationType.Group, "1", "Still there?");
        // After quitting, the message user 1 just wrote is not in the group's conversation.
        assertEquals(null, lastElem(group));

        GroupInfoActivity rejoin = Robolectric.buildActivity(GroupInfoActivity.class, open).setup().get();
        View join = rejoin.findViewById(R.id.join_group);
        // The join button shows only for a non-member, and the looper runs until it is shown.
        idleUntil(join::isShown, 10);
        join.performClick();
        idleUntil(() -> rejoin.getString(R.string.join_group_succeed).equals(ShadowToast.getTextOfLatestToast()), 10);
        // The toast follows the server change, so membership can be checked directly.
        assertTrue(members.containsKey(2));
        // the IM's join tip shows in her chat
        rejoin.findViewById(R.id.start_group_chat).performClick();
        View tips = next(rejoin, ConversationActivity.class).getWindow().getDecorView();
        // The join tip text is the two resources joined by one space.
        String joined = rejoin.getString(R.string.grouptips_self) + " " + rejoin.getString(R.string.grouptips_join_group);
        idleUntil(() -> hasText(tips, joined), 10);
        // Lin writes to the group: the member gets it
        writes("1", TIMConversationType.Group, "1", "Welcome back");
        // Back as a member, the next group message from user 1 reaches the group conversation.
        idleUntil(() -> "Welcome back".equals(lastText(TIMManager.getInstance().getConversation(TIMConversationType.Group, "1"))), 10);
        AccountManager.getInstance().logout();
    }

    /** From the group's page Lin sees all its tags and all its members, and opens a member's profile. */
    @Test
    public void groupTagsAndMembers() {
        signInAndLeave("lin@example.com");
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupInfoActivity.class).putExtra("group_id", "1")).setup().get();
        idleUntil(() -> "Tea & Talk".equals(((TextView) info.findViewById(R.id.group_name)).getText().toString()), 10);
        info.findViewById(R.id.group_tags_layout).performClick();
        android.view.ViewGroup tags = (android.view.ViewGroup) next(info, cc.obnovo.activity.AllGroupTagsActivity.class).findViewById(R.id.group_tags);
        // The tags screen lists exactly one tag, "Chinese".
        assertEquals(1, tags.getChildCount());
        assertEquals("Chinese", ((TextView) tags.getChildAt(0)).getText().toString());

        info.findViewById(R.id.show_all_group_member).performClick();
        cc.obnovo.activity.ShowAllGroupMemberActivity all = next(info, cc.obnovo.activity.ShowAllGroupMemberActivity.class);
        android.widget.GridView grid = (android.widget.GridView) all.findViewById(R.id.all_group_member);
        List<String> ids = new ArrayList<>();
        idleUntil(() -> {
            // The id list is rebuilt on each poll, so entries from an earlier poll are not counted
            // twice.
            ids.clear();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                ids.add(((cc.obnovo.datacenter.model.GroupMember) grid.getAdapter().getItem(i)).getUser_id());
            }
            return ids.contains("1") && ids.contains("2");
        }, 10);
        // Clicks the member whose id is "2", found by the position recorded in ids.
        grid.performItemClick(null, ids.indexOf("2"), 0);
        // The member's profile is opened with the id in the "userid" extra.
        assertEquals("2", shadowOf(all).getNextStartedActivity().getStringExtra("userid"));
        AccountManager.getInstance().logout();
    }

    /** Emma shares a group that takes members on approval to WeChat, its link opening the group's page; she applies and waits for the owner. */
    @Test
    public void groupSharedThenApplied() throws Exception {
        signInAndLeave("emma@example.com");
        // Group 2 takes members only on approval; the intent opens its page for user 2, who is not
        // a member.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("group_id", "2");
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, open).setup().get();
        View join = info.findViewById(R.id.join_group);
        idleUntil(join::isShown, 10);

        info.findViewById(R.id.share).performClick();
        android.widget.GridView grid = (android.widget.GridView) dialogView(info, "ShareDialog").findViewById(R.id.shareGridView);
        // The share grid's items are ShareMode constants, compared by identity to find the Wechat
        // entry.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) == cc.obnovo.common.Constants.ShareMode.Wechat) {
                grid.performItemClick(null, i, 0);
            }
        }
        idleUntil(() -> info.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()), 10);
        // The share parameters last sent to the "Wechat" platform are read back to check title and
        // link.
        cn.sharesdk.framework.Platform.ShareParams sent = cn.sharesdk.framework.Platform.lastShared("Wechat");
        assertEquals(info.getString(R.string.share_group_title, "HSK Study Circle"), sent.getTitle());
        String page = new String(new java.net.URL(sent.getUrl()).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(page.contains("HSK Study Circle") && page.contains("langland://group_info?gid=2"));

        join.performClick();
        // Joining a group that needs approval only shows the approval toast.
        idleUntil(() -> info.getString(R.string.join_group_need_approval).equals(ShadowToast.getTextOfLatestToast()), 10);
        Object group = ((Map<Integer, Object>) store("groups")).get(2);
        // User 2 is added to the group's applicants but not to its members.
        assertTrue(((java.util.Set<Integer>) storeField(group, "applicants")).contains(2));
        assertFalse(((Map<Integer, String>) storeField(group, "members")).containsKey(2));
        // The join button stays visible, since user 2 is still not a member.
        assertEquals(View.VISIBLE, join.getVisibility());
        AccountManager.getInstance().logout();
    }

    /** Emma calls Lin; the invite opens the call screen (name and timer readable); Lin refuses, then answers, mutes, turns the speaker on and hangs up. Calling with no order is refused. */
    @Test
    public void incomingCallAnsweredAndEnded() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        signInAndLeave("lin@example.com");
        // Calls can only ring once the app's call client has logged in, so the test waits for
        // VOIPStore to report it.
        idleUntil(() -> VOIPStore.getInstance().getState().loggedIn, 10);
        Context app = RuntimeEnvironment.getApplication();
        List<String> emmaHeard = new ArrayList<>();
        List<Boolean> emmaHearsLinMuted = new ArrayList<>();
        // A second call client for user 2; its media engine records whether it hears user 1 muted.
        AgoraAPI emma = AgoraAPI.getInstanceWithMedia(app, RtcEngine.create(app, "vendor", new IRtcEngineEventHandler() {
            @Override
            public void onUserMuteAudio(int uid, boolean muted) {
                emmaHearsLinMuted.add(muted);
            }
        }));
        // A dynamic proxy stands for every callback method and records its name, so the test can
        // wait on any event the client reports.
        emma.callbackSet((IAgoraAPI.ICallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IAgoraAPI.ICallBack.class}, (proxy, method, args) -> {
                    emmaHeard.add(method.getName());
                    return null;
                }));
        // Logs the second client in as account "2".
        emma.login("vendor", "2", "token", 0, "0");
        // Lin refuses the first call
        emma.channelInviteUser("1-2", "1", 0);
        // The invite reaching user 1's device starts VOIPActivity from the application, which is
        // then built from that intent.
        idleUntil(() -> emmaHeard.contains("onInviteReceivedByPeer"), 10);
        VOIPActivity refused = Robolectric.buildActivity(VOIPActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        refused.findViewById(R.id.voip_refuse).performClick();
        idleUntil(() -> emmaHeard.contains("onInviteRefusedByPeer"), 10);
        // Refusing returns the call state to 0 and finishes the call screen.
        assertEquals(0, VOIPStore.getInstance().getState().callState);
        assertTrue(refused.isFinishing());

        // The heard list is cleared so the waits below only see events of the second invite.
        emmaHeard.clear();
        emma.channelInviteUser("1-2", "1", 0);
        idleUntil(() -> emmaHeard.contains("onInviteReceivedByPeer"), 10);
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VOIPActivity.class.getName(), ring.getComponent().getClassName());
        VOIPActivity call = Robolectric.buildActivity(VOIPActivity.class, ring).setup().get();
        // While the invite is ringing the store holds call state 3; after answering it holds 4.
        assertEquals(3, VOIPStore.getInstance().getState().callState);
        // the caller's name and the timer read white on the black screen
        for (int id : new int[]{R.id.user_name, R.id.voip_time}) {
            assertEquals(android.graphics.Color.WHITE, ((TextView) call.findViewById(id)).getCurrentTextColor());
        }

        call.findViewById(R.id.voip_answer).performClick();
        idleUntil(() -> emmaHeard.contains("onInviteAcceptedByPeer"), 10);
        assertEquals(4, VOIPStore.getInstance().getState().callState);
        // in the call Lin mutes his microphone (Emma's side hears it) and turns the speaker on
        emma.channelJoin("1-2");
        call.findViewById(R.id.mute).performClick();
        idleUntil(() -> emmaHearsLinMuted.contains(true), 10);
        // The speaker check compares with the value read before the click, so it does not depend
        // on the speaker's starting setting.
        boolean speaker = VOIPStore.getInstance().getState().speakerphoneEnabled;
        call.findViewById(R.id.speaker).performClick();
        assertEquals(!speaker, VOIPStore.getInstance().getState().speakerphoneEnabled);
        call.findViewById(R.id.voip_hangup).performClick();
        idleUntil(() -> emmaHeard.contains("onInviteEndByPeer"), 10);
        // Hanging up returns the call state to 0 once user 2's client hears the end.
        assertEquals(0, VOIPStore.getInstance().getState().callState);
        // Logs the second client out so it does not stay logged in after the call part.
        emma.logout();

        // Lin has no order with Emma: the dial button only tells him when calls are allowed
        ConversationActivity chat = openChat("C2C", "2");
        // User 1 has no order with user 2 here, so dialling only shows the allow_call_tips toast.
        chat.findViewById(R.id.dial).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chat.getString(R.string.allow_call_tips), ShadowToast.getTextOfLatestToast());
        AccountManager.getInstance().logout();
    }

    private static String serverPost(String pathAndQuery) throws Exception {
        // Signs with the cache data of whoever is signed in at the time.
        return serverPost(LangLandApp.instance.getCacheData(), pathAndQuery);
    }

    /** A request of the given session's phone, signed as the app signs it. */
    private static String serverPost(cc.obnovo.datacenter.model.CacheData session, String pathAndQuery) throws Exception {
        // The access token is added after pathAndQuery with "&", so pathAndQuery must already hold
        // a "?" and at least one parameter.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + serverPort + "/"
                + pathAndQuery + "&access_token=" + session.getAccessToken()).openConnection();
        // The timestamp is in seconds, the same value that goes into the signature and the
        // timestamp header.
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The signature is MD5 over the timestamp, access token, token_sign and the sign key
        // joined in that order; a change of order gives a different digest.
        byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest((stamp + session.getAccessToken()
                + session.getToken_sign() + stubserver.StubKeys.SIGN_KEY).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        c.setRequestProperty("timestamp", stamp);
        // BigInteger(1, ...) reads the digest as a positive number and %032x pads it to 32 hex
        // digits, so a digest starting with byte 0x0a still starts "0a" instead of losing its
        // leading zero.
        c.setRequestProperty("ll-check", String.format("%032x", new java.math.BigInteger(1, md5)));
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Closing the output stream with nothing written sends the POST with an empty body.
        c.getOutputStream().close();
        // The reply body is returned as text; HttpURLConnection throws an IOException here on an
        // error status, which fails the test.
        return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    private static List<String> callClient(String account) {
        Context app = RuntimeEnvironment.getApplication();
        // Filled by the callback proxy while the client runs, so the caller sees events as they
        // arrive.
        List<String> heard = new ArrayList<>();
        AgoraAPI client = AgoraAPI.getInstanceWithMedia(app, RtcEngine.create(app, "vendor", new IRtcEngineEventHandler() {
        }));
        client.callbackSet((IAgoraAPI.ICallBack) Proxy.newProxyInstance(ChatTest.class.getClassLoader(),
                new Class<?>[]{IAgoraAPI.ICallBack.class}, (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                }));
        client.login("vendor", account, "token", 0, "0");
        // The client is kept under its account so the test can later accept, end and log out the
        // call through it.
        CLIENTS.put(account, client);
        return heard;
    }

    /**
     * Shared by every test of the class; an entry stays until a test removes it, and a new login
     * under the same account replaces the old client.
     */
    private static final Map<String, AgoraAPI> CLIENTS = new java.util.HashMap<>();

    /** With an accepted paid chat, Emma calls Lin; he answers and hangs up; the call-end tips go to the chat. */
    @Test
    public void outgoingCallWithAcceptedOrder() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Emma (the other phone's part done through the server) invites Lin to his paid chat topic; Lin accepts
        signInAndLeave("emma@example.com");
        // The order number is taken from the JSON reply by a pattern on its "order_sn" field.
        java.util.regex.Matcher sn = java.util.regex.Pattern.compile("\"order_sn\":\"([^\"]+)\"")
                .matcher(serverPost("chat/send_invitation?topic_id=1"));
        assertTrue(sn.find());
        AccountManager.getInstance().logout();
        signInAndLeave("lin@example.com");
        // User 1 handles the invitation with order_status 3; the reply's data is used below to
        // build the order.
        String accepted = serverPost("chat/handle_invitation?order_sn=" + sn.group(1) + "&order_status=3");
        AccountManager.getInstance().logout();

        // User 1's call client is set up before user 2 signs in, so it is ready to hear the
        // invite.
        List<String> linHeard = callClient("1");
        signInAndLeave("emma@example.com");
        // Lin's phone tells Emma's through the IM that he accepted
        cc.obnovo.datacenter.model.OrderChat order = cc.obnovo.utils.GsonManager.getInstance().createGson().fromJson(
                new com.google.gson.JsonParser().parse(accepted).getAsJsonObject().get("data"), cc.obnovo.datacenter.model.OrderChat.class);
        // The order operation message from user 1 is what brings the order, with status 3, into
        // user 2's OrderChatManager.
        TIMMessage acceptance = new TIMMessage();
        acceptance.addElement(cc.obnovo.im.model.OrderOperationMessageElement.buildCustomElem(order, "invite"));
        TIMLocalService.post("1", TIMConversationType.C2C, "2", acceptance);
        // User 1 is the seller of the order.
        assertEquals(1, order.getSeller_user_id());
        // Dialling depends on the order being known and at status 3, so the test waits for both.
        idleUntil(() -> cc.obnovo.utils.OrderChatManager.getInstance().findChatWithUser("1") != null
                && cc.obnovo.utils.OrderChatManager.getInstance().findChatWithUser("1").getOrder_status() == 3, 10);
        idleUntil(() -> VOIPStore.getInstance().getState().loggedIn, 10);
        ConversationActivity chat = openChat("C2C", "1");
        chat.findViewById(R.id.dial).performClick();
        // A press on dial sends an invite that user 1's client hears as onInviteReceived.
        idleUntil(() -> linHeard.contains("onInviteReceived"), 10);
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VOIPActivity.class.getName(), ring.getComponent().getClassName());
        VOIPActivity call = Robolectric.buildActivity(VOIPActivity.class, ring).setup().get();
        // While the outgoing call rings the store holds call state 2, with the hang-up button
        // shown.
        idleUntil(() -> VOIPStore.getInstance().getState().callState == 2, 10);
        assertEquals(View.VISIBLE, call.findViewById(R.id.voip_hangup).getVisibility());

        // User 1's client accepts on channel "1-2", which moves the call state to 4.
        CLIENTS.get("1").channelInviteAccept("1-2", "2", 0);
        idleUntil(() -> VOIPStore.getInstance().getState().callState == 4, 10);
        CLIENTS.get("1").channelInviteEnd("1-2", "2", 0);
        // Ending the call returns the state to 0 and adds a custom element, the call-end tip, as
        // the newest element of the conversation with user 1.
        idleUntil(() -> VOIPStore.getInstance().getState().callState == 0
                && lastElem(c2c("1")) instanceof com.tencent.TIMCustomElem, 10);
        assertTrue(call.isFinishing());
        // Removes user 1's client from CLIENTS and logs it out, so no client stays registered
        // after the test.
        CLIENTS.remove("1").logout();
        // Emma closes the order, so the money goes back to her
        serverPost("chat/handle_invitation?order_sn=" + sn.group(1) + "&order_status=6");
        AccountManager.getInstance().logout();
    }

    /** A message while the app is in the background raises a notification that opens the chat; do-not-disturb silences it. */
    @Test
    public void newMessageNotificationUnlessDoNotDisturb() {
        signInAndLeave("lin@example.com");
        // The nickname gives the notification its title.
        TIMLocalService.setNickName("2", "Emma Clark");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        emmaWrites("ping");
        // With no screen open, the message raises exactly one notification.
        idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 1, 10);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Emma Clark", shadowOf(n).getContentTitle().toString());
        assertEquals("ping", shadowOf(n).getContentText().toString());
        // The saved intent behind the notification's PendingIntent opens the chat with peer "2".
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ConversationActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("2", opens.getStringExtra("peer"));
        // Notifications are cleared so the emptiness check below starts from none.
        nm.cancelAll();

        ActivityController<NewMessageRemindActivity> remind = Robolectric.buildActivity(NewMessageRemindActivity.class).setup();
        ((CheckBox) remind.get().findViewById(R.id.new_message_notice_check)).setChecked(true);
        remind.pause().stop().destroy();
        emmaWrites("ping again");
        // Absence cannot be waited for by a condition, so the looper is run for a fixed second
        // before checking.
        shadowOf(Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // Both messages count as unread, since the chat was never opened; do-not-disturb only
        // silences the notice.
        assertEquals(2, c2c("2").getUnreadMessageNum());
        AccountManager.getInstance().logout();
    }

    /** While Lin uses the app, Emma's like of his topic raises a notification that opens the likes received, and counts and names her on the likes row. */
    @Test
    public void likeNotificationOpensLikes() throws Exception {
        signInAndLeave("emma@example.com");
        // User 2's cache data is kept before logout, so requests can later be signed as user 2
        // while user 1 is signed in.
        cc.obnovo.datacenter.model.CacheData emmasPhone = LangLandApp.instance.getCacheData();
        AccountManager.getInstance().logout();
        signInAndLeave("lin@example.com");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The like is sent to the server as user 2 while user 1 is the user signed in on the
        // device.
        serverPost(emmasPhone, "topic/like?topic_id=1");
        // The like notice raises exactly one notification that opens TopicLikeActivity.
        idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 1, 10);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.received_topic_like), shadowOf(n).getContentTitle().toString());
        assertEquals(cc.obnovo.activity.TopicLikeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // the notice is counted on the Messages tab's likes row, which opens the likes and reads them
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_message).performClick();
        idleUntil(() -> main.findViewById(R.id.conversation_list) != null, 10);
        ListView list = (ListView) main.findViewById(R.id.conversation_list);
        String likes = main.getString(R.string.received_topic_like);
        // The likes row must exist and show an unread count of "1".
        idleUntil(() -> rowView(list, likes, R.id.conversation_item_unread) != null
                && "1".equals(rowView(list, likes, R.id.conversation_item_unread).getText().toString()), 10);
        // The row's text names user 2 in exactly this form.
        idleUntil(() -> "[Emma Clark liked your topic]".equals(rowView(list, likes, R.id.conversation_item_message).getText().toString()), 10);
        // The likes row is child 0, and a click opens the likes screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        next(main, cc.obnovo.activity.TopicLikeActivity.class);
        // After the likes are opened, conversation 9998 has no unread messages.
        assertEquals(0, c2c("9998").getUnreadMessageNum());
        AccountManager.getInstance().logout();
    }

    /** A group message raises a notification that opens the group chat, beside a private message's, until the group is muted in its settings. */
    @Test
    public void groupNotificationUntilMuted() {
        signInAndLeave("lin@example.com");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                        .putExtra("conversation_type", "Group").putExtra("peer", "1")).setup();
        // The chat's info menu is used only to get the intent of the group settings screen, which
        // is kept for later use.
        shadowOf(chat.get()).clickMenuItem(R.id.conversation_info);
        Intent settings = shadowOf(chat.get()).getNextStartedActivity();
        // The chat is destroyed so that no screen is open when the group message arrives.
        chat.pause().stop().destroy();

        // User 2 writes to group 1; with no screen open this raises a notification whose intent
        // opens the group chat.
        writes("2", TIMConversationType.Group, "1", "Tea at five?");
        idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 1, 10);
        Intent opens = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("Group", opens.getStringExtra("conversation_type"));
        assertEquals("1", opens.getStringExtra("peer"));
        // a private message beside it gets a notification of its own
        emmaWrites("ping");
        // The private message adds a second notification rather than replacing the group's.
        idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 2, 10);
        nm.cancelAll();

        ActivityController<GroupSetActivity> set = Robolectric.buildActivity(GroupSetActivity.class, settings).setup();
        ((CheckBox) set.get().findViewById(R.id.setting_checkbox)).setChecked(true);
        // Checking the box mutes the group; the looper runs until PushUtil reports the group
        // blocked.
        idleUntil(() -> PushUtil.isGroupNotifyBlocked(1, null), 10); // true: the group is blocked
        // The settings screen is destroyed so that again no screen is open when the next group
        // message comes.
        set.pause().stop().destroy();
        writes("2", TIMConversationType.Group, "1", "Anyone?");
        // A fixed second is run before checking, since the absence of a notification cannot be
        // waited for.
        shadowOf(Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        AccountManager.getInstance().logout();
    }
}
