package cc.obnovo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import cc.obnovo.activity.LoginActivity;
import cc.obnovo.activity.UserInfoEditActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.User;
import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/**
 * The host's part for the app's tests: the server stand-in runs in this JVM on a free loopback port (seeded anew
 * for each test class), which the app reaches through the setting behind HttpConstants.API_BASE_URL; the user
 * grants the permissions the app asks for; the resumed activity is the task's top activity, as a device reports it.
 */
public abstract class AppTestSupport {

    protected static int serverPort;

    @BeforeClass
    public static void startServer() {
        if (serverPort == 0) {
            serverPort = StubServer.start(0);
            System.setProperty("langland.api.base_url", "http://127.0.0.1:" + serverPort + "/");
            System.setProperty("langland.qiniu.up_url", "http://127.0.0.1:" + serverPort + "/qiniu/upload");
        } else {
            // each test class starts from the server's seeded state, on the port the app already knows
            StubServer.start(serverPort);
        }
    }

    @Before
    public void setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        app.registerActivityLifecycleCallbacks(new TopActivityTracker(app));
    }

    /**
     * Signs in as a user does on the sign-in hub (email and password), and waits until the app holds the
     * session. Seeded accounts of the server stand-in: lin@example.com and emma@example.com, password stub123.
     */
    protected static User signIn(String email, String password) {
        pressSignIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), email, password);
        return LangLandApp.instance.getCurrentUser();
    }

    /** Presses sign-in on the hub with the email and password, as {@link #awaitSignIn} tells. */
    protected static void pressSignIn(LoginActivity login, String email, String password) {
        awaitSignIn(() -> {
            ((EditText) login.findViewById(R.id.login_email)).setText(email);
            ((EditText) login.findViewById(R.id.login_password)).setText(password);
            login.findViewById(R.id.login).performClick();
        });
    }

    /**
     * Runs the press that signs in, then waits until the sync that the sign-in starts has put the server's user in
     * place of the one the sign-in set (with it go the follows and open orders), so that the sync's late reply
     * undoes nothing the test does next, nor lands in the next test.
     */
    protected static void awaitSignIn(Runnable press) {
        SignedIn signedIn = new SignedIn();
        EventBus.getDefault().register(signedIn);
        try {
            press.run();
            idleUntil(() -> signedIn.user != null && LangLandApp.instance.getCurrentUser() != signedIn.user, 20);
        } finally {
            EventBus.getDefault().unregister(signedIn);
        }
    }

    /** Hears the user that the sign-in sets, as the app announces it to its profile screens. */
    public static final class SignedIn {
        volatile User user;

        public void onEvent(UserInfoEditActivity.UserInfoEditEvent event) {
            if (user == null) {
                user = event.user;
            }
        }
    }

    /** Runs the main looper, its clock going on with real time, and lets the app's background threads work until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + seconds + " s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final class TopActivityTracker implements Application.ActivityLifecycleCallbacks {
        private final Application app;

        TopActivityTracker(Application app) {
            this.app = app;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(activity, activity.getClass());
            ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(am).setTasks(Collections.singletonList(task));
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
