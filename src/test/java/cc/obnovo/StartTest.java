/*
 * Walks the launch path: InitActivity starts StartActivity, which, with nothing signed in, starts
 * the sign-in hub; a second test signs in with a seeded account and reads back the restored name.
 */
package cc.obnovo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.obnovo.activity.InitActivity;
import cc.obnovo.activity.LoginActivity;
import cc.obnovo.activity.StartActivity;
import cc.obnovo.datacenter.model.User;

/** The launcher goes through StartActivity to the sign-in hub when no session is saved. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void freshStartLandsOnLogin() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // getNextStartedActivity takes the intent off the queue, so it is read once and then
        // handed to the next screen's controller.
        Intent toStart = shadowOf(init).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), toStart.getComponent().getClassName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, toStart).setup().get();
        // StartActivity's own start comes later, so the test idles up to 10 s, peeking so that the
        // intent stays queued for the next line.
        idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null, 10);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Building the hub from that intent checks that it sets up without throwing.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
    }

    @Test
    public void signInFromTheHubRestoresTheUser() {
        User user = signIn("lin@example.com", "stub123");
        assertEquals("Lin Wei", user.getFull_name());
    }
}
