/*
 * Exercises password recovery and the account-security screen against StubServer's seeded users
 * and two WeChat-only users. The server is reseeded only when a test class starts, so tests in
 * this class share its state; each test that changes a seeded user's password, phone or email sets
 * it back at its end. Screens are chained by handing the intent one screen started to open() for
 * the next.
 */
package cc.obnovo.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.AccountSecurityActivity;
import cc.obnovo.activity.BindingEmailActivity;
import cc.obnovo.activity.PasswordCheckActivity;
import cc.obnovo.activity.ForgetEmailActivity;
import cc.obnovo.activity.ForgetPasswordActivity;
import cc.obnovo.activity.ForgetPhoneActivity;
import cc.obnovo.activity.LoginActivity;
import cc.obnovo.activity.SettingPassword;
import cc.obnovo.activity.PhoneLoginActivity;
import cc.obnovo.activity.ResetPasswordActivity;
import cc.obnovo.app.LangLandApp;
import cn.smssdk.SMSSDK;
import stubserver.StubServer;

/** Forgotten password by phone and by email, and account bindings. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest extends AccountsTestBase {

    /** Resets the password from the sign-in hub by phone; returns the phone screen. */
    private static ForgetPhoneActivity resetByPhone(String phone, String code, String password) {
        // Every call starts from a fresh hub, so the same helper serves each attempt in a test.
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.forget_password);
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, started(login, ForgetPasswordActivity.class));
        click(forget, R.id.forget_phone);
        ForgetPhoneActivity byPhone = open(ForgetPhoneActivity.class, started(forget, ForgetPhoneActivity.class));
        type(byPhone, R.id.phone, phone);
        click(byPhone, R.id.getCode);
        // A null code means the real one: after getCode it is read back from SMSSDK for country 86
        // and this phone.
        type(byPhone, R.id.vCode, code != null ? code : SMSSDK.getLastCode("86", phone));
        type(byPhone, R.id.login_pws, password);
        click(byPhone, R.id.next);
        return byPhone;
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        // "000001" is not the sent code, so the server's own message is what the dialog shows.
        ForgetPhoneActivity wrong = resetByPhone("13800000001", "000001", "fresh123");
        assertEquals("verification code is wrong", dialogText(wrong));
        // With the right code, a three-letter password is still refused on the phone screen with
        // pswtip.
        ForgetPhoneActivity shortOne = resetByPhone("13800000001", null, "abc");
        assertEquals(shortOne.getString(R.string.pswtip), dialogText(shortOne));

        ForgetPhoneActivity done = resetByPhone("13800000001", null, "fresh123");
        // A successful reset shows a dialog whose confirm leads back to the hub.
        confirmDialog(done);
        started(done, LoginActivity.class);
        // Signing in with the new password shows the reset reached the server.
        assertEquals("Lin Wei", signIn("lin@example.com", "fresh123").getFull_name());
        // Setting the password back to stub123 lets later tests in this class sign in with the
        // seeded password.
        confirmDialog(resetByPhone("13800000001", null, "stub123"));
    }

    @Test
    public void forgottenPasswordByEmailSendsAResetLink() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.forget_password);
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, started(login, ForgetPasswordActivity.class));
        click(forget, R.id.forget_email);
        ForgetEmailActivity byEmail = open(ForgetEmailActivity.class, started(forget, ForgetEmailActivity.class));
        type(byEmail, R.id.email, "nobody@example.com");
        click(byEmail, R.id.submit);
        // The server's message for an unknown address is shown as it comes.
        assertEquals("this email is not registered", dialogText(byEmail));
        type(byEmail, R.id.email, "emma@example.com");
        click(byEmail, R.id.submit);
        ResetPasswordActivity sent = open(ResetPasswordActivity.class, started(byEmail, ResetPasswordActivity.class));
        assertTrue(((TextView) sent.findViewById(R.id.reset_email_tips)).getText().toString().contains("emma@example.com"));
        // StubServer records a link for the address, which shows a reset mail was asked for.
        assertTrue(StubServer.activationLink("emma@example.com") != null);
    }

    @Test
    public void weChatAndFacebookAreBoundAndUnboundFromAccountSecurity() {
        signIn("emma@example.com", "stub123");
        AccountSecurityActivity security = open(AccountSecurityActivity.class, null);
        TextView wechat = (TextView) security.findViewById(R.id.wechat_status);
        TextView facebook = (TextView) security.findViewById(R.id.facebook_status);
        String bound = security.getString(R.string.bound);
        String notBound = security.getString(R.string.not_bound);
        // Row statuses arrive after the screen opens, so the test waits for not_bound on WeChat
        // before relying on them; the phone row already reads bound.
        idleUntil(() -> notBound.equals(wechat.getText().toString()), 10);
        assertEquals(bound, ((TextView) security.findViewById(R.id.phone_status)).getText().toString());

        // A click on an unbound row binds it with no dialog; a click on a bound row asks for
        // confirmation through the message dialog before unbinding.
        click(security, R.id.wechat_layout);
        idleUntil(() -> bound.equals(wechat.getText().toString()), 10);
        click(security, R.id.facebook_layout);
        idleUntil(() -> bound.equals(facebook.getText().toString()), 10);
        click(security, R.id.wechat_layout);
        confirmDialog(security);
        idleUntil(() -> notBound.equals(wechat.getText().toString()), 10);
        click(security, R.id.facebook_layout);
        confirmDialog(security);
        idleUntil(() -> notBound.equals(facebook.getText().toString()), 10);
        // Binding and unbinding leave the signed-in user's name as it was.
        assertEquals("Emma Clark", LangLandApp.instance.getCurrentUser().getFull_name());
    }

    /** Changes the signed-in user's phone from account security (the bound phone's row). */
    private static void changePhone(String phone) {
        // The bound phone's row opens ForgetPhoneActivity, reused here to change the number; the
        // password typed is stub123, so this fits only users still on the seeded password. It
        // returns once the screen has started AccountSecurityActivity again.
        AccountSecurityActivity security = open(AccountSecurityActivity.class, null);
        idleUntil(() -> security.getString(R.string.bound).equals(
                ((TextView) security.findViewById(R.id.phone_status)).getText().toString()), 10);
        click(security, R.id.phone_layout);
        ForgetPhoneActivity modify = open(ForgetPhoneActivity.class, started(security, ForgetPhoneActivity.class));
        type(modify, R.id.phone, phone);
        click(modify, R.id.getCode);
        type(modify, R.id.vCode, SMSSDK.getLastCode("86", phone));
        type(modify, R.id.login_pws, "stub123");
        click(modify, R.id.next);
        started(modify, AccountSecurityActivity.class);
    }

    @Test
    public void boundPhoneIsChangedWithAnSmsCode() {
        signIn("lin@example.com", "stub123");
        AccountSecurityActivity security = open(AccountSecurityActivity.class, null);
        idleUntil(() -> security.getString(R.string.bound).equals(
                ((TextView) security.findViewById(R.id.phone_status)).getText().toString()), 10);
        click(security, R.id.phone_layout);
        ForgetPhoneActivity modify = open(ForgetPhoneActivity.class, started(security, ForgetPhoneActivity.class));
        type(modify, R.id.phone, "13800000002");
        // A code typed without pressing getCode is refused with the server's message.
        type(modify, R.id.vCode, "000001");
        type(modify, R.id.login_pws, "stub123");
        click(modify, R.id.next);
        assertEquals("verification code is wrong", dialogText(modify));

        // After the change the hub's phone login must work with the new number; login_name in
        // langlandCache turning to it shows the sign-in went through.
        changePhone("13900000077");
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.phone_login);
        PhoneLoginActivity byPhone = open(PhoneLoginActivity.class, started(login, PhoneLoginActivity.class));
        type(byPhone, R.id.phone, "13900000077");
        type(byPhone, R.id.login_pws, "stub123");
        click(byPhone, R.id.next);
        idleUntil(() -> "13900000077".equals(LangLandApp.instance.getSharedPreferences("langlandCache", 0)
                .getString("login_name", "")), 15);
        // The phone sign-in left the same user signed in, so the number can be set back to the
        // seeded one that resetByPhone uses.
        changePhone("13800000001");
    }

    /** Changes the signed-in user's email from account security, after the payment password; opens the activation link. */
    private static void changeEmail(String email, boolean withMistake) throws Exception {
        // Waits for the email row to read bound before clicking; the row asks for the payment
        // password 123456 first. After the change the status reads to_be_verified until the link
        // is opened; reading its page over HTTP is the step that lets the new address be used to
        // sign in.
        AccountSecurityActivity security = open(AccountSecurityActivity.class, null);
        TextView status = (TextView) security.findViewById(R.id.email_status);
        idleUntil(() -> security.getString(R.string.bound).equals(status.getText().toString()), 10);
        click(security, R.id.email_layout);
        PasswordCheckActivity check = open(PasswordCheckActivity.class, started(security, PasswordCheckActivity.class));
        type(check, R.id.password, "123456");
        click(check, R.id.next);
        BindingEmailActivity edit = open(BindingEmailActivity.class, started(check, BindingEmailActivity.class));
        // The malformed address checks that the screen refuses it with error_email and stays open
        // for a second try.
        if (withMistake) {
            type(edit, R.id.email, "not-an-email");
            click(edit, R.id.next);
            assertEquals(edit.getString(R.string.error_email), dialogText(edit));
        }
        type(edit, R.id.email, email);
        click(edit, R.id.next);
        AccountSecurityActivity after = open(AccountSecurityActivity.class, started(edit, AccountSecurityActivity.class));
        TextView next = (TextView) after.findViewById(R.id.email_status);
        idleUntil(() -> after.getString(R.string.to_be_verified).equals(next.getText().toString()), 10);
        try (java.io.InputStream page = new java.net.URL(StubServer.activationLink(email)).openStream()) {
            page.readAllBytes();
        }
    }

    @Test
    public void boundEmailIsChangedAndConfirmedByItsLink() throws Exception {
        signIn("emma@example.com", "stub123");
        changeEmail("emma.clark@example.com", true);
        // Signing in with the new address shows the link confirmed it; the email is then changed
        // back, without the mistake, to the seeded one.
        assertEquals("Emma Clark", signIn("emma.clark@example.com", "stub123").getFull_name());
        changeEmail("emma@example.com", false);
    }

    @Test
    public void weChatOnlyUserSetsAPasswordThenBindsAPhone() {
        // A new union id makes a fresh account whose only way in is WeChat.
        System.setProperty("sharesdk.Wechat.unionid", "security-union");
        try {
            weChatSignIn();
        } finally {
            System.clearProperty("sharesdk.Wechat.unionid");
        }
        AccountSecurityActivity security = open(AccountSecurityActivity.class, null);
        idleUntil(() -> security.getString(R.string.bound).equals(
                ((TextView) security.findViewById(R.id.wechat_status)).getText().toString()), 10);
        click(security, R.id.wechat_layout);
        // Unbinding WeChat on this account is refused with unbundling_fail.
        assertEquals(security.getString(R.string.unbundling_fail), dialogText(security));
        // With no password set yet, the phone row first opens SettingPassword; the password chosen
        // there is the one typed on the binding screen.
        click(security, R.id.phone_layout);
        SettingPassword set = open(SettingPassword.class, started(security, SettingPassword.class));
        type(set, R.id.password, "112233");
        type(set, R.id.c_password, "112233");
        click(set, R.id.next);
        ForgetPhoneActivity bind = open(ForgetPhoneActivity.class, started(set, ForgetPhoneActivity.class));
        type(bind, R.id.phone, "13900000055");
        click(bind, R.id.getCode);
        type(bind, R.id.vCode, SMSSDK.getLastCode("86", "13900000055"));
        type(bind, R.id.login_pws, "112233");
        click(bind, R.id.next);
        AccountSecurityActivity after = open(AccountSecurityActivity.class, started(bind, AccountSecurityActivity.class));
        idleUntil(() -> after.getString(R.string.bound).equals(
                ((TextView) after.findViewById(R.id.phone_status)).getText().toString()), 10);

        int wechatUser = LangLandApp.instance.getCacheData().getUserId();
        // Clearing the cache lets the wait below end only once the phone sign-in has stored fresh
        // cache data.
        LangLandApp.instance.setCacheData(null);
        PhoneLoginActivity byPhone = open(PhoneLoginActivity.class, null);
        type(byPhone, R.id.phone, "13900000055");
        type(byPhone, R.id.login_pws, "112233");
        click(byPhone, R.id.next);
        idleUntil(() -> LangLandApp.instance.getCacheData() != null, 15);
        // The same user id shows that the phone and WeChat now lead into one account.
        assertEquals(wechatUser, LangLandApp.instance.getCacheData().getUserId());
    }
}
