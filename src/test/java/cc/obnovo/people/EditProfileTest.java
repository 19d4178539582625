package cc.obnovo.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.NickNameActivity;
import cc.obnovo.activity.UserInfoEditActivity;
import cc.obnovo.activity.WorkActivity;
import cc.obnovo.app.LangLandApp;

/** Job 32: edit my profile; the name row, and the work row saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends AppTestSupport {

    private static UserInfoEditActivity editor() {
        signIn("emma@example.com", "stub123");
        Intent intent = new Intent().putExtra("user", LangLandApp.instance.getCurrentUser());
        return Robolectric.buildActivity(UserInfoEditActivity.class, intent).setup().get();
    }

    @Test
    public void editWorkAndSave() {
        UserInfoEditActivity edit = editor();
        edit.findViewById(R.id.workRl).performClick();
        ShadowActivity.IntentForResult toWork = shadowOf(edit).getNextStartedActivityForResult();
        WorkActivity work = Robolectric.buildActivity(WorkActivity.class, toWork.intent).setup().get();
        ((EditText) work.findViewById(R.id.company)).setText("Acme");
        ((EditText) work.findViewById(R.id.job)).setText("Teacher");
        shadowOf(work).clickMenuItem(R.id.action_submit);
        shadowOf(edit).receiveResult(toWork.intent, shadowOf(work).getResultCode(), shadowOf(work).getResultIntent());
        assertEquals("Acme Teacher", ((TextView) edit.findViewById(R.id.work)).getText().toString());

        shadowOf(edit).clickMenuItem(R.id.action_submit);
        idleUntil(edit::isFinishing, 10);
        assertEquals(edit.getString(R.string.update_succes_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("Acme", LangLandApp.instance.getCurrentUser().getCompany());
        assertEquals("Teacher", LangLandApp.instance.getCurrentUser().getJob());
        assertEquals("Emma Clark", LangLandApp.instance.getCurrentUser().getFull_name());
    }

    @Test
    public void editNameComesBackToTheEditor() {
        UserInfoEditActivity edit = editor();
        edit.findViewById(R.id.nameRl).performClick();
        ShadowActivity.IntentForResult toName = shadowOf(edit).getNextStartedActivityForResult();
        NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class, toName.intent).setup().get();
        assertEquals("Emma Clark", ((EditText) nick.findViewById(R.id.nickname)).getText().toString());
        ((EditText) nick.findViewById(R.id.nickname)).setText("Emma C.");
        shadowOf(nick).clickMenuItem(R.id.action_submit);
        assertTrue(nick.isFinishing());
        shadowOf(edit).receiveResult(toName.intent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("Emma C.", ((TextView) edit.findViewById(R.id.name)).getText().toString());
        assertEquals("Emma C.", LangLandApp.instance.getCurrentUser().getFull_name());
    }
}
