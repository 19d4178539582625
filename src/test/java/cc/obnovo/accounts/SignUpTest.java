/*
 * Drives the sign-up and sign-in screens from the LoginActivity hub against the stub server: phone
 * registration with a country picker and SMS code, email registration held back by an activation
 * link, phone login, an empty email login, and third-party sign-in. Each flow first checks the
 * screen's refusals, such as a bad number, weak password, wrong code, taken email or wrong
 * password, and then the success path. Success is judged by LangLandApp's current user or cache
 * data, the saved preferences and the next screen started. thirdPartySignIn returns the new user
 * id so the test can compare which account each provider leads to.
 */
package cc.obnovo.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.BindingPhoneActivity;
import cc.obnovo.activity.EmailRegActivity;
import cc.obnovo.activity.EmailVerificationActivity;
import cc.obnovo.activity.LoginActivity;
import cc.obnovo.activity.MainActivity;
import cc.obnovo.activity.OtherLoginActivity;
import cc.obnovo.activity.PerfectUserInfo;
import cc.obnovo.activity.PhoneLoginActivity;
import cc.obnovo.activity.PhoneRegActivity;
import cc.obnovo.activity.SelectCountryActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.CountryPhone;
import cc.obnovo.datacenter.model.User;
import cn.smssdk.SMSSDK;
import stubserver.StubServer;

/** Register by phone (SMS code) and by email (activation), log in by phone, by email, and by WeChat or Facebook. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AccountsTestBase {

    @Test
    public void phoneRegistrationWithSmsCodeLandsOnTheProfileStep() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.phone_register);
        // A controller is kept because the country picker's result has to be delivered between a
        // pause and a resume.
        ActivityController<PhoneRegActivity> regScreen = Robolectric.buildActivity(PhoneRegActivity.class,
                started(login, PhoneRegActivity.class)).setup();
        PhoneRegActivity reg = regScreen.get();
        click(reg, R.id.telPrefix);
        ShadowActivity.IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
        SelectCountryActivity select = open(SelectCountryActivity.class, pick.intent);
        ListView list = (ListView) select.findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter() != null, 10);
        ListAdapter adapter = list.getAdapter();
        // Scans every row for the United Kingdom entry and clicks it; the picker is expected to
        // finish with that choice as its result.
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("United Kingdom".equals(((CountryPhone) adapter.getItem(i)).getName())) {
                list.performItemClick(null, i, i);
            }
        }
        assertTrue(select.isFinishing());
        regScreen.pause();
        shadowOf(reg).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        regScreen.resume();
        // The prefix label shows the chosen country's dialing code with a space after the plus
        // sign.
        assertEquals("+ 44", ((TextView) reg.findViewById(R.id.telPrefix)).getText().toString());

        // Five digits are refused as a number for this country; a dialog with any text is enough
        // here.
        type(reg, R.id.phone, "12345");
        click(reg, R.id.getCode);
        assertTrue(dialogText(reg).length() > 0); // not a UK number
        type(reg, R.id.phone, "7700900123");
        click(reg, R.id.getCode);
        // The code sent to country code 44 and this number is read back from SMSSDK instead of a
        // real message.
        String code = SMSSDK.getLastCode("44", "7700900123");
        assertNotNull(code);
        type(reg, R.id.nickname, "Olive");
        // abc12 is refused with the pswtip text even though the code typed with it is the right
        // one.
        type(reg, R.id.password, "abc12");
        type(reg, R.id.vCode, code);
        click(reg, R.id.register);
        assertEquals(reg.getString(R.string.pswtip), dialogText(reg));
        type(reg, R.id.password, "secret1");
        // Picks a code certain to differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        type(reg, R.id.vCode, "000000".equals(code) ? "111111" : "000000");
        click(reg, R.id.register);
        assertEquals("verification code is wrong", dialogText(reg));
        // No account exists after the refused attempts.
        assertNull(LangLandApp.instance.getCurrentUser());

        type(reg, R.id.vCode, code);
        click(reg, R.id.register);
        idleUntil(() -> LangLandApp.instance.getCurrentUser() != null, 15);
        assertEquals("Olive", LangLandApp.instance.getCurrentUser().getFull_name());
        started(reg, PerfectUserInfo.class);
        // The number without its prefix is what gets saved as the login name.
        assertEquals("7700900123", LangLandApp.instance.getSharedPreferences("langlandCache", Context.MODE_PRIVATE)
                .getString("login_name", ""));
    }

    @Test
    public void emailRegistrationNeedsTheActivationLinkBeforeLogin() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.email_register);
        EmailRegActivity reg = open(EmailRegActivity.class, started(login, EmailRegActivity.class));
        // A malformed address gives the error_email string; an address already on the server gives
        // the server's message; only a new one moves on to the verification screen.
        type(reg, R.id.email, "not-an-email");
        type(reg, R.id.nickname, "Paul");
        type(reg, R.id.password, "secret1");
        click(reg, R.id.next);
        assertEquals(reg.getString(R.string.error_email), dialogText(reg));
        type(reg, R.id.email, "emma@example.com");
        click(reg, R.id.next);
        assertEquals("this email is already registered", dialogText(reg));
        type(reg, R.id.email, "paul@example.com");
        click(reg, R.id.next);
        EmailVerificationActivity verify = open(EmailVerificationActivity.class, started(reg, EmailVerificationActivity.class));
        click(verify, R.id.login);
        assertTrue(dialogText(verify).contains("activation link"));

        // Reading the page at the stub server's activation link activates the account; before that
        // the login button answers with a dialog that mentions the activation link.
        try (InputStream page = new URL(StubServer.activationLink("paul@example.com")).openStream()) {
            page.readAllBytes();
        }
        click(verify, R.id.login);
        idleUntil(() -> LangLandApp.instance.getCurrentUser() != null, 15);
        assertEquals("Paul", LangLandApp.instance.getCurrentUser().getFull_name());
        started(verify, PerfectUserInfo.class);
    }

    @Test
    public void phoneLoginWithPasswordSavesTheSession() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.phone_login);
        PhoneLoginActivity phone = open(PhoneLoginActivity.class, started(login, PhoneLoginActivity.class));
        type(phone, R.id.phone, "13800000001");
        type(phone, R.id.login_pws, "wrong-password");
        click(phone, R.id.next);
        assertEquals("wrong account or password", dialogText(phone));
        // An empty password gives the v_password prompt as a dialog on this screen.
        type(phone, R.id.login_pws, "");
        click(phone, R.id.next);
        assertEquals(phone.getString(R.string.v_password), dialogText(phone));

        type(phone, R.id.login_pws, "stub123");
        click(phone, R.id.next);
        idleUntil(() -> LangLandApp.instance.getCurrentUser() != null, 15);
        User user = LangLandApp.instance.getCurrentUser();
        assertEquals("Lin Wei", user.getFull_name());
        started(phone, MainActivity.class);
        assertEquals("13800000001", LangLandApp.instance.getSharedPreferences("langlandCache", Context.MODE_PRIVATE)
                .getString("login_name", ""));
        // The session also brings up both messaging logins for user 1.
        idleUntil(() -> "1".equals(imUser()) && LangLandApp.instance.getAgoraApi().isOnline() == 1, 10);
    }

    @Test
    public void emailLoginWithAnEmptyAccountAsksForIt() {
        LoginActivity login = open(LoginActivity.class, null);
        // With both fields left empty, the first complaint is about the account.
        click(login, R.id.login);
        assertEquals(login.getString(R.string.account_fail), dialogText(login));
    }

    @Test
    public void weChatAndFacebookSignInMakeAnAccountThatMustBindAPhone() {
        // Passing 0 as before accepts any signed-in user; login_type "3" is saved, the other
        // provider then yields a different user, and the first provider again gives back the first
        // user, so each provider keeps its own account.
        int wechatUser = thirdPartySignIn(R.id.wechat, 0);
        assertEquals("3", LangLandApp.instance.getSharedPreferences("langlandCache", Context.MODE_PRIVATE)
                .getString("login_type", ""));
        int facebookUser = thirdPartySignIn(R.id.facebook, wechatUser);
        assertTrue(facebookUser != wechatUser);
        assertEquals(wechatUser, thirdPartySignIn(R.id.wechat, facebookUser));
    }

    /** Signs in from the hub's WeChat or Facebook button; returns the user id, once it is not the one before. */
    private static int thirdPartySignIn(int button, int before) {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, button);
        OtherLoginActivity other = open(OtherLoginActivity.class, started(login, OtherLoginActivity.class));
        click(other, R.id.submit);
        // Waits until cache data exists and names a user other than before, so the session left by
        // the previous sign-in is not mistaken for the new one; the flow must then ask to bind a
        // phone.
        idleUntil(() -> LangLandApp.instance.getCacheData() != null && LangLandApp.instance.getCacheData().getUserId() != before, 15);
        started(other, BindingPhoneActivity.class);
        return LangLandApp.instance.getCacheData().getUserId();
    }
}
