/*
 * Exercises account-security flows end to end through Robolectric-built screens and the stub
 * server: changing the login password, checking and recovering the payment password by SMS code,
 * logging out, and the data sync after a sign-in. The private helpers wrap screen sequences that
 * repeat; login also empties the started-activity queues so later started(...) checks only see
 * screens the test itself opened. Every test that changes a password sets it back before it ends,
 * so the stub accounts keep the credentials other tests sign in with. The session is checked
 * through the shared LangLandApp.instance, its current user and its cache data.
 */
package cc.obnovo.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.AccountSecurityActivity;
import cc.obnovo.activity.LoginActivity;
import cc.obnovo.activity.PasswordCheckActivity;
import cc.obnovo.activity.RetrievePasswordActivity;
import cc.obnovo.activity.SettingActivity;
import cc.obnovo.activity.SettingPassword;
import cc.obnovo.activity.UpdatePasswordActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.utils.DataCallBack;
import cn.smssdk.SMSSDK;

/** Change password, payment password, log out and the sync after login. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest extends AccountsTestBase {

    /** Signs in and forgets the screens the sign-in opened. */
    private static void login(String email) {
        signIn(email, "stub123");
        // Any activity will do here: the loop only uses its shadow to reach the queue of started
        // intents, so the screens the sign-in opened are taken off before the test looks for its
        // own.
        Activity any = Robolectric.buildActivity(Activity.class).get();
        // Each getNext call removes one entry, so the empty body is enough; both the plain and the
        // for-result queue are emptied, and the loop ends on the first pass where both return
        // null.
        while (shadowOf(any).getNextStartedActivity() != null || shadowOf(any).getNextStartedActivityForResult() != null) {
            // drained
        }
    }

    /**
     * Runs the whole change from the account-security screen: the modify button must lead to
     * UpdatePasswordActivity, the new password is typed twice, the confirmation dialog is
     * accepted, and the flow must end by starting LoginActivity, which is what shows the change
     * was taken.
     */
    private static void changePassword(String from, String to) {
        AccountSecurityActivity security = open(AccountSecurityActivity.class, null);
        click(security, R.id.modify_password);
        UpdatePasswordActivity update = open(UpdatePasswordActivity.class, started(security, UpdatePasswordActivity.class));
        type(update, R.id.old_password, from);
        type(update, R.id.password, to);
        type(update, R.id.password_rep, to);
        click(update, R.id.submit);
        confirmDialog(update);
        started(update, LoginActivity.class);
    }

    /**
     * Submits one payment password and gives back null when the check screen finishes, which is an
     * accept, or else the text of the MessageDialog it shows. The wait ends on either outcome, so
     * a wrong password does not stall until the limit.
     */
    private static String payCheck(PasswordCheckActivity check, String password) {
        type(check, R.id.password, password);
        click(check, R.id.next);
        idleUntil(() -> check.isFinishing() || check.getSupportFragmentManager().findFragmentByTag("MessageDialog") != null, 10);
        return check.isFinishing() ? null : dialogText(check);
    }

    @Test
    public void changedLoginPasswordIsTheOneThatLogsIn() {
        signIn("emma@example.com", "stub123");
        UpdatePasswordActivity update = open(UpdatePasswordActivity.class, null);
        // A wrong old password is refused before the two new entries are compared.
        type(update, R.id.old_password, "not-mine");
        type(update, R.id.password, "newpass1");
        type(update, R.id.password_rep, "newpass1");
        click(update, R.id.submit);
        assertEquals("the old password is wrong", dialogText(update));
        type(update, R.id.old_password, "stub123");
        // With the right old password but a repeat that differs from the new one, the screen
        // answers with the mismatch string instead.
        type(update, R.id.password_rep, "newpass2");
        click(update, R.id.submit);
        assertEquals(update.getString(R.string.r_password_fail), dialogText(update));

        // Only now is the change made for real; clearing the current user makes the login screen
        // start with no session, where the old password must then fail.
        changePassword("stub123", "newpass1");
        LangLandApp.instance.setCurrentUser(null);
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.login_email, "emma@example.com");
        type(login, R.id.login_password, "stub123");
        click(login, R.id.login);
        assertEquals("wrong account or password", dialogText(login));
        User user = signIn("emma@example.com", "newpass1");
        assertEquals("Emma Clark", user.getFull_name());
        // Puts the original password back so the other tests can still sign in with it.
        changePassword("newpass1", "stub123");
    }

    @Test
    public void paymentPasswordGuardsAccountSecurityAndIsRecoveredBySms() {
        login("lin@example.com");
        // Built through a controller rather than open(...) because the test must pause and resume
        // this screen to hand it the check's result.
        ActivityController<SettingActivity> settingsScreen = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = settingsScreen.get();
        click(settings, R.id.account_security);
        // Account security is not opened directly: the settings screen first starts
        // PasswordCheckActivity for a result, and the wait covers that step.
        idleUntil(() -> shadowOf(settings).peekNextStartedActivityForResult() != null, 10);
        ShadowActivity.IntentForResult toCheck = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(PasswordCheckActivity.class.getName(), toCheck.intent.getComponent().getClassName());
        PasswordCheckActivity check = open(PasswordCheckActivity.class, toCheck.intent);
        // An empty submission is answered with a toast, not a dialog.
        click(check, R.id.next);
        assertEquals(check.getString(R.string.v_password), ShadowToast.getTextOfLatestToast());
        // 000000 is refused and 123456 accepted, so 123456 is the account's payment password when
        // the test begins.
        assertEquals("wrong payment password", payCheck(check, "000000"));
        assertNull(payCheck(check, "123456"));
        // Pausing, delivering the result and resuming copies how the platform returns a result to
        // its caller; only after that does settings start AccountSecurityActivity.
        settingsScreen.pause();
        shadowOf(settings).receiveResult(toCheck.intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        settingsScreen.resume();
        started(settings, AccountSecurityActivity.class);

        // A second check screen, opened without an intent, reaches the SMS recovery flow through
        // its forgot-password link.
        PasswordCheckActivity forgot = open(PasswordCheckActivity.class, null);
        click(forgot, R.id.tv_forget_password);
        RetrievePasswordActivity retrieve = open(RetrievePasswordActivity.class, started(forgot, RetrievePasswordActivity.class));
        TextView phone = (TextView) retrieve.findViewById(R.id.phone);
        // The wait makes sure the account's phone has loaded, shown masked as 138****0001, before
        // a code is asked for.
        idleUntil(() -> "138****0001".equals(phone.getText().toString()), 10);
        click(retrieve, R.id.getCode);
        // SMSSDK.getLastCode gives the code sent to country code 86 and this number, so the test
        // types it in without receiving a message.
        type(retrieve, R.id.vCode, SMSSDK.getLastCode("86", "13800000001"));
        click(retrieve, R.id.login);
        SettingPassword set = open(SettingPassword.class, started(retrieve, SettingPassword.class));
        // A five-digit password is refused with the pswtip text; then a six-digit first entry with
        // the old confirmation gives the mismatch string; only two matching six-digit entries
        // finish the screen.
        type(set, R.id.password, "12345");
        type(set, R.id.c_password, "12345");
        click(set, R.id.next);
        assertEquals(set.getString(R.string.pswtip), dialogText(set));
        type(set, R.id.password, "654321");
        click(set, R.id.next);
        assertEquals(set.getString(R.string.r_password_fail), dialogText(set));
        type(set, R.id.c_password, "654321");
        click(set, R.id.next);
        idleUntil(set::isFinishing, 10);
        // The old payment password no longer passes and the new one does, so the reset reached the
        // server.
        assertEquals("wrong payment password", payCheck(open(PasswordCheckActivity.class, null), "123456"));
        assertNull(payCheck(open(PasswordCheckActivity.class, null), "654321"));

        // Sets the payment password back to 123456 so the earlier checks hold for the other tests.
        SettingPassword back = open(SettingPassword.class, null);
        type(back, R.id.password, "123456");
        type(back, R.id.c_password, "123456");
        click(back, R.id.next);
        idleUntil(back::isFinishing, 10);
    }

    @Test
    public void logoutClearsTheSessionAndTheMessagingLogins() {
        login("lin@example.com");
        // Both messaging logins come up in the background after sign-in; the test waits for imUser
        // to report user 1 and the client to be online, so the logout can be seen to undo them.
        idleUntil(() -> "1".equals(imUser()), 10);
        idleUntil(() -> LangLandApp.instance.getAgoraApi().isOnline() == 1, 10);
        SettingActivity settings = open(SettingActivity.class, null);
        click(settings, R.id.logout);
        confirmDialog(settings);
        started(settings, LoginActivity.class);
        // Logout clears the in-memory user, the cache data and the saved access token at once; the
        // two messaging sessions go down later, so they are waited for rather than asserted.
        assertNull(LangLandApp.instance.getCurrentUser());
        assertNull(LangLandApp.instance.getCacheData());
        assertEquals("", LangLandApp.instance.getSharedPreferences("langlandCache", Context.MODE_PRIVATE)
                .getString("access_token", ""));
        idleUntil(() -> imUser() == null, 10);
        idleUntil(() -> LangLandApp.instance.getAgoraApi().isOnline() == 0, 10);
    }

    @Test
    public void loginSyncStoresFollowsAndAssistants() {
        login("lin@example.com");
        AtomicReference<List<User>> follows = new AtomicReference<>();
        AtomicReference<Boolean> assistant = new AtomicReference<>();
        // Both queries are sent again on every poll because the post-login sync writes in the
        // background and may not have finished; advancing the main looper by 200 ms lets the
        // callbacks run before the condition is checked.
        idleUntil(() -> {
            DataHelper.getInstance().getFollowUsers("1", new DatabaseCallBack<List<User>>() {
                @Override public void onSuccess(List<User> users) { follows.set(users); }
                @Override public void onError(String error) { }
            });
            DataHelper.getInstance().hasCustomerService("3", new DataCallBack<Boolean>() {
                @Override public void onSuccess(Boolean has) { assistant.set(has); }
                @Override public void onError(String error) { }
            });
            shadowOf(android.os.Looper.getMainLooper()).idleFor(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            return follows.get() != null && !follows.get().isEmpty() && Boolean.TRUE.equals(assistant.get());
        }, 15);
        // User 2 must be the first stored follow of user 1, and user 3 must be stored as a user
        // once the customer-service flag is true.
        assertEquals("2", follows.get().get(0).getUser_id());
        assertTrue(DataHelper.getInstance().queryUser("3") != null);
    }
}
