/*
 * Drives one new account through its first screens: a WeChat sign-in with an unknown union id
 * leads to phone binding, then the profile, then the currency, then the recommended-follows list
 * and the main screen. Each screen is built from the intent the previous one started, and every
 * wait polls the looper through idleUntil.
 */
package cc.obnovo.accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.BindingPhoneActivity;
import cc.obnovo.activity.CurrencySetActivity;
import cc.obnovo.activity.MainActivity;
import cc.obnovo.activity.PerfectUserInfo;
import cc.obnovo.activity.RecoAttentionActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.SelectGenderDialog;
import cn.smssdk.SMSSDK;

/** After a first WeChat sign-in the user binds a phone, completes the profile and picks a currency. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest extends AccountsTestBase {

    @Test
    public void newWeChatUserBindsPhoneCompletesProfileAndPicksCurrency() {
        // The sign-in reads the WeChat account from these properties; clearing them in finally
        // keeps them out of later tests.
        System.setProperty("sharesdk.Wechat.unionid", "onboarding-union");
        System.setProperty("sharesdk.Wechat.userName", "Nora");
        try {
            weChatSignIn();
        } finally {
            System.clearProperty("sharesdk.Wechat.unionid");
            System.clearProperty("sharesdk.Wechat.userName");
        }
        // weChatSignIn does not hand back the hub it opened, so a freshly built empty Activity is
        // what started() reads the BindingPhoneActivity start from.
        BindingPhoneActivity bind = open(BindingPhoneActivity.class, started(login(), BindingPhoneActivity.class));
        EditText code = (EditText) bind.findViewById(R.id.vCode);
        type(bind, R.id.phone, "13800000001");
        // A number that already belongs to a seeded account makes the tips line show phone_tips;
        // the test waits for exactly that text.
        idleUntil(() -> bind.getString(R.string.phone_tips).equals(
                ((android.widget.TextView) bind.findViewById(R.id.tips)).getText().toString()), 10);
        type(bind, R.id.phone, "13900000009");
        // With a number not yet taken, the code field becomes enabled, and only then is the code
        // button pressed.
        idleUntil(code::isEnabled, 10);
        click(bind, R.id.getCode);
        // The code is read back from SMSSDK for country code 86 and this number, so it matches the
        // one just sent.
        type(bind, R.id.vCode, SMSSDK.getLastCode("86", "13900000009"));
        type(bind, R.id.login_pws, "abc");
        click(bind, R.id.next);
        // A three-letter password is refused with the pswtip dialog; "secret1" then passes.
        assertEquals(bind.getString(R.string.pswtip), dialogText(bind));
        type(bind, R.id.login_pws, "secret1");
        click(bind, R.id.next);

        // The controller is kept, not just the activity, so the screen can be paused and resumed
        // further down.
        org.robolectric.android.controller.ActivityController<PerfectUserInfo> shown =
                org.robolectric.Robolectric.buildActivity(PerfectUserInfo.class, started(bind, PerfectUserInfo.class)).setup();
        PerfectUserInfo profile = shown.get();
        assertEquals("Nora", ((android.widget.TextView) profile.findViewById(R.id.name)).getText().toString());
        click(profile, R.id.view_next);
        assertEquals(profile.getString(R.string.gender_selection), ShadowToast.getTextOfLatestToast());
        click(profile, R.id.gender);
        idleUntil(() -> profile.getSupportFragmentManager().findFragmentByTag("selectGenderDialog") != null, 5);
        SelectGenderDialog gender = (SelectGenderDialog) profile.getSupportFragmentManager().findFragmentByTag("selectGenderDialog");
        gender.getView().findViewById(R.id.female_lin).performClick();
        shown.pause().resume(); // as for the camera's permission dialog: the choice stays
        click(profile, R.id.view_next);

        CurrencySetActivity currency = open(CurrencySetActivity.class, started(profile, CurrencySetActivity.class));
        assertEquals(SelectGenderDialog.FEMALE, LangLandApp.instance.getCurrentUser().getGender());
        click(currency, R.id.rmb_line);
        click(currency, R.id.submit);
        confirmDialog(currency);
        // Confirming starts both MainActivity and RecoAttentionActivity; started() would drop one
        // while waiting for the other, so every start is gathered into a map keyed by class name
        // until both are seen.
        java.util.Map<String, android.content.Intent> seen = new java.util.HashMap<>();
        idleUntil(() -> {
            for (android.content.Intent i = shadowOf(currency).getNextStartedActivity(); i != null; i = shadowOf(currency).getNextStartedActivity()) {
                seen.put(i.getComponent().getClassName(), i);
            }
            return seen.containsKey(MainActivity.class.getName()) && seen.containsKey(RecoAttentionActivity.class.getName());
        }, 15);
        // The CNY currency from rmb_line can reach the current user after the screens start, so
        // the test waits up to 10 s.
        idleUntil(() -> "CNY".equals(LangLandApp.instance.getCurrentUser().getCurrency()), 10);

        RecoAttentionActivity reco = open(RecoAttentionActivity.class, seen.get(RecoAttentionActivity.class.getName()));
        android.widget.ListView list = (android.widget.ListView) reco.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10);
        click(reco, R.id.tv_to_see_news);
        assertEquals("goto_attention", started(reco, MainActivity.class).getAction());
        String uid = LangLandApp.instance.getCurrentUser().getUser_id();
        // With true as the default this fails if the key reco_attention plus the user id was never
        // written, so it shows the list was marked as seen for this user.
        assertEquals(false, LangLandApp.instance.getSharedPreferences("langlandCache", 0).getBoolean("reco_attention" + uid, true));
    }

    private static android.app.Activity login() {
        return org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get();
    }
}
