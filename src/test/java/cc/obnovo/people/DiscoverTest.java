/*
 * Robolectric tests drive the people screens against the stub server: the discover list, the
 * user's own profile and trades, and the collection with its cancel menu and second page. Each
 * test signs in, builds a screen, acts on its views, then polls with idleUntil because every list
 * fills from asynchronous network calls. serverFollows reads the stub server's follow table by
 * reflection, so a follow or unfollow is confirmed server-side and not only in the UI. topicIds
 * turns a list's adapter into distinct topic ids, which lets assertions compare plain id lists.
 */
package cc.obnovo.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.DiscoverFriendActivity;
import cc.obnovo.activity.MainActivity;
import cc.obnovo.activity.MyCollectActivity;
import cc.obnovo.activity.MyTopicActivity;
import cc.obnovo.activity.MyTradeActivity;
import cc.obnovo.activity.UserInfoActivity;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.http.NetworkManager;

/** Discover people, follow and unfollow from the list; my topics from my profile, my trades from the Me tab, my collection and its next page. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends AppTestSupport {

    /** The server's follow table, read only as a check. */
    private static boolean serverFollows(int from, int to) {
        // The static following(int, int) of stubserver.Store is found by name and made accessible,
        // then invoked with a null receiver. Any lookup or invocation failure becomes an
        // AssertionError, so the check fails the test instead of returning a value.
        try {
            Method m = Class.forName("stubserver.Store").getDeclaredMethod("following", int.class, int.class);
            m.setAccessible(true);
            return (Boolean) m.invoke(null, from, to);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void discoverPeopleFollowThenUnfollowFromTheList() {
        signIn("emma@example.com", "stub123");
        DiscoverFriendActivity discover = Robolectric.buildActivity(DiscoverFriendActivity.class).setup().get();
        ListView list = discover.findViewById(R.id.list);
        // The signed-in user, Emma Clark, is expected to be left out of her own discover list.
        idleUntil(() -> Rows.rowWith(list, "Lin Wei") != null, 10);
        assertTrue(Rows.rowWith(list, "Emma Clark") == null);

        Rows.rowWith(list, "Lin Wei").findViewById(R.id.layout_add_attention).performClick();
        // The same button both follows and unfollows; this waits until the server records user 2
        // following user 1, the id Lin's profile carries below.
        idleUntil(() -> serverFollows(2, 1), 10);
        // The row is looked up again instead of keeping the earlier view reference, and the button
        // must be visible before the second click.
        idleUntil(() -> Rows.rowWith(list, "Lin Wei").findViewById(R.id.layout_add_attention).getVisibility() == View.VISIBLE, 10);

        Rows.rowWith(list, "Lin Wei").findViewById(R.id.layout_add_attention).performClick();
        idleUntil(() -> !serverFollows(2, 1), 10);

        Rows.rowWith(list, "Lin Wei").findViewById(R.id.layout_head).performClick();
        // The head click starts the profile screen; the user id travels as the string extra
        // "userid".
        Intent profile = shadowOf(discover).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1", profile.getStringExtra("userid"));
    }

    @Test
    public void myTopicsFromMyProfileAndMyTrades() {
        signIn("lin@example.com", "stub123");
        UserInfoActivity me = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("userid", "1")).setup().get();
        // Opening a profile with the signed-in user's own id shows the edit button.
        assertEquals(View.VISIBLE, me.findViewById(R.id.editInfoBtn).getVisibility());
        idleUntil(() -> me.findViewById(R.id.allTopicBtn).getVisibility() == View.VISIBLE, 10);
        me.findViewById(R.id.allTopicBtn).performClick();
        Intent next = shadowOf(me).getNextStartedActivity();
        assertEquals(MyTopicActivity.class.getName(), next.getComponent().getClassName());
        MyTopicActivity topics = Robolectric.buildActivity(MyTopicActivity.class, next).setup().get();
        ListView list = topics.findViewById(R.id.list);
        // Topic 1 is Lin's and must appear, while topic 2 must not be listed among her topics.
        idleUntil(() -> topicIds(list).contains(1), 10);
        assertFalse(topicIds(list).contains(2));

        // my trades (the paid chat topic 1) from the Me tab
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_profile).performClick();
        idleUntil(() -> main.findViewById(R.id.my_trades) != null, 10);
        main.findViewById(R.id.my_trades).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyTradeActivity.class.getName(), next.getComponent().getClassName());
        ListView trades = Robolectric.buildActivity(MyTradeActivity.class, next).setup().get().findViewById(R.id.list);
        idleUntil(() -> topicIds(trades).contains(1), 10);
    }

    @Test
    public void myCollectionShowsWhatICollected() {
        signIn("lin@example.com", "stub123");
        boolean[] done = {false};
        // Success and error both set the flag, so the wait ends once the request finishes either
        // way; the list check below proves the collect took effect.
        NetworkManager.getInstance().collect(2, 1).subscribe(o -> done[0] = true, e -> done[0] = true);
        idleUntil(() -> done[0], 10);

        MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        ListView list = collect.findViewById(R.id.list);
        idleUntil(() -> topicIds(list).contains(2), 10);
        // topicIds drops duplicates, so the list must hold exactly one distinct topic, 2.
        assertEquals(java.util.Arrays.asList(2), topicIds(list));

        // cancelled again from the topic's own menu in the collection
        View more = null;
        // Row views are built from the adapter until one holding a more button is found.
        for (int i = 0; i < list.getAdapter().getCount() && more == null; i++) {
            more = list.getAdapter().getView(i, null, list).findViewById(R.id.more);
        }
        more.performClick();
        // Idling lets the dialog's fragment transaction commit, so it can be found by its empty
        // tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) collect.getSupportFragmentManager().findFragmentByTag("");
        menu.getView().findViewById(R.id.cancel_collection).performClick();
        idleUntil(() -> !topicIds(list).contains(2), 10);
    }

    @Test
    public void myCollectionLoadsTheNextPage() {
        signIn("emma@example.com", "stub123");
        // more collected topics than the server's first page holds (20), set up through the app's own calls
        int[] done = {0};
        // Twenty-one topics is one more than the server's first page of 20. Each successful
        // publish chains a collect of the new id; errors are ignored, so the counter only reaches
        // 21 if all 42 calls succeed.
        for (int n = 0; n < 21; n++) {
            cc.obnovo.upload.UploadModel topic = new cc.obnovo.upload.UploadModel();
            topic.setContent("Collected topic " + n);
            topic.setLanguage_id("22");
            topic.setTopicLabels(new java.util.ArrayList<>());
            NetworkManager.getInstance().publishTopic(topic).subscribe(t -> NetworkManager.getInstance()
                    .collect(t.getId(), 1).subscribe(o -> done[0]++, e -> { }), e -> { });
        }
        idleUntil(() -> done[0] == 21, 20);

        MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        cc.obnovo.component.MyListView list = collect.findViewById(R.id.list);
        idleUntil(() -> topicIds(list).size() == 20, 10);
        // the user scrolls to the end of the list and it settles there
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idleUntil(() -> topicIds(list).size() == 21, 10);
        // Topic 2 is not among the topics collected here.
        assertFalse(topicIds(list).contains(2));
    }

    /**
     * Ids keep the order of first appearance; items that are not a Topic, and repeated ids, are
     * skipped. For example, items [Topic 1, other, Topic 1, Topic 3] give [1, 3].
     */
    private static java.util.List<Integer> topicIds(ListView list) {
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Topic && !ids.contains(((Topic) list.getAdapter().getItem(i)).getId())) {
                ids.add(((Topic) list.getAdapter().getItem(i)).getId());
            }
        }
        return ids;
    }
}
