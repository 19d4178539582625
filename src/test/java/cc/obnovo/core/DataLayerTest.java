/*
 * Checks that the app's local cache keeps what it is given, using the real schema. Each test
 * writes through DataHelper and reads back through DataHelper's callback getters. Writes land on
 * other workers, so every check polls with until until the read shows the expected state, rather
 * than reading once. The first test covers a signed-in user's profile and follow row, a group with
 * its tags and members, and a conversation's attributes and draft. The second covers topics with
 * their author and labels, hidden topics, chat orders and pending uploads. Lin's follow row is
 * cleared before each server sync that restores it, so the wait afterwards can only pass once that
 * sync has written it again.
 */
package cc.obnovo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import cc.obnovo.AppTestSupport;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.ConversationAttrs;
import cc.obnovo.datacenter.model.FollowShip;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.GroupMember;
import cc.obnovo.datacenter.model.HideTopic;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.datacenter.model.TopicLabelMulti;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.upload.UploadModel;
import cc.obnovo.utils.GsonManager;

/** The local cache on the real schema, written and read back through DataHelper as the app does. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends AppTestSupport {

    /**
     * One DataHelper instance serves both tests, and every read reports through a DatabaseCallBack
     * rather than returning a value.
     */
    private final DataHelper db = DataHelper.getInstance();

    /** Repeats a DataHelper read (its writes are queued on other workers) until it shows the state; onError reads as null. */
    @SuppressWarnings("unchecked")
    private static <T> T until(Consumer<DatabaseCallBack<T>> read, Predicate<T> shown) {
        // The 10-second deadline covers the whole poll; each single read also gets its own
        // idleUntil wait inside the loop.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // A fresh array each round: box[0] holds the result and box[1] marks that a callback
            // arrived. A late callback from an earlier round can only fill that round's array.
            Object[] box = new Object[2];
            read.accept(new DatabaseCallBack<T>() {
                @Override public void onSuccess(T response) { box[0] = response; box[1] = true; }
                // An error sets only the flag, so box[0] stays null and the predicate sees null; a
                // "row is gone" check such as f == null also passes on a failed read.
                @Override public void onError(String error) { box[1] = true; }
            });
            // Waits for either callback before the predicate runs, so a read is never judged
            // before it has answered.
            idleUntil(() -> box[1] != null, 10);
            // The result is cast unchecked to T and handed to the predicate. It may be null, so
            // predicates that call a method on it rely on the row existing.
            if (shown.test((T) box[0])) {
                return (T) box[0];
            }
            // The deadline is checked only after the predicate fails, so a read that shows the
            // state on the last round is still returned.
            if (System.currentTimeMillis() > end) {
                // The message carries the last value read, which shows what the cache held
                // instead.
                throw new AssertionError("the database never showed it; last read: " + box[0]);
            }
        }
    }

    /**
     * Returns the first match, or null. A null list counts as empty, so find can sit inside until
     * predicates whose read returned null on error.
     */
    private static <T> T find(List<T> list, Predicate<T> match) {
        if (list != null) {
            for (T item : list) {
                if (match.test(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Removes the 1 → 2 follow row and waits until it reads as absent, so a later wait for it to
     * come back proves a fresh write.
     */
    private void clearLinsFollow() {
        db.unfollow("1", "2");
        until(cb -> db.getFollowShip("1", "2", cb), (FollowShip f) -> f == null);
    }

    @Test
    public void peopleFollowsGroupsAndConversations() {
        // the sign-in's sync, and later the follow list fetched, each put back Lin's follows from the server (on the
        // database's workers): Lin's follow row is cleared before each, and the test goes on once it is back
        clearLinsFollow();
        User signedIn = signIn("lin@example.com", "stub123");
        // The sign-in's sync restores the follow row; waiting here keeps it from landing during
        // the later checks.
        until(cb -> db.getFollowShip("1", "2", cb), (FollowShip f) -> f != null);
        // the sign-in stored the profile the server sent, its statistics included
        assertTrue(signedIn.getTopic_num() > 0);
        // Waits until user "1" carries the sign-in's topic count, then compares the other profile
        // fields against what sign-in returned.
        User me = until(cb -> db.getUser("1", cb), (User u) -> u != null && u.getTopic_num() == signedIn.getTopic_num());
        assertEquals(signedIn.getFull_name(), me.getFull_name());
        assertEquals(signedIn.getCurrency(), me.getCurrency());

        // a profile fetched, then the follow list: the followed user comes back with the followship
        NetworkManager.getInstance().getUserInfo("2").subscribe();
        until(cb -> db.getUser("2", cb), (User u) -> u != null);
        // Cleared again so the wait on the follow list can only pass after followWithGetList has
        // written the row.
        clearLinsFollow();
        NetworkManager.getInstance().followWithGetList().subscribe();
        List<User> follows = until(cb -> db.getFollowUsers("1", cb), (List<User> l) -> find(l, u -> "2".equals(u.getUser_id())) != null);
        User emma = find(follows, u -> "2".equals(u.getUser_id()));
        assertEquals("2", emma.getFollowship().getFollow_user_id());
        // The followed user joined with its followship shows the same name as the profile row
        // stored for "2".
        assertEquals(until(cb -> db.getUser("2", cb), (User u) -> u != null).getFull_name(), emma.getFull_name());
        db.updateFollowStar("1", "2", 1);
        // Waits for the star flag 1 written by updateFollowStar to be readable on the follow row.
        until(cb -> db.getFollowShip("1", "2", cb), (FollowShip f) -> f.getIs_star() == 1);
        db.unfollow("1", "2");
        // until returns null once the row is gone, so assertNull confirms unfollow deleted it.
        assertNull(until(cb -> db.getFollowShip("1", "2", cb), (FollowShip f) -> f == null));

        // a group as the server sends it, with its tags; then its members synced twice
        Gson gson = GsonManager.getInstance().createGson();
        // The group arrives nested as the server sends it, with group_type as an object and
        // group_tag as an array.
        Group group = gson.fromJson("{\"id\":1,\"group_name\":\"Tea & Talk\",\"num\":2,\"is_belong_group\":1,"
                + "\"group_tag\":[{\"id\":1,\"tag_name\":\"Chinese\"}],\"group_type\":{\"id\":1,\"type_name\":\"Language\","
                + "\"request_type\":1,\"quit_type\":1}}", Group.class);
        db.insertGroup(group, null);
        // The wait also requires one tag, so a group read back before its tags are readable is not
        // accepted.
        Group stored = until(cb -> db.getGroup("1", cb), (Group g) -> g != null && g.getGroup_tag().size() == 1);
        assertEquals("Tea & Talk", stored.getGroup_name());
        assertEquals("Language", stored.getType_name());
        assertEquals(1, stored.getGroup_tag().size());
        // After insertGroup, user "1" has exactly one joined group.
        assertEquals(1, until(cb -> db.getJoinedGroups("1", cb), (List<Group> l) -> !l.isEmpty()).size());
        GroupMember[] members = gson.fromJson("[{\"group_id\":1,\"user_id\":1,\"role_type\":\"1\",\"role_name\":\"owner\","
                + "\"profile\":{\"user_id\":\"1\",\"full_name\":\"Lin Wei\"}},{\"group_id\":1,\"user_id\":2,\"role_type\":\"3\","
                + "\"role_name\":\"member\",\"profile\":{\"user_id\":\"2\",\"full_name\":\"Emma Clark\"}}]", GroupMember[].class);
        // First sync with two members; the check below relies on the owner coming back at index 0.
        db.syncGroupMembers("1", Arrays.asList(members));
        List<GroupMember> stored2 = until(cb -> db.getGroupMembers("1", cb), (List<GroupMember> l) -> l.size() == 2);
        assertEquals("owner", stored2.get(0).getRole_name());
        // A second sync with only the owner leaves one member, so a sync replaces the stored list
        // rather than adding to it. The member's user_name comes from its profile's full_name.
        db.syncGroupMembers("1", Arrays.asList(members[0]));
        until(cb -> db.getGroupMembers("1", cb), (List<GroupMember> l) -> l.size() == 1 && "Lin Wei".equals(l.get(0).getUser_name()));

        // a conversation opened (its attributes row), a draft left, then the conversation blocked
        ConversationAttrs attrs = new ConversationAttrs();
        attrs.setConversation_type("C2C");
        attrs.setPeer("2");
        // Starts with an empty draft so saveDraft has something to replace.
        attrs.setDraft("");
        attrs.setUser_id("1");
        db.insertConversationAttrs(attrs, null);
        // hasConversationAttrs reports true once the C2C row for peer "2" exists.
        until(cb -> db.hasConversationAttrs("C2C", "2", cb), (Boolean b) -> b);
        db.saveDraft("C2C", "2", "see you at 8");
        assertEquals("see you at 8", until(cb -> db.getDraft("C2C", "2", cb), (String d) -> d != null));
        ConversationAttrs read = until(cb -> db.getConversationAttrs("C2C", "2", cb), (ConversationAttrs a) -> a != null);
        // The row is read after saveDraft, so writing it back with is_block 2 must keep the draft;
        // the wait below checks both fields.
        read.setIs_block(2);
        db.updateConversationAttrs(read);
        until(cb -> db.getConversationAttrs("C2C", "2", cb), (ConversationAttrs a) -> a.getIs_block() == 2 && "see you at 8".equals(a.getDraft()));
        db.clearDraft("C2C", "2");
        // After clearDraft the draft reads as null, not as the empty string it started with.
        assertNull(until(cb -> db.getDraft("C2C", "2", cb), (String d) -> d == null));
    }

    @Test
    public void topicsHiddenTopicsOrdersAndUploads() {
        // Emma signs in; the hidden topic and the upload below are read back under user "2".
        signIn("emma@example.com", "stub123");
        Gson gson = GsonManager.getInstance().createGson();
        Topic topic = gson.fromJson("{\"id\":9041,\"user_id\":1,\"show_type\":1,\"content\":\"Tea talk\",\"chat_time\":0.5,"
                + "\"amount\":20,\"currency\":\"CNY\",\"file_width\":640,\"topic_poly\":[{\"id\":2,\"topic_id\":9041,\"topic_poly_multi\":"
                + "{\"topic_poly_title\":\"Chinese Corner\"}}],\"profile\":{\"user_id\":\"1\",\"full_name\":\"Lin Wei\"}}", Topic.class);
        // data_type 1 is the value getTopics(cb, 1) reads by, so the topic shows in that list.
        topic.setData_type(1);
        db.insertTopics(Arrays.asList(topic));
        // The wait also requires the profile, so the author's name and the label count are checked
        // on a complete row.
        List<Topic> feed = until(cb -> db.getTopics(cb, 1), (List<Topic> l) -> !l.isEmpty() && l.get(0).getId() == 9041 && l.get(0).getProfile() != null);
        assertEquals("Tea talk", feed.get(0).getContent());
        assertEquals("Lin Wei", feed.get(0).getProfile().getFull_name());
        assertEquals(1, feed.get(0).getTopic_poly().size());
        assertEquals("CNY", feed.get(0).getCurrency());
        assertEquals(640, feed.get(0).getFile_width());
        // Reading the single topic by id gives the same width and currency as the list did.
        Topic one = until(cb -> db.getTopic(9041, cb), (Topic t) -> t != null);
        assertEquals(640, one.getFile_width());
        assertEquals("CNY", one.getCurrency());

        HideTopic hide = new HideTopic();
        hide.setBroadcast_id(9041);
        db.insertHideTopic(hide);
        // The HideTopic sets only the broadcast id, yet it is read back in user "2"'s list.
        until(cb -> db.getHideTopics("2", cb), (List<HideTopic> l) -> find(l, h -> h.getBroadcast_id() == 9041) != null);

        OrderChat order = gson.fromJson("{\"id\":7,\"order_sn\":\"SN7\",\"topic_id\":9041,\"buyer_user_id\":2,\"seller_user_id\":1,"
                + "\"chat_time\":0.5,\"currency\":\"CNY\",\"amount\":20,\"finish_status\":0,\"order_status\":1}", OrderChat.class);
        // The topic is attached to the order so the order read back carries the topic's content.
        order.setTopic(topic);
        db.insertOrderChat(order);
        // Searches the orders read with argument 0 for the one with order_sn "SN7"; find is
        // applied twice, first in the wait and then to pick that order out.
        OrderChat open = find(until(cb -> db.getOrderChats(0, cb), (List<OrderChat> l) -> find(l, o -> "SN7".equals(o.getOrder_sn())) != null),
                o -> "SN7".equals(o.getOrder_sn()));
        assertEquals(1, open.getSeller_user_id());
        assertEquals("Tea talk", open.getTopic().getContent());
        // The amount 20 from the JSON reads back as 20.0; the delta allows for floating-point
        // storage.
        assertEquals(20.0, until(cb -> db.getOrderChatBySn("SN7", cb), (OrderChat o) -> o != null).getAmount(), 0.001);

        // a topic waiting to be published: listed while failed (2), gone once uploading (3), then removed
        UploadModel upload = new UploadModel();
        upload.setKey("up-1");
        upload.setUserId("2");
        upload.setContent("My first voice topic");
        // State 2 makes the upload appear in getUploadFiles, along with its labels.
        upload.setUploadState(2);
        TopicLabel label = new TopicLabel();
        TopicLabelMulti multi = new TopicLabelMulti();
        multi.setTopic_poly_title("English Corner");
        label.setTopic_poly_multi(multi);
        upload.setTopicLabels(Arrays.asList(label));
        db.saveUploadModelAsync(upload);
        UploadModel waiting = find(until(cb -> db.getUploadFiles(cb), (ArrayList<UploadModel> l) -> find(l, m -> "up-1".equals(m.getKey())) != null),
                m -> "up-1".equals(m.getKey()));
        assertEquals("My first voice topic", waiting.getContent());
        assertEquals("English Corner", waiting.getTopicLabels().get(0).getTopic_poly_multi().getTopic_poly_title());
        db.updateUploadState("up-1", 3);
        // With state 3 the upload drops out of the listed files while its row still exists.
        until(cb -> db.getUploadFiles(cb), (ArrayList<UploadModel> l) -> find(l, m -> "up-1".equals(m.getKey())) == null);
        // Back to state 2 so the absence checked after deleteUploadFile comes from the deletion,
        // not from state 3.
        db.updateUploadState("up-1", 2);
        db.deleteUploadFile("2", "up-1");
        until(cb -> db.getUploadFiles(cb), (ArrayList<UploadModel> l) -> find(l, m -> "up-1".equals(m.getKey())) == null);
    }
}
