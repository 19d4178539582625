package cc.obnovo.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.FilterLanguageActivity;
import cc.obnovo.activity.MainActivity;
import cc.obnovo.activity.RecommendChannelActivity;
import cc.obnovo.activity.MyConcernedTopicActivity;
import cc.obnovo.activity.TopicChannelActivity;
import cc.obnovo.activity.TopicLabelListActivity;
import cc.obnovo.activity.TopicLabelOrUserSearchActivity;
import cc.obnovo.fragment.TopicLabelFragment;
import cc.obnovo.fragment.UserSearchFragment;
import cc.obnovo.activity.TopicInfoActivity;
import cc.obnovo.activity.TopicLikeActivity;
import cc.obnovo.activity.WebActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.MyTabHost;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.TopicChannel;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.upload.UploadModel;

/** The home feed, channels, topics and their labels. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppTestSupport {

    static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The ids of the topics a list shows, in order (each topic spans several rows). */
    public static Set<Integer> shown(ListView list) {
        ListAdapter a = adapter(list);
        Set<Integer> ids = new LinkedHashSet<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Topic) {
                ids.add(((Topic) a.getItem(i)).getId());
            }
        }
        return ids;
    }

    /** The view with the given id in the rows the list's adapter draws for one topic. */
    public static View inTopic(ListView list, int topicId, int viewId) {
        ListAdapter a = adapter(list);
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Topic && ((Topic) a.getItem(i)).getId() == topicId) {
                View v = a.getView(i, null, list).findViewById(viewId);
                if (v != null) {
                    return v;
                }
            }
        }
        throw new AssertionError("no view for topic " + topicId);
    }

    static <T> T dialog(FragmentActivity activity, Class<T> type) {
        idleUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance), 5);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A field of the server stand-in's state (stubserver.Store, or an object in it), read only as a check. */
    static Object server(Object owner, String name) {
        try {
            Class<?> c = owner instanceof String ? Class.forName((String) owner) : owner.getClass();
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof String ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Data setup and clean-up in the server stand-in's state: sets a field of an object in stubserver.Store. */
    static void set(Object owner, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** Clean-up after a test that added topics: the server's state and the app's database outlive one test. */
    static void dropAddedTopics() {
        ((java.util.Map<?, ?>) server("stubserver.Store", "topics")).keySet().removeIf(id -> (Integer) id > 2);
        cc.obnovo.database.DatabaseManager.getInstance().getDatabase().delete("topic", "id > ?", new String[]{"2"});
    }

    static boolean follows(int from, int to) {
        java.util.Map<?, ?> m = (java.util.Map<?, ?>) ((java.util.Map<?, ?>) server("stubserver.Store", "follows")).get(from);
        return m != null && m.containsKey(to);
    }

    static Object topic(int id) {
        return ((java.util.Map<?, ?>) server("stubserver.Store", "topics")).get(id);
    }

    static void idle(int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        idleUntil(() -> System.currentTimeMillis() > end, seconds + 5);
    }

    /** The root view of Home's first ("hot") page. */
    public static View hot(MainActivity main) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(cc.obnovo.fragment.NewHome.class.getName());
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f.getArguments() != null && "index".equals(f.getArguments().getString("type"))) {
                return f.getView();
            }
        }
        throw new AssertionError("no hot page");
    }

    MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = hot(main).findViewById(R.id.list);
        idleUntil(() -> !shown(list).isEmpty(), 10);
        return main;
    }

    /** Home shows the hot page and one tab per channel, the topics and the banner, which opens its page. */
    @Test
    public void homeFeedShowsChannelsTopicsAndBanner() {
        signIn("lin@example.com", "stub123");
        MainActivity main = home();
        ViewPager pager = main.findViewById(R.id.viewPager);
        idleUntil(() -> pager.getAdapter().getCount() == 3, 10);
        assertEquals(main.getString(R.string.hot), pager.getAdapter().getPageTitle(0).toString());
        idleUntil(() -> "[2, 1]".equals(shown(hot(main).findViewById(R.id.list)).toString()), 10);
        ViewPager banner = hot(main).findViewById(R.id.adv_auto_scroll);
        idleUntil(() -> banner.getAdapter() != null && banner.getChildCount() == 2, 10);
        banner.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/web/course/1"));
    }

    /** "+" opens the channel list; the chosen channel becomes Home's page. */
    @Test
    public void choosingAChannelTurnsHomeToIt() {
        signIn("lin@example.com", "stub123");
        MainActivity main = home();
        ViewPager pager = main.findViewById(R.id.viewPager);
        idleUntil(() -> pager.getAdapter().getCount() == 3, 10);
        main.findViewById(R.id.discover).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        RecommendChannelActivity channels = Robolectric.buildActivity(RecommendChannelActivity.class, pick).setup().get();
        ListView list = channels.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        assertTrue(channels.isFinishing());
        shadowOf(main).receiveResult(pick, 2, shadowOf(channels).getResultIntent());
        assertEquals(2, pager.getCurrentItem());
    }

    /** The language filter, opened from the main screen's menu. */
    static FilterLanguageActivity filterFromMenu(MainActivity main) {
        assertTrue(main.getToolbar().getMenu().performIdentifierAction(R.id.action_settings, 0));
        return Robolectric.buildActivity(FilterLanguageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Home's menu opens the filter; choosing English narrows the "new" tab to English topics, "other" to topics in languages it does not offer; none chosen is refused. */
    @Test
    public void languageFilterNarrowsTheNewTab() {
        signIn("lin@example.com", "stub123");
        MainActivity main = home();
        FilterLanguageActivity filter = filterFromMenu(main);
        ListView langs = filter.findViewById(R.id.list);
        idleUntil(() -> langs.getAdapter().getCount() > 2, 10);
        // "all" is chosen first; unchoosing it leaves nothing, which the screen refuses
        langs.getAdapter().getView(0, null, langs).findViewById(R.id.checkbox).performClick();
        filter.findViewById(R.id.close).performClick();
        assertFalse(filter.isFinishing());
        langs.getAdapter().getView(1, null, langs).findViewById(R.id.checkbox).performClick();
        filter.findViewById(R.id.close).performClick();
        assertTrue(filter.isFinishing());
        ListView list = hot(main).findViewById(R.id.list);
        MyTabHost tabs = hot(main).findViewById(R.id.hide_tab_host);
        tabs.getChildAt(2).performClick();
        idleUntil(() -> shown(list).size() == 1, 10);
        assertEquals("[2]", shown(list).toString());
        // "other" shows only topics in a language the filter does not offer
        UploadModel other = new UploadModel();
        other.setContent("Salut");
        other.setLanguage_id("33");
        other.setTopicLabels(new ArrayList<>());
        Topic[] published = {null};
        NetworkManager.getInstance().publishTopic(other).subscribe(t -> published[0] = t);
        try {
            idleUntil(() -> published[0] != null, 10);
            filter = filterFromMenu(main);
            ListView langs2 = filter.findViewById(R.id.list);
            langs2.getAdapter().getView(langs2.getAdapter().getCount() - 1, null, langs2).findViewById(R.id.checkbox).performClick();
            filter.findViewById(R.id.close).performClick();
            tabs.getChildAt(2).performClick();
            idleUntil(() -> ("[" + published[0].getId() + "]").equals(shown(list).toString()), 10);
        } finally {
            dropAddedTopics();
        }
    }

    /** A home banner opens one channel's page, which lists its topics. */
    @Test
    public void channelPageListsItsTopics() {
        signIn("lin@example.com", "stub123");
        MainActivity main = home();
        idleUntil(() -> LangLandApp.topicChannels.size() == 2, 10);
        TopicChannel channel = LangLandApp.topicChannels.get(0);
        ViewPager banner = hot(main).findViewById(R.id.adv_auto_scroll);
        idleUntil(() -> banner.getAdapter() != null && banner.getChildCount() == 2, 10);
        banner.getChildAt(1).performClick();
        WebActivity link = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent open = shadowOf(link).getNextStartedActivity();
        assertEquals(TopicChannelActivity.class.getName(), open.getComponent().getClassName());
        TopicChannelActivity page = Robolectric.buildActivity(TopicChannelActivity.class, open).setup().get();
        ListView list = page.findViewById(R.id.list);
        idleUntil(() -> shown(list).size() == 1, 10);
        assertEquals(channel.getTitle(), ((android.widget.TextView) ((ViewGroup) list.getParent()).getRootView().findViewById(R.id.title)).getText().toString());
    }

    /** Like and unlike, collect, report with a reason and hide a topic from the feed. */
    @Test
    public void reactingToATopic() {
        signIn("lin@example.com", "stub123");
        MainActivity main = home();
        ListView list = hot(main).findViewById(R.id.list);
        idleUntil(() -> shown(list).contains(2), 10);
        inTopic(list, 2, R.id.praise_linear).performClick();
        idleUntil(() -> ((java.util.Map<?, ?>) server(topic(2), "likes")).isEmpty(), 10);
        inTopic(list, 2, R.id.praise_linear).performClick();
        idleUntil(() -> ((java.util.Map<?, ?>) server(topic(2), "likes")).size() == 1, 10);
        assertEquals("Like", ((TextView) inTopic(list, 2, R.id.praise_label)).getText().toString());

        inTopic(list, 2, R.id.more).performClick();
        DialogFragment menu = dialog(main, cc.obnovo.component.SelectReportDialog.class);
        menu.getDialog().findViewById(R.id.collection).performClick();
        idleUntil(() -> server("stubserver.Store", "collects").toString().contains("\"object_id\":2"), 10);

        inTopic(list, 2, R.id.more).performClick();
        menu = dialog(main, cc.obnovo.component.SelectReportDialog.class);
        menu.getDialog().findViewById(R.id.report).performClick();
        DialogFragment reasons = dialog(main, cc.obnovo.component.ReportResonDialog.class);
        ListView why = reasons.getDialog().findViewById(R.id.reason);
        why.performItemClick(null, 0, 0);
        try {
            // a reported topic is hidden from the reporter's feeds, also after a reload
            idleUntil(() -> main.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()), 10);
            idleUntil(() -> "[1]".equals(shown(list).toString()), 10);
            ListView again = hot(home()).findViewById(R.id.list);
            idleUntil(() -> "[1]".equals(shown(again).toString()), 10);
        } finally {
            // the app's database outlives one test: forget the hidden topic
            cc.obnovo.database.DatabaseManager.getInstance().getDatabase().delete("hide_topic", null, null);
        }
    }

    /** Deleting: Lin deletes his own topic from the feed; the server takes it down and the feed drops it. */
    @Test
    public void deletingOwnTopic() throws Exception {
        signIn("lin@example.com", "stub123");
        MainActivity main = home();
        ListView list = hot(main).findViewById(R.id.list);
        idleUntil(() -> shown(list).contains(1), 10);
        inTopic(list, 1, R.id.more).performClick();
        dialog(main, cc.obnovo.component.SelectReportDialog.class).getDialog().findViewById(R.id.delete).performClick();
        try {
            idleUntil(() -> (Integer) server(topic(1), "status") == 0 && "[2]".equals(shown(list).toString()), 10);
        } finally {
            set(topic(1), "status", 1); // the server's state outlives one test
        }
    }

    /** Recommending: the topic menu offers "recommend" to an assistant, who recommends a topic; not to a plain user. */
    @Test
    public void assistantRecommendsATopic() throws Exception {
        signIn("lin@example.com", "stub123");
        MainActivity lin = home();
        idleUntil(() -> shown(hot(lin).findViewById(R.id.list)).contains(2), 10);
        inTopic(hot(lin).findViewById(R.id.list), 2, R.id.more).performClick();
        assertEquals(View.GONE, dialog(lin, cc.obnovo.component.SelectReportDialog.class).getDialog().findViewById(R.id.recommend).getVisibility());

        // data setup: a login for the seeded assistant (user 3)
        Object assistant = ((java.util.Map<?, ?>) server("stubserver.Store", "accounts")).get(3);
        set(assistant, "email", "help@example.com");
        set(assistant, "emailActive", true);
        set(assistant, "password", "stub123");
        try {
            signIn("help@example.com", "stub123");
            idleUntil(() -> LangLandApp.instance.isAutoLogin(), 10); // the login sync names the assistants
            MainActivity main = home();
            ListView list = hot(main).findViewById(R.id.list);
            idleUntil(() -> shown(list).contains(2), 10);
            inTopic(list, 2, R.id.more).performClick();
            dialog(main, cc.obnovo.component.SelectReportDialog.class).getDialog().findViewById(R.id.recommend).performClick();
            idleUntil(() -> ((com.google.gson.JsonObject) server(topic(2), "t")).get("is_recommend").getAsInt() == 1, 10);
        } finally {
            set(assistant, "password", null);
            ((com.google.gson.JsonObject) server(topic(2), "t")).addProperty("is_recommend", 0);
        }
    }

    /** Load more: scrolling to the end of Home's hot page appends the next page. */
    @Test
    public void scrollingHomeLoadsTheNextPage() throws Exception {
        // data setup: 25 more topics by Emma in the server stand-in, 27 in all (a page holds 20)
        java.lang.reflect.Method create = Class.forName("stubserver.Topics").getDeclaredMethod("create",
                Class.forName("stubserver.Store$Account"), com.google.gson.JsonObject.class, int.class, int.class);
        create.setAccessible(true);
        for (int i = 0; i < 25; i++) {
            Thread.sleep(2); // each a newer reset_time, the hot page's paging key
            create.invoke(null, ((java.util.Map<?, ?>) server("stubserver.Store", "accounts")).get(2),
                    new com.google.gson.JsonParser().parse(server(topic(2), "t").toString()), 0, 0);
        }
        try {
            MainActivity main = home();
            cc.obnovo.component.MyListView list = hot(main).findViewById(R.id.list);
            idleUntil(() -> shown(list).size() == 20, 10);
            list.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
            list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            idleUntil(() -> shown(list).size() == 27, 10);
        } finally {
            dropAddedTopics();
        }
    }

    /** Emma's Attention tab recommends Lin; following him brings his topic into her feed; she can unfollow from it. */
    @Test
    public void attentionFeedFollowsARecommendedFriend() {
        signIn("emma@example.com", "stub123");
        MainActivity main = home();
        main.findViewById(R.id.main_tab_attention).performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(cc.obnovo.fragment.AttentionFragment.class.getName()) != null, 5);
        View attention = main.getSupportFragmentManager().findFragmentByTag(cc.obnovo.fragment.AttentionFragment.class.getName()).getView();
        idleUntil(() -> "Lin Wei".equals(((TextView) attention.findViewById(R.id.name)).getText().toString()), 10);
        attention.findViewById(R.id.layout_add_attention).performClick();
        idleUntil(() -> follows(2, 1), 10);
        ListView feed = attention.findViewById(R.id.list);
        ((cc.obnovo.component.MyListView) feed).onLvRefresh();
        idleUntil(() -> shown(feed).contains(1), 10);
        // unfollowing from the topic asks first
        inTopic(feed, 1, R.id.add_follow).performClick();
        dialog(main, cc.obnovo.component.MessageDialog.class).getView().findViewById(R.id.text_confirm).performClick();
        idleUntil(() -> !follows(2, 1), 10);
    }

    /** A topic's page shows it to a visitor and to a signed-in reader, who sees whether they liked it. */
    @Test
    public void topicPageShowsTheTopic() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicInfoActivity.class).putExtra("topic_id", 2);
        TopicInfoActivity visitor = Robolectric.buildActivity(TopicInfoActivity.class, open).setup().get();
        android.widget.TextView info = visitor.findViewById(R.id.info);
        idleUntil(() -> info.getText().toString().startsWith("Let's practise English"), 10);
        signIn("lin@example.com", "stub123");
        TopicInfoActivity reader = Robolectric.buildActivity(TopicInfoActivity.class, open).setup().get();
        android.widget.TextView info2 = reader.findViewById(R.id.info);
        idleUntil(() -> info2.getText().toString().startsWith("Let's practise English"), 10);
        ImageView praise = reader.findViewById(R.id.praise_icon);
        idleUntil(() -> shadowOf(praise.getDrawable()).getCreatedFromResId() == R.mipmap.praise_icon1, 10);
    }

    /** Emma sees who liked her topic and when, a refresh does not repeat them, and a row opens the topic. */
    @Test
    public void whoLikedATopic() {
        signIn("emma@example.com", "stub123");
        TopicLikeActivity likes = Robolectric.buildActivity(TopicLikeActivity.class).setup().get();
        ListView list = likes.findViewById(R.id.list);
        idleUntil(() -> adapter(list).getCount() == 1, 10);
        // liked when the server started, minutes ago, shown in the device's time
        String time = ((TextView) adapter(list).getView(0, null, list).findViewById(R.id.time)).getText().toString();
        int ago = (java.time.LocalTime.now().toSecondOfDay() - java.time.LocalTime.parse(time.substring(time.length() - 5)).toSecondOfDay() + 86400) % 86400;
        assertTrue(time, ago < 3600);
        ((cc.obnovo.component.MyListView) list).onLvRefresh();
        idle(2);
        assertEquals(1, adapter(list).getCount());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent topic = shadowOf(likes).getNextStartedActivity();
        assertEquals(TopicInfoActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(2, topic.getIntExtra("topic_id", 0));
    }

    /** Sharing and relaying: sharing a topic to WeChat from its relay button reaches the platform, and the share and relay are counted. */
    @Test
    public void sharingATopicIsCounted() {
        signIn("lin@example.com", "stub123");
        MainActivity main = home();
        ListView list = hot(main).findViewById(R.id.list);
        idleUntil(() -> shown(list).contains(2), 10);
        int before = (Integer) server(topic(2), "shares");
        inTopic(list, 2, R.id.relay__linear).performClick();
        DialogFragment share = dialog(main, cc.obnovo.component.ShareDialog.class);
        android.widget.GridView grid = share.getDialog().findViewById(R.id.shareGridView);
        int wechat = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((cc.obnovo.common.Constants.ShareMode) grid.getAdapter().getItem(i)).getValue() == 1) {
                wechat = i;
            }
        }
        grid.performItemClick(null, wechat, 0);
        // any share also relays the topic
        idleUntil(() -> (Integer) server(topic(2), "shares") == before + 1 && ((Set<?>) server(topic(2), "relays")).contains(1), 10);
        assertEquals(main.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Publishes a photo topic as a user does: the photo screen, then the release form, which asks for a channel first,
     * then the share step's "publish"; with a voice note recorded on the photo screen if asked.
     */
    static void publishPhoto(String text, boolean voice) throws Exception {
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(80, 60, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        cc.obnovo.datacenter.model.TopicLabel label = new cc.obnovo.datacenter.model.TopicLabel();
        label.setId(1);
        label.setTopic_poly_multi(new cc.obnovo.datacenter.model.TopicLabelMulti());
        label.getTopic_poly_multi().setTopic_poly_title("English Corner");
        Intent fromCamera = new Intent(RuntimeEnvironment.getApplication(), cc.obnovo.activity.AddReleaseActivity.class)
                .putExtra("img_path", photo.getPath()).putExtra("topic_type", 3).putExtra("select_topic_label", label);
        cc.obnovo.activity.AddReleaseActivity photoPage = Robolectric.buildActivity(cc.obnovo.activity.AddReleaseActivity.class, fromCamera).setup().get();
        if (voice) {
            photoPage.findViewById(R.id.record).performClick();
            java.io.File[] mic = cc.obnovo.utils.FileManager.getInstance().getDirectory(4).listFiles((d, n) -> n.startsWith("record"));
            java.util.Arrays.sort(mic, java.util.Comparator.comparingLong(java.io.File::lastModified));
            java.nio.file.Files.write(mic[mic.length - 1].toPath(), "#!AMR\n<voice frames>".getBytes("UTF-8")); // the microphone's output
            idle(2);
            photoPage.findViewById(R.id.record).performClick();
        }
        photoPage.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_next));
        Intent toForm = shadowOf(photoPage).getNextStartedActivity();
        cc.obnovo.activity.ReleaseModeActivity form = Robolectric.buildActivity(cc.obnovo.activity.ReleaseModeActivity.class, toForm).setup().get();
        ((TextView) form.findViewById(R.id.et_content)).setText(text);
        form.findViewById(R.id.publish).performClick();
        dialog(form, cc.obnovo.component.MessageDialog.class); // no channel chosen yet: a tip, nothing sent
        form.findViewById(R.id.layout_select_channel).performClick();
        DialogFragment channels = dialog(form, cc.obnovo.component.SelectChannelDialog.class);
        android.widget.GridView grid = channels.getView().findViewById(R.id.GridView);
        grid.performItemClick(null, 0, 0);
        form.findViewById(R.id.publish).performClick();
        dialog(form, cc.obnovo.component.TopicShareDialog.class).getView().findViewById(R.id.publish).performClick();
    }

    /**
     * Publishing a photo topic with a voice note brings Home to the front, uploads both to Qiniu (the server
     * stand-in's upload host) and then creates one topic, which Home then shows.
     */
    @Test
    public void publishingAPhotoTopic() throws Exception {
        signIn("lin@example.com", "stub123");
        org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        publishPhoto("Photo of my tea set", true);
        Intent back = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("upload_start_action", back.getAction());
        Robolectric.buildActivity(MainActivity.class, back).setup(); // as Android restarts Home for CLEAR_TOP alone
        home.newIntent(back);
        try {
            idleUntil(() -> topic(3) != null && cc.obnovo.upload.LLUploadManager.getInstance().getUploadState() == 3, 20);
            com.google.gson.JsonObject created = (com.google.gson.JsonObject) server(topic(3), "t");
            assertEquals("Photo of my tea set", created.get("content").getAsString());
            assertTrue(created.get("voice_url").getAsString().contains("uploads/topic_voice/"));
            byte[] stored = (byte[]) ((java.util.Map<?, ?>) server("stubserver.Store", "files")).get(created.get("image_url").getAsString());
            org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(new java.io.File(
                    cc.obnovo.upload.LLUploadManager.getInstance().getCurrentModel().getImage_url()).toPath()), stored);
            idleUntil(() -> shown(hot(home.get()).findViewById(R.id.list)).contains(3), 10);
            assertEquals(null, topic(4));
        } finally {
            dropAddedTopics();
        }
    }

    /** Upload refused: a photo the upload host refuses for a token it did not issue goes up again with a new token. */
    @Test
    public void aRefusedUploadGoesUpWithANewToken() throws Exception {
        signIn("lin@example.com", "stub123");
        String policy = java.util.Base64.getUrlEncoder().encodeToString("{\"scope\":\"public\",\"deadline\":4000000000}".getBytes());
        LangLandApp.instance.setUserToken("stub-public:0:" + policy);
        publishPhoto("Second try", false);
        try {
            idleUntil(() -> topic(3) != null, 20);
            assertFalse(LangLandApp.instance.getUserToken().startsWith("stub-public:0:"));
        } finally {
            dropAddedTopics();
        }
    }

    static boolean followsLabel(int label, int user) {
        Object poly = ((java.util.Map<?, ?>) server("stubserver.Store", "polys")).get(label);
        return ((Set<?>) server(poly, "followers")).contains(user);
    }

    /** A label from Home's grid opens its page with its topics; following it lists it among mine, unfollowing undoes it. */
    @Test
    public void followingATopicLabel() {
        signIn("lin@example.com", "stub123");
        MainActivity main = home();
        android.widget.GridView grid = hot(main).findViewById(R.id.poly_topic);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 10);
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("topic_label_id", 0));
        TopicLabelListActivity page = Robolectric.buildActivity(TopicLabelListActivity.class, open).setup().get();
        ListView topics = page.findViewById(R.id.list);
        idleUntil(() -> shown(topics).contains(2), 10);
        TextView name = page.findViewById(R.id.label_name);
        idleUntil(() -> "#English Corner".equals(name.getText().toString()), 10);
        TextView follow = page.findViewById(R.id.follow_label);
        follow.performClick();
        idleUntil(() -> followsLabel(1, 1) && page.getString(R.string.followed).equals(follow.getText().toString()), 10);

        MyConcernedTopicActivity mine = Robolectric.buildActivity(MyConcernedTopicActivity.class).setup().get();
        ListView labels = mine.findViewById(R.id.list);
        idleUntil(() -> adapter(labels) != null && adapter(labels).getCount() == 1, 10);
        labels.performItemClick(null, labels.getHeaderViewsCount(), 0);
        assertEquals(1, shadowOf(mine).getNextStartedActivity().getIntExtra("topic_label_id", 0));

        follow.performClick();
        idleUntil(() -> !followsLabel(1, 1) && page.getString(R.string.add_follow).equals(follow.getText().toString()), 10);
    }

    /** Searching finds labels and, on the users tab, a person; a label opens its page, a person a chat. */
    @Test
    public void searchingLabelsAndUsers() {
        signIn("lin@example.com", "stub123");
        TopicLabelOrUserSearchActivity search = Robolectric.buildActivity(TopicLabelOrUserSearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.search_et_input)).setText("corner");
        ListView labels = search.getSupportFragmentManager().findFragmentByTag(TopicLabelFragment.class.getName())
                .getView().findViewById(R.id.list);
        idleUntil(() -> adapter(labels).getCount() == 2, 10);
        labels.performItemClick(null, labels.getHeaderViewsCount() + 1, 0);
        Intent label = shadowOf(search).getNextStartedActivity();
        assertEquals(TopicLabelListActivity.class.getName(), label.getComponent().getClassName());

        ((MyTabHost) search.findViewById(R.id.my_tab_host)).getChildAt(1).performClick();
        ((TextView) search.findViewById(R.id.search_et_input)).setText("emma");
        idleUntil(() -> search.getSupportFragmentManager().findFragmentByTag(UserSearchFragment.class.getName()) != null
                && search.getSupportFragmentManager().findFragmentByTag(UserSearchFragment.class.getName()).getView() != null, 5);
        ListView users = search.getSupportFragmentManager().findFragmentByTag(UserSearchFragment.class.getName())
                .getView().findViewById(R.id.list);
        idleUntil(() -> adapter(users) != null && adapter(users).getCount() == 1, 10);
        users.performItemClick(null, users.getHeaderViewsCount(), 0);
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(cc.obnovo.activity.ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("peer"));
    }

    /** Labels when publishing: the release form's "+" searches labels, the pick joins the form and the search history. */
    @Test
    public void pickingALabelForANewTopic() {
        signIn("lin@example.com", "stub123");
        Intent toForm = new Intent(RuntimeEnvironment.getApplication(), cc.obnovo.activity.ReleaseModeActivity.class)
                .putExtra("img_path", "photo.png").putExtra("topic_type", 3).putExtra("show_type", 1);
        cc.obnovo.activity.ReleaseModeActivity form = Robolectric.buildActivity(cc.obnovo.activity.ReleaseModeActivity.class, toForm).setup().get();
        form.findViewById(R.id.add_button).performClick();
        Intent toSearch = shadowOf(form).getNextStartedActivity();
        cc.obnovo.activity.TopicLabelSearchActivity search = Robolectric.buildActivity(cc.obnovo.activity.TopicLabelSearchActivity.class, toSearch).setup().get();
        ListView results = search.findViewById(R.id.list);
        idleUntil(() -> position(results, 1) >= 0, 10); // the labels on offer before a search
        ((TextView) search.findViewById(R.id.search_et_input)).setText("chinese");
        idleUntil(() -> position(results, 2) >= 0 && position(results, 1) < 0, 10);
        // the typed text is offered as a new label too
        assertEquals("chinese", ((cc.obnovo.datacenter.model.TopicLabel) results.getAdapter().getItem(results.getHeaderViewsCount()))
                .getTopic_poly_multi().getTopic_poly_title());
        results.performItemClick(null, position(results, 2), 0);
        assertTrue(search.isFinishing());
        shadowOf(form).receiveResult(toSearch, 1, shadowOf(search).getResultIntent());
        ViewGroup chosen = form.findViewById(R.id.topic_label_list);
        assertEquals(1, chosen.getChildCount());

        cc.obnovo.activity.TopicLabelSearchActivity again = Robolectric.buildActivity(cc.obnovo.activity.TopicLabelSearchActivity.class, toSearch).setup().get();
        ListView history = again.findViewById(R.id.list);
        idleUntil(() -> position(history, 2) >= 0, 10);
    }

    /** The list position of the label with the given id, or -1. */
    static int position(ListView list, int labelId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof cc.obnovo.datacenter.model.TopicLabel && ((cc.obnovo.datacenter.model.TopicLabel) item).getId() == labelId) {
                return i;
            }
        }
        return -1;
    }

    /** Home and Attention for a visitor: Home shows the topics; a topic or the Attention tab asks to sign in, once. */
    @Test
    public void visitorBrowsesHomeAndIsAskedToSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = hot(main).findViewById(R.id.list);
        idleUntil(() -> shown(list).contains(2), 10);
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.main_tab_attention).performClick();
        assertEquals(cc.obnovo.activity.LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals(cc.obnovo.activity.LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
