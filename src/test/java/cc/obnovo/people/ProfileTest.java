/*
 * Exercises another user's profile screen and the screens reached from it. It follows and
 * unfollows there and in the follow list, views evaluations, opens a profile from the fans list,
 * reports, and blocks and unblocks from settings. Profiles open by a "userid" extra, and a helper
 * waits until the name loads before returning. Another helper opens the toolbar's "more" sheet and
 * taps one of its rows. A further helper reads the IM SDK blacklist, turning its callback into a
 * blocking call by idling until a flag is set. Each change that goes through the network is
 * awaited with idleUntil before it is asserted.
 */
package cc.obnovo.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.BlackListActivity;
import cc.obnovo.activity.EvaluateActivity;
import cc.obnovo.activity.FansListActivity;
import cc.obnovo.activity.FollowActivity;
import cc.obnovo.activity.SettingActivity;
import cc.obnovo.activity.UserInfoActivity;
import cc.obnovo.component.SelectionDialog;
import cc.obnovo.feed.FeedTest;

/** Someone's profile and its evaluations, follow and unfollow there, block, unblock and report. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestSupport {

    private static UserInfoActivity open(String userid, String name) {
        signIn("emma@example.com", "stub123");
        Intent intent = new Intent().putExtra("userid", userid);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        // The profile loads asynchronously; returning only once mName shows the expected name
        // means later taps act on a loaded profile.
        idleUntil(() -> name.equals(text(info, R.id.mName)), 10);
        return info;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the profile's "more" menu and taps one row of the sheet it shows. */
    private static void moreMenu(UserInfoActivity info, int row) {
        Toolbar bar = info.findViewById(R.id.toolbar);
        // performIdentifierAction runs the menu item's action as a tap would; the sheet is a
        // dialog fragment committed on the main looper, hence the idle before the lookup.
        bar.getMenu().performIdentifierAction(R.id.userinfo_more, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("ShareDialog");
        // The row argument is a view id inside the sheet, such as the report or blacklist row.
        sheet.getView().findViewById(row).performClick();
    }

    private static List<String> imBlackList() {
        List<String> out = new ArrayList<>();
        // A one-element array lets the anonymous callback set the flag; an error also ends the
        // wait and returns an empty list.
        boolean[] done = {false};
        TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<String>>() {
            @Override public void onError(int code, String desc) { done[0] = true; }
            @Override public void onSuccess(List<String> users) { out.addAll(users); done[0] = true; }
        });
        idleUntil(() -> done[0], 5);
        return out;
    }

    @Test
    public void followFromProfileThenUnfollowFromMenu() {
        UserInfoActivity info = open("1", "Lin Wei");
        // The add-follow label marks the starting state, before any follow.
        idleUntil(() -> info.getString(R.string.user_add_follow).equals(text(info, R.id.addfriedn)), 10);
        assertEquals(View.VISIBLE, info.findViewById(R.id.dialogBtn).getVisibility());

        info.findViewById(R.id.addFriendBtn).performClick();
        // After the follow succeeds, the label changes to the mutual-follow text and a success
        // toast shows.
        idleUntil(() -> info.getString(R.string.user_mutual_follow).equals(text(info, R.id.addfriedn)), 10);
        assertEquals(info.getString(R.string.add_follow_succeeded), ShadowToast.getTextOfLatestToast());

        moreMenu(info, R.id.cancel_follow);
        idleUntil(() -> info.getString(R.string.user_add_follow).equals(text(info, R.id.addfriedn)), 10);
        assertEquals(info.getString(R.string.delete_follow_succeeded), ShadowToast.getTextOfLatestToast());

        // followed again, then dropped from the follow list
        info.findViewById(R.id.addFriendBtn).performClick();
        idleUntil(() -> info.getString(R.string.user_mutual_follow).equals(text(info, R.id.addfriedn)), 10);
        // The follow list is built without an intent and loads the signed-in user's follows from
        // the server.
        FollowActivity follows = Robolectric.buildActivity(FollowActivity.class).setup().get();
        ListView list = follows.findViewById(R.id.freind_list);
        idleUntil(() -> Rows.rowWith(list, "Lin Wei") != null, 10);
        Rows.rowWith(list, "Lin Wei").findViewById(R.id.followship_operation).performClick();
        // The selection dialog belongs to the list fragment's child fragment manager, not the
        // activity's, so it is looked up there after idling.
        Fragment fragment = follows.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment choice = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(SelectionDialog.TAG);
        ((ViewGroup) choice.getView().findViewById(R.id.selection_dialog_option_container)).getChildAt(0).performClick();
        idleUntil(() -> Rows.rowWith(list, "Lin Wei") == null, 10);
        assertEquals(follows.getString(R.string.delete_follow_succeeded), ShadowToast.getTextOfLatestToast());
    }

    /** A profile from Home: Emma taps Lin's head on his topic; his profile shows that topic and counts it. */
    @Test
    public void profileFromHomeShowsTheTopic() {
        signIn("emma@example.com", "stub123");
        cc.obnovo.activity.MainActivity main = Robolectric.buildActivity(cc.obnovo.activity.MainActivity.class).setup().get();
        ListView feed = FeedTest.hot(main).findViewById(R.id.list);
        // Waits until topic 1 is among the shown rows of the hot feed, then taps that topic's
        // author avatar.
        idleUntil(() -> FeedTest.shown(feed).contains(1), 10);
        FeedTest.inTopic(feed, 1, R.id.user_head_pic).performClick();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idleUntil(() -> text(info, R.id.info).startsWith("Tea and Mandarin"), 10);
        // Waits a fixed two seconds of wall time rather than for a condition, so the count below
        // is read after every load has answered.
        long end = System.currentTimeMillis() + 2000;
        idleUntil(() -> System.currentTimeMillis() > end, 5); // the profile's loads all answered
        // viewtopic is a format string filled with the count, here 1.
        assertEquals(String.format(info.getString(R.string.viewtopic), 1), text(info, R.id.allTopicBtn));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void evaluationsOfAProfile() throws ReflectiveOperationException {
        // a finished chat's evaluation of Lin, as the server holds it (data only)
        java.lang.reflect.Field f = Class.forName("stubserver.Store").getDeclaredField("evaluations");
        f.setAccessible(true);
        com.google.gson.JsonObject e = new com.google.gson.JsonObject();
        e.addProperty("id", 900);
        e.addProperty("order_sn", "C900");
        e.addProperty("appraiser_user_id", "2");
        e.addProperty("appraisee_user_id", "1");
        e.addProperty("language_id", "15");
        // Score 5 is checked below by the verysatisfied text shown on the row.
        e.addProperty("score", 5);
        e.add("reason", new com.google.gson.JsonArray());
        e.addProperty("comment", "A patient and clear teacher");
        e.addProperty("created_at", "2026-01-02 10:00:00");
        ((List<com.google.gson.JsonObject>) f.get(null)).add(e);

        UserInfoActivity info = open("1", "Lin Wei");
        // The evaluations button starts EvaluateActivity with an intent that is then used to build
        // it.
        info.findViewById(R.id.alleveluateBtn).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(EvaluateActivity.class.getName(), next.getComponent().getClassName());
        EvaluateActivity evaluations = Robolectric.buildActivity(EvaluateActivity.class, next).setup().get();
        View list = evaluations.findViewById(R.id.recycleView);
        idleUntil(() -> Rows.shows(list, "A patient and clear teacher"), 10);
        // The name shown on the row is the appraiser's, user "2", not the profile owner's.
        assertEquals("Emma Clark", ((TextView) list.findViewById(R.id.name)).getText().toString());
        assertTrue(Rows.shows(list, evaluations.getString(R.string.verysatisfied)));
    }

    @Test
    public void fansListOpensAFansProfile() {
        signIn("emma@example.com", "stub123");
        FansListActivity fans = Robolectric.buildActivity(FansListActivity.class).setup().get();
        ListView list = fans.findViewById(R.id.list);
        idleUntil(() -> Rows.rowWith(list, "Lin Wei") != null, 10);
        // The first data row comes after any header views, so its position equals the header
        // count.
        int pos = list.getHeaderViewsCount();
        shadowOf(list).performItemClick(pos);
        Intent next = shadowOf(fans).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("userid"));
    }

    @Test
    public void reportUserWithReason() {
        UserInfoActivity info = open("1", "Lin Wei");
        moreMenu(info, R.id.report);
        idleUntil(() -> info.getSupportFragmentManager().findFragmentByTag("ReportResonDialog") != null, 10);
        DialogFragment reasons = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("ReportResonDialog");
        ListView list = reasons.getView().findViewById(R.id.reason);
        // The reason list has four entries; index 1, the second, is picked, and the report is
        // sent.
        assertEquals(4, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        idleUntil(() -> info.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()), 10);
    }

    @Test
    public void blockFromProfileThenUnblockFromBlacklist() {
        UserInfoActivity info = open("3", "LangLand Assistant");
        moreMenu(info, R.id.addBlackList);
        idleUntil(() -> info.getString(R.string.add_blacklist_succeeded).equals(ShadowToast.getTextOfLatestToast()), 10);
        // The block reaches the IM SDK's blacklist as well as the profile screen's toast.
        assertTrue(imBlackList().contains("3"));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.blacklist).performClick();
        Intent toBlack = shadowOf(settings).getNextStartedActivity();
        assertEquals(BlackListActivity.class.getName(), toBlack.getComponent().getClassName());
        BlackListActivity black = Robolectric.buildActivity(BlackListActivity.class, toBlack).setup().get();
        ListView list = black.findViewById(R.id.list);
        idleUntil(() -> Rows.rowWith(list, "LangLand Assistant") != null, 10);
        int row = list.getHeaderViewsCount();
        // The long press is made by calling the list's listener directly with a null view,
        // position and id both set to the first data row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        // Selecting the context item with id 0 removes the block; both the IM blacklist and the
        // list are then awaited.
        black.onContextItemSelected(new RoboMenuItem(0));
        idleUntil(() -> !imBlackList().contains("3"), 10);
        idleUntil(() -> Rows.rowWith(list, "LangLand Assistant") == null, 10);
    }
}
