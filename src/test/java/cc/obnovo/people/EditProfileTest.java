/*
 * Drives the profile editor through its sub-screens under Robolectric, then saves and checks the
 * app's current user. Each test signs in and builds the editor with the current user as its "user"
 * extra. It then taps a row and builds the screen the editor asked to start for a result. After
 * acting on that screen, it hands the screen's result code and intent back to the editor with
 * receiveResult. Pressing the editor's submit item saves; the test idles until the editor finishes
 * before reading the current user, and the avatar and voice tests also read the upload store by
 * reflection to compare bytes.
 */
package cc.obnovo.people;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.NickNameActivity;
import cc.obnovo.activity.SelectSecondLangActivity;
import cc.obnovo.activity.SelectUserCountryActivity;
import cc.obnovo.activity.UserInfoEditActivity;
import cc.obnovo.activity.UserSelfIntroductionActivity;
import cc.obnovo.activity.WorkActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.SelectionDialog;
import cc.obnovo.datacenter.model.LanguageInfo;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Edit my profile; the name row, the work, country and language rows saved to the server, a new avatar and a voice introduction uploaded. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends AppTestSupport {

    /**
     * Signs in first, so the current user copied into the intent is that account; setup() takes
     * the editor through create, start and resume so its rows are bound before any click.
     */
    private static UserInfoEditActivity editor() {
        signIn("emma@example.com", "stub123");
        Intent intent = new Intent().putExtra("user", LangLandApp.instance.getCurrentUser());
        return Robolectric.buildActivity(UserInfoEditActivity.class, intent).setup().get();
    }

    @Test
    public void editWorkAndSave() {
        UserInfoEditActivity edit = editor();
        edit.findViewById(R.id.workRl).performClick();
        // The recorded request carries the intent the editor built; it is used both to build the
        // work screen and to route the result back to the editor.
        ShadowActivity.IntentForResult toWork = shadowOf(edit).getNextStartedActivityForResult();
        WorkActivity work = Robolectric.buildActivity(WorkActivity.class, toWork.intent).setup().get();
        ((EditText) work.findViewById(R.id.company)).setText("Acme");
        ((EditText) work.findViewById(R.id.job)).setText("Teacher");
        shadowOf(work).clickMenuItem(R.id.action_submit);
        // Results are not passed between activities built separately, so the work screen's result
        // code and intent are handed to the editor by hand, as onActivityResult would receive
        // them.
        shadowOf(edit).receiveResult(toWork.intent, shadowOf(work).getResultCode(), shadowOf(work).getResultIntent());
        // The work row joins company and job with one space, so "Acme" and "Teacher" show as "Acme
        // Teacher".
        assertEquals("Acme Teacher", ((TextView) edit.findViewById(R.id.work)).getText().toString());

        shadowOf(edit).clickMenuItem(R.id.action_submit);
        // Saving goes through the server asynchronously; the main looper is idled until the editor
        // finishes, with 10 as the limit passed to idleUntil.
        idleUntil(edit::isFinishing, 10);
        assertEquals(edit.getString(R.string.update_succes_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("Acme", LangLandApp.instance.getCurrentUser().getCompany());
        assertEquals("Teacher", LangLandApp.instance.getCurrentUser().getJob());
        // The name is checked as well, showing that saving the work fields leaves the other
        // profile fields as they were.
        assertEquals("Emma Clark", LangLandApp.instance.getCurrentUser().getFull_name());
    }

    /** Taps the row of a picker list that shows the text. */
    private static void tapRow(ListView list, String shown) {
        // Each row view is built fresh through getView with no recycled view; the first row whose
        // text contains the wanted text is clicked, so a shorter text also matches a later, longer
        // row if no earlier row holds it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Rows.shows(list.getAdapter().getView(i, null, list), shown)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // A text that no row shows fails the test with that text, instead of going on without a
        // click.
        throw new AssertionError("no row " + shown);
    }

    /** The second-language screen opened from the editor: the rows tapped (a newly checked one gets the level picked), then saved. */
    private static void pickSecondLanguages(UserInfoEditActivity edit, int level, String... rows) {
        edit.findViewById(R.id.secondLangRl).performClick();
        ShadowActivity.IntentForResult toLangs = shadowOf(edit).getNextStartedActivityForResult();
        SelectSecondLangActivity langs = Robolectric.buildActivity(SelectSecondLangActivity.class, toLangs.intent).setup().get();
        // Each tap toggles one row; idling the main looper lets a level dialog be committed before
        // it is looked up by tag.
        for (String row : rows) {
            tapRow(langs.findViewById(R.id.listView), row);
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment levels = (DialogFragment)
                    langs.getSupportFragmentManager().findFragmentByTag(SelectionDialog.TAG);
            // The dialog is only looked for after a tap; when none is added, as when a row is
            // unticked, no level is picked for that row.
            if (levels != null && levels.isAdded()) {
                ((ViewGroup) levels.getView().findViewById(R.id.selection_dialog_option_container)).getChildAt(level - 1).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Submitting sets the language screen's result, which is then delivered to the editor so
        // its language row and pending values update.
        shadowOf(langs).clickMenuItem(R.id.action_submit);
        shadowOf(edit).receiveResult(toLangs.intent, shadowOf(langs).getResultCode(), shadowOf(langs).getResultIntent());
    }

    @Test
    public void editCountryAndLanguagesAndSave() {
        UserInfoEditActivity edit = editor();
        edit.findViewById(R.id.countryRl).performClick();
        ShadowActivity.IntentForResult toCountry = shadowOf(edit).getNextStartedActivityForResult();
        SelectUserCountryActivity country = Robolectric.buildActivity(SelectUserCountryActivity.class, toCountry.intent).setup().get();
        tapRow(country.findViewById(R.id.listView), "Japan");
        // Picking a country finishes the screen at once, with no submit item pressed.
        assertTrue(country.isFinishing());
        shadowOf(edit).receiveResult(toCountry.intent, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
        assertEquals("Japan", ((TextView) edit.findViewById(R.id.countryName)).getText().toString());

        // her native English taken as a second language too is refused at saving
        pickSecondLanguages(edit, 3, "English");
        // The warning already shows when the editor receives the language result, before any save
        // is tried.
        assertEquals(edit.getString(R.string.lang_fail_n), ShadowToast.getTextOfLatestToast());
        shadowOf(edit).clickMenuItem(R.id.action_submit);
        assertEquals(edit.getString(R.string.samelanguage), ShadowToast.getTextOfLatestToast());
        // The editor stays open after the refused save, so the same editor can take the corrected
        // languages below.
        assertTrue(!edit.isFinishing());

        // English unticked again and Japanese ticked at level 3
        pickSecondLanguages(edit, 3, "English", "Japanese");
        shadowOf(edit).clickMenuItem(R.id.action_submit);
        idleUntil(edit::isFinishing, 10);
        User me = LangLandApp.instance.getCurrentUser();
        assertEquals("JP", me.getCountry());
        // Each language is flattened to "id:type:level" so the whole list can be compared in one
        // assertion, in order.
        List<String> langs = new ArrayList<>();
        for (LanguageInfo l : me.getUser_language()) {
            langs.add(l.getLanguage_id() + ":" + l.getType() + ":" + l.getLevel());
        }
        // One entry has type 0 and two have type 1; the last carries level 3, the level picked for
        // the newly ticked row.
        assertEquals(Arrays.asList("22:0:5", "15:1:2", "45:1:3"), langs);
    }

    /** Files the server stand-in's upload host holds, by key (read only as a check). */
    private static Map<?, ?> uploaded() {
        // Reads the static "files" field of the class named stubserver.Store (f.get(null) needs it
        // to be static); keys are paths starting with "uploads/" and values are the stored bytes.
        try {
            java.lang.reflect.Field f = Class.forName("stubserver.Store").getDeclaredField("files");
            f.setAccessible(true);
            return (Map<?, ?>) f.get(null);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, such as a missing class or field, ends the test as an
            // AssertionError.
            throw new AssertionError(e);
        }
    }

    @Test
    public void newAvatarFromTheCameraIsUploadedAndSaved() throws Exception {
        UserInfoEditActivity edit = editor();
        edit.findViewById(R.id.user_head_pic).performClick();
        // Idling lets the source dialog fragment be committed, so the lookup by its tag finds it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sources = (DialogFragment)
                edit.getSupportFragmentManager().findFragmentByTag("SelectHeadPicDialog");
        sources.getView().findViewById(R.id.text_camera).performClick();
        ShadowActivity.IntentForResult toCamera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.intent.getAction());
        // the camera app writes its photo where it was asked to, and reports success
        File photo = new File(((Uri) toCamera.intent.getParcelableExtra(
                MediaStore.EXTRA_OUTPUT)).getPath());
        // A 40 by 30 bitmap compressed as JPEG gives real image bytes at the requested output
        // path, to compare with the upload later.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result has no data intent, because the photo is read from the path the editor passed
        // in EXTRA_OUTPUT.
        shadowOf(edit).receiveResult(toCamera.intent, Activity.RESULT_OK, null);
        // Waits both for a key under "uploads/image/" and for the latest dialog to close, so
        // saving starts once the avatar upload has finished.
        idleUntil(() -> uploaded().keySet().toString().contains("uploads/image/") && !ShadowDialog.getLatestDialog().isShowing(), 15);

        shadowOf(edit).clickMenuItem(R.id.action_submit);
        idleUntil(edit::isFinishing, 10);
        String avatar = LangLandApp.instance.getCurrentUser().getAvatar_original();
        // The saved avatar address points at the local server on serverPort, under uploads/image/.
        assertTrue(avatar, avatar.startsWith("http://127.0.0.1:" + serverPort + "/uploads/image/"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                (byte[]) uploaded().get(avatar.substring(avatar.indexOf("uploads/"))));
    }

    @Test
    public void recordPlayAndUploadVoiceIntroduction() throws Exception {
        // Every media source reports a 2000 ms duration with no preparation delay, so playback has
        // a length and advances without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        UserInfoEditActivity edit = editor();
        edit.findViewById(R.id.selfInfoRl).performClick();
        ShadowActivity.IntentForResult toIntro = shadowOf(edit).getNextStartedActivityForResult();
        ActivityController<UserSelfIntroductionActivity> first = Robolectric.buildActivity(UserSelfIntroductionActivity.class, toIntro.intent).setup();
        UserSelfIntroductionActivity intro = first.get();
        TextView label = intro.findViewById(R.id.record_label);
        // a recording under a second is too short to keep: the screen is ready to record again
        intro.findViewById(R.id.record).performClick();
        intro.findViewById(R.id.record).performClick();
        // Two clicks in a row make a take far under one second, and the label returns to the start
        // text.
        assertEquals(intro.getString(R.string.start_record_label), label.getText().toString());
        byte[] voice = "#!AMR\n<voice frames>".getBytes("UTF-8");
        record(intro, voice);
        // After recording, the label shows the take's length as "mm:ss"; the pattern accepts
        // "00:02" to "00:09".
        String length = label.getText().toString();
        assertTrue(length, length.matches("00:0[2-9]"));

        // played back, then saved: the recording is uploaded and its address handed back
        intro.findViewById(R.id.record).performClick();
        // During playback the label reads position then "/" then length, e.g. "00:01/00:02"; the
        // wait ends once playback reaches one second.
        idleUntil(() -> label.getText().toString().startsWith("00:01/" + length), 5);
        shadowOf(intro).clickMenuItem(R.id.action_submit);
        idleUntil(intro::isFinishing, 15);
        // The intro screen's result, with the uploaded address, goes back to the editor, which
        // then saves it with the profile.
        shadowOf(edit).receiveResult(toIntro.intent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        shadowOf(edit).clickMenuItem(R.id.action_submit);
        idleUntil(edit::isFinishing, 10);
        User me = LangLandApp.instance.getCurrentUser();
        assertTrue(me.getVoice(), me.getVoice().startsWith("http://127.0.0.1:" + serverPort + "/uploads/topic_voice/"));
        // The stored length is the seconds part of the label, e.g. "00:03" gives 3; only the part
        // after "mm:" is parsed.
        assertEquals(Integer.parseInt(length.substring(3)), me.getVoice_length());
        assertArrayEquals(voice, (byte[]) uploaded().get(me.getVoice().substring(me.getVoice().indexOf("uploads/"))));

        // The first intro screen is taken through pause, stop and destroy, so its lifecycle ends
        // before the same screen is opened again.
        first.pause().stop().destroy();

        // opened again, the saved introduction is downloaded and played
        UserInfoEditActivity again = editor();
        again.findViewById(R.id.selfInfoRl).performClick();
        ActivityController<UserSelfIntroductionActivity> second = Robolectric.buildActivity(UserSelfIntroductionActivity.class,
                shadowOf(again).getNextStartedActivityForResult().intent).setup();
        UserSelfIntroductionActivity saved = second.get();
        TextView savedLabel = saved.findViewById(R.id.record_label);
        idleUntil(() -> savedLabel.getText().toString().startsWith("00:01/" + length), 10);
        // The downloaded file is named by the last path segment of the voice address and must hold
        // the uploaded bytes.
        String name = me.getVoice().substring(me.getVoice().lastIndexOf('/') + 1);
        assertArrayEquals(voice, Files.readAllBytes(
                AndroidUtilities.getMusicFile(name).toPath()));

        // a new take left without saving is not taken for the saved introduction next time
        saved.findViewById(R.id.delete).performClick();
        record(saved, "#!AMR\n<unsaved take>".getBytes("UTF-8"));
        second.pause().stop().destroy();
        again.findViewById(R.id.selfInfoRl).performClick();
        UserSelfIntroductionActivity third = Robolectric.buildActivity(UserSelfIntroductionActivity.class,
                shadowOf(again).getNextStartedActivityForResult().intent).setup().get();
        // The upload count is taken before submitting, so an unchanged count afterwards shows
        // nothing was uploaded.
        int uploads = uploaded().size();
        shadowOf(third).clickMenuItem(R.id.action_submit);
        idleUntil(third::isFinishing, 10);
        // The "path" extra handed back is still the saved address, not the unsaved take.
        assertEquals(me.getVoice(), shadowOf(third).getResultIntent().getStringExtra("path"));
        assertEquals(uploads, uploaded().size());
    }

    /** Records on the introduction screen for over a second, the microphone giving these bytes. */
    private static void record(UserSelfIntroductionActivity screen, byte[] sound) throws Exception {
        TextView label = screen.findViewById(R.id.record_label);
        // The first click starts recording, and the label switches to the stop text.
        screen.findViewById(R.id.record).performClick();
        assertEquals(screen.getString(R.string.stop_record_label), label.getText().toString());
        // the microphone's output, in the file the app records to
        File mic = null;
        // Picks the newest file named "record…tmp" in FileManager directory 4; with ">=", a
        // later-listed file with the same timestamp wins.
        for (File f : FileManager.getInstance().getDirectory(4).listFiles()) {
            if (f.getName().startsWith("record") && f.getName().endsWith(".tmp") && (mic == null || f.lastModified() >= mic.lastModified())) {
                mic = f;
            }
        }
        // The recording file is overwritten with the given bytes, so whatever the screen keeps
        // holds exactly these bytes.
        Files.write(mic.toPath(), sound);
        long start = System.currentTimeMillis();
        // Idles for over 1100 ms of wall time, so the take passes the one-second minimum shown
        // above.
        idleUntil(() -> System.currentTimeMillis() - start > 1100, 5);
        // The second click stops recording and keeps the take.
        screen.findViewById(R.id.record).performClick();
    }

    @Test
    public void editNameComesBackToTheEditor() {
        UserInfoEditActivity edit = editor();
        edit.findViewById(R.id.nameRl).performClick();
        ShadowActivity.IntentForResult toName = shadowOf(edit).getNextStartedActivityForResult();
        NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class, toName.intent).setup().get();
        // The name screen opens filled with the current full name taken from the editor's intent.
        assertEquals("Emma Clark", ((EditText) nick.findViewById(R.id.nickname)).getText().toString());
        ((EditText) nick.findViewById(R.id.nickname)).setText("Emma C.");
        shadowOf(nick).clickMenuItem(R.id.action_submit);
        // Submitting finishes the name screen at once, with no server wait.
        assertTrue(nick.isFinishing());
        shadowOf(edit).receiveResult(toName.intent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("Emma C.", ((TextView) edit.findViewById(R.id.name)).getText().toString());
        // The current user's name changes as soon as the editor receives the result, before any
        // save on the editor.
        assertEquals("Emma C.", LangLandApp.instance.getCurrentUser().getFull_name());
    }
}
