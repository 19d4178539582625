package cc.obnovo.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.obnovo.AppTestSupport;
import cc.obnovo.activity.GroupInfoActivity;
import cc.obnovo.activity.LoginActivity;
import cc.obnovo.activity.MainActivity;
import cc.obnovo.activity.StartActivity;
import cc.obnovo.activity.TopicLabelListActivity;
import cc.obnovo.activity.UserInfoActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.database.DataHelper;

/** A start with a saved session, deep links, and an expired token refreshed once. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AccountsTestBase {

    /** Signs in, then forgets the in-memory session as a new process would, keeping preferences and database. */
    private static void savedSession() {
        signIn("lin@example.com", "stub123");
        // The wait matters: clearing the session before the user row is written would leave
        // nothing to restore.
        idleUntil(() -> DataHelper.getInstance().queryUser("1") != null, 10);
        drain();
        LangLandApp.instance.setCurrentUser(null);
        LangLandApp.instance.setCacheData(null);
    }

    private static void drain() {
        Activity any = Robolectric.buildActivity(Activity.class).get();
        // Each call removes one started intent, so the loop stops at the first null with the queue
        // empty.
        while (shadowOf(any).getNextStartedActivity() != null) {
            // started screens of the sign-in are not this test's concern
        }
    }

    private static Intent startWith(Uri data) {
        Intent launch = new Intent(LangLandApp.instance, StartActivity.class).setData(data);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // StartActivity finishes itself once it has chosen where to go; the intent it started is
        // read first, then the queue is drained so the next startWith sees only its own.
        idleUntil(() -> start.isFinishing(), 10);
        Intent next = shadowOf(start).getNextStartedActivity();
        drain();
        return next;
    }

    private static SharedPreferences cache() {
        return LangLandApp.instance.getSharedPreferences("langlandCache", Context.MODE_PRIVATE);
    }

    @Test
    public void startWithSavedSessionRestoresUserOnMain() {
        savedSession();
        Intent next = startWith(null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Lin Wei", LangLandApp.instance.getCurrentUser().getFull_name());
        assertEquals(1, LangLandApp.instance.getCacheData().getUserId());
    }

    @Test
    public void deepLinksOpenTheirScreensOnlyWithASession() {
        // With no session the link is not followed and the user is sent to LoginActivity.
        Intent loggedOut = startWith(Uri.parse("langland://profile?uid=2"));
        assertEquals(LoginActivity.class.getName(), loggedOut.getComponent().getClassName());

        savedSession();
        Intent profile = startWith(Uri.parse("langland://profile?uid=2"));
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // Each link's query value is passed on as an extra: uid=2 becomes the string userid "2",
        // gid=1 the string group_id "1", and id=3 the int topic_label_id 3, read with default 0 so
        // a missing extra would fail.
        assertEquals("2", profile.getStringExtra("userid"));
        Intent group = startWith(Uri.parse("langland://group_info?gid=1"));
        assertEquals(GroupInfoActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("1", group.getStringExtra("group_id"));
        Intent poly = startWith(Uri.parse("langland://topic_poly?id=3"));
        assertEquals(TopicLabelListActivity.class.getName(), poly.getComponent().getClassName());
        assertEquals(3, poly.getIntExtra("topic_label_id", 0));
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndTheRequestRetried() {
        signIn("lin@example.com", "stub123");
        String old = cache().getString("access_token", "");
        // Expiring sessions on the stub server makes the presenter's next request fail on its
        // token; it must refresh, retry, and leave the new token in both the cache data and the
        // preferences with the user still signed in.
        stubserver.StubServer.expireSessions(1);
        new cc.obnovo.presenter.BackstagePresenter().start();
        idleUntil(() -> !old.equals(LangLandApp.instance.getCacheData().getAccessToken()), 15);
        assertEquals(LangLandApp.instance.getCacheData().getAccessToken(), cache().getString("access_token", ""));
        assertEquals(cache().getString("token_sign", ""), LangLandApp.instance.getCacheData().getToken_sign());
        assertEquals("Lin Wei", LangLandApp.instance.getCurrentUser().getFull_name());
    }

    @Test
    public void failedRefreshLogsOut() {
        signIn("lin@example.com", "stub123");
        // Tokens the server never issued make both the request and the refresh fail, which must
        // end in a logout: user, cache data and saved token all cleared.
        LangLandApp.instance.getCacheData().setAccessToken("no-such-token");
        LangLandApp.instance.getCacheData().setRefreshToken("no-such-refresh");
        new cc.obnovo.presenter.BackstagePresenter().start();
        idleUntil(() -> LangLandApp.instance.getCurrentUser() == null, 15);
        assertNull(LangLandApp.instance.getCacheData());
        assertEquals("", cache().getString("access_token", ""));
    }
}
