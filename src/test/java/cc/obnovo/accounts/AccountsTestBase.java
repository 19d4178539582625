package cc.obnovo.accounts;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.LoginActivity;
import cc.obnovo.activity.OtherLoginActivity;
import cc.obnovo.app.LangLandApp;

/** The screens' helpers shared by the account tests. */
abstract class AccountsTestBase extends AppTestSupport {

    /** Lets the previous test's background work (sync, IM, token checks) end before this test's app starts working. */
    @Before
    public void settle() {
        long until = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > until, 5);
        LangLandApp.instance.setCurrentUser(null);
        LangLandApp.instance.setCacheData(null);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen of the given class the app started (waits for it; starts of other screens meanwhile are dropped). */
    static Intent started(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (found[0] == null && screen.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, 15);
        return found[0];
    }

    /** The text of the message dialog the screen shows now; the dialog is closed. */
    static String dialogText(FragmentActivity screen) {
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("MessageDialog") != null
                && screen.getSupportFragmentManager().findFragmentByTag("MessageDialog").getView() != null, 15);
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag("MessageDialog");
        String text = ((TextView) dialog.getView().findViewById(R.id.text_content)).getText().toString();
        screen.getSupportFragmentManager().beginTransaction().remove(dialog).commitNow();
        return text;
    }

    /** Who is logged in to the IM service (the stand-in keeps no public getter). */
    static String imUser() {
        try {
            java.lang.reflect.Field user = com.tencent.TIMManager.class.getDeclaredField("user");
            user.setAccessible(true);
            return (String) user.get(com.tencent.TIMManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Signs in from the hub's WeChat button (the stand-in's account is set by system properties), as {@link #awaitSignIn} tells. */
    static void weChatSignIn() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.wechat);
        awaitSignIn(() -> click(open(OtherLoginActivity.class, started(login, OtherLoginActivity.class)), R.id.submit));
    }

    /** Confirms the message dialog the screen shows now. */
    static void confirmDialog(Activity screen) {
        FragmentActivity fa = (FragmentActivity) screen;
        idleUntil(() -> fa.getSupportFragmentManager().findFragmentByTag("MessageDialog") != null
                && fa.getSupportFragmentManager().findFragmentByTag("MessageDialog").getView() != null, 10);
        Fragment dialog = fa.getSupportFragmentManager().findFragmentByTag("MessageDialog");
        dialog.getView().findViewById(R.id.text_confirm).performClick();
    }

}
