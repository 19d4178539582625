/*
 * Walks the settings screens as a signed-in user. Picking a language in the dialog must save its
 * id, finish the screen, and restart MainActivity, which then applies the new locale to its
 * resources and to the network language header. The rows reached from the profile tab open
 * feedback, new-message notices, rating, version and privacy. The notice switches must keep their
 * values for a later instance of the screen.
 */
package cc.obnovo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.MainActivity;
import cc.obnovo.activity.NewMessageRemindActivity;
import cc.obnovo.activity.SettingActivity;
import cc.obnovo.activity.VersionActivity;
import cc.obnovo.activity.WebActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.FileReadUtil;

/** The settings screen (language, new-message notices, rating, version and privacy). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    @Test
    public void choosingALanguageRestartsMainInIt() {
        signIn("lin@example.com", "stub123");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The label is compared with whatever FileReadUtil returns for id 22, not with fixed text.
        assertEquals(FileReadUtil.findLanguageById(setting, "22").getFull_name(),
                ((TextView) setting.findViewById(R.id.lang_text)).getText().toString());

        setting.findViewById(R.id.language).performClick();
        // The language dialog is a fragment added by tag, and the test waits for it before reading
        // its view.
        idleUntil(() -> setting.getSupportFragmentManager().findFragmentByTag("SelectSparringLangDialog") != null, 5);
        DialogFragment dialog = (DialogFragment) setting.getSupportFragmentManager().findFragmentByTag("SelectSparringLangDialog");
        // Submitting without scrolling keeps the first row, which the test expects to be Chinese.
        dialog.getView().findViewById(R.id.submit).performClick(); // first row: Chinese

        // The chosen id is kept as "sys_lang_v2" in the "langlandCache" preferences; a later
        // screen reads it from there.
        assertEquals("15", setting.getSharedPreferences("langlandCache", Context.MODE_PRIVATE).getString("sys_lang_v2", null));
        assertTrue(setting.isFinishing());
        Intent restart = shadowOf(setting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The "chang_sys" extra marks the restart as a language change.
        assertTrue(restart.getBooleanExtra("chang_sys", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("zh", main.getResources().getConfiguration().locale.getLanguage());
        // The restarted app puts the new language code into its request header as well as its
        // resources.
        assertEquals("zh", NetworkManager.getInstance().getLanguageCodeHeader());

        // A fresh settings screen built without an intent shows the name for the saved id 15.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(FileReadUtil.findLanguageById(again, "15").getFull_name(),
                ((TextView) again.findViewById(R.id.lang_text)).getText().toString());
    }

    @Test
    public void settingRowsOpenTheirPagesAndNoticesAreKept() throws Exception {
        signIn("lin@example.com", "stub123");
        // from the "Me" tab: feedback opens the server's feedback page, settings its screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_profile).performClick();
        // Lets the main looper run so the profile tab's views exist before their rows are clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.feekbacklayout).performClick();
        assertEquals(HttpConstants.FEEDBACK_INDEX_URL, shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        main.findViewById(R.id.settinglayout).performClick();
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        // The logout row shows only for a signed-in user, as set up by signIn.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.logout).getVisibility());

        setting.findViewById(R.id.new_message_notice).performClick();
        Intent notice = shadowOf(setting).getNextStartedActivity();
        assertEquals(NewMessageRemindActivity.class.getName(), notice.getComponent().getClassName());
        NewMessageRemindActivity remind = Robolectric.buildActivity(NewMessageRemindActivity.class, notice).setup().get();
        CheckBox quiet = (CheckBox) remind.findViewById(R.id.new_message_notice_check);
        CheckBox sound = (CheckBox) remind.findViewById(R.id.voice_check);
        // Defaults are do-not-disturb off and sound on.
        assertFalse(quiet.isChecked());
        assertTrue(sound.isChecked());
        quiet.performClick();
        sound.performClick();
        SharedPreferences prefs = remind.getSharedPreferences("new_messages_notification_settings", Context.MODE_PRIVATE);
        // The getBoolean defaults are the opposite of the expected values, so these asserts fail
        // if the clicks never wrote their keys.
        assertTrue(prefs.getBoolean("new_messages_not_disturb", false));
        assertFalse(prefs.getBoolean("new_messages_no_sound", true));
        // A new instance reads the stored values back, which shows they outlive the first screen.
        NewMessageRemindActivity reopened = Robolectric.buildActivity(NewMessageRemindActivity.class).setup().get();
        assertTrue(((CheckBox) reopened.findViewById(R.id.new_message_notice_check)).isChecked());
        assertFalse(((CheckBox) reopened.findViewById(R.id.voice_check)).isChecked());

        setting.findViewById(R.id.pinjia).performClick();
        Intent rate = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the store's details page for the app's own package.
        assertEquals("market://details?id=cc.obnovo", rate.getDataString());

        setting.findViewById(R.id.version).performClick();
        Intent version = shadowOf(setting).getNextStartedActivity();
        VersionActivity versionPage = Robolectric.buildActivity(VersionActivity.class, version).setup().get();
        String versionName = setting.getPackageManager().getPackageInfo(setting.getPackageName(), 0).versionName;
        // The version page shows the installed package's versionName.
        assertEquals(versionName, ((TextView) versionPage.findViewById(R.id.versionName)).getText().toString());
        versionPage.findViewById(R.id.privacy_clause).performClick();
        Intent privacy = shadowOf(versionPage).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getStringExtra("url").endsWith("privacy_policy.html"));
    }
}
