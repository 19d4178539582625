/*
 * Covers the app's work away from the screens, against the stub server and Robolectric shadows:
 * start-up, the media-mount receiver, the call screen's peer broadcasts, hot-fix download, the
 * heartbeat service, the upload queue, and location and ad-click reporting. Tests drive the app
 * through broadcasts, services or singletons such as FileManager, LLUploadManager and
 * NetworkManager, then wait with idleUntil for the result that arrives later. Server-side effects
 * are checked by reading static fields of stubserver.Store through reflection in store,
 * serverOnlineState and adClicks. Shared state also lives in static fields such as
 * GPSUtil.locationText and the CrashData call flags, which tests set before they rely on them.
 */
package cc.obnovo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.CallActivity;
import cc.obnovo.activity.MainActivity;
import cc.obnovo.activity.SettingActivity;
import cc.obnovo.activity.StartActivity;
import cc.obnovo.adapter.AdvertisementPagerAdapter;
import cc.obnovo.datacenter.model.Advertisement;
import cc.obnovo.app.CrashData;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.download.DownloadFile;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.service.ServerHeartService;
import cc.obnovo.upload.FileUploadCallBack;
import cc.obnovo.upload.LLUploadManager;
import cc.obnovo.upload.UploadModel;
import cc.obnovo.utils.FileManager;
import cc.obnovo.utils.GPSUtil;

import com.tencent.bugly.beta.Beta;

import rx.schedulers.Schedulers;
import stubserver.StubKeys;

/** Non-UI jobs: start-up, heartbeat, hot-fix and download, upload queue,
 * counters, location, the media-mount receiver, upgrade strings. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends AppTestSupport {

    @Test
    public void startUpPreparesStorageKeysSdksAndUpgradeStrings() {
        LangLandApp app = LangLandApp.instance;
        // Directory types 0 to 4 must all exist after start-up; types 0 and 4 are the ones later
        // tests use.
        for (int type = 0; type <= 4; type++) {
            assertTrue(FileManager.getInstance().getDirectory(type).isDirectory());
        }
        assertEquals("unknow", app.getSharedPreferences("langlandCache", Context.MODE_PRIVATE).getString("umeng_channel", null));
        // The client id, secret and signing key must equal the StubKeys values the test build is
        // set up with.
        assertEquals(StubKeys.CLIENT_ID, app.getClientId());
        assertEquals(StubKeys.CLIENT_SECRET, app.getClientSecret());
        assertEquals(StubKeys.SIGN_KEY, app.getSignKey());
        // the upgrade SDK shows the app's own strings and checks again every ten minutes
        assertEquals(app.getString(R.string.strUpgradeDialogUpgradeBtn), Beta.strUpgradeDialogUpgradeBtn);
        assertEquals(app.getString(R.string.strNotificationHaveNewVersion), Beta.strNotificationHaveNewVersion);
        assertEquals(10 * 60 * 1000L, Beta.upgradeCheckPeriod);
    }

    @Test
    public void mediaMountBroadcastRefreshesTheStorageDirectories() {
        LangLandApp app = LangLandApp.instance;
        File images = FileManager.getInstance().getDirectory(0);
        // deleteTree asserts every delete, so the directory must exist and be removable before the
        // broadcast.
        deleteTree(images);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        // Idling the main looper delivers the broadcast; a mount recreates the directory without
        // any delay.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(images.isDirectory());

        deleteTree(images);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(images.exists()); // an unmount waits a second for the storage to settle
        // Advancing the clock by a full second runs the delayed refresh the unmount scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(images.isDirectory());
    }

    @Test
    public void callScreenEndsWhenThePeerRefuses() {
        signIn("lin@example.com", "stub123");
        idleUntil(() -> LangLandApp.instance.getAgoraApi() != null && LangLandApp.instance.getAgoraApi().isOnline() == 1, 10);
        // Every data source reports a 3000 ms length and no preparation delay, so the ring tone
        // can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0)); // the ring tone plays
        // The extras use the keys the screen reads, including the spelling channle_id.
        Intent intent = new Intent().putExtra("call_id", "2").putExtra("channle_id", "call-1-2").putExtra("show_type", 1);
        CallActivity call = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        // A refusal broadcast must finish the screen and show the refused_invite toast.
        call.sendBroadcast(new Intent("cc.langland.call.refused_by_peer"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(call.isFinishing());
        assertEquals(call.getString(R.string.refused_invite), ShadowToast.getTextOfLatestToast());

        // a call left ringing with Back comes back from its notification still unanswered: the peer's end closes it
        CrashData.callConnected = false;
        // The call flags are static and shared between screens, so they are cleared to make this
        // second screen start as a call not yet answered.
        CrashData.callStartDate = null;
        CallActivity ringing = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        ringing.onBackPressed();
        android.app.NotificationManager nm = (android.app.NotificationManager) ringing.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent is a PendingIntent; its saved intent is what a tap
        // would launch, so the returning screen is built from it.
        Intent fromNotification = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        CallActivity back = Robolectric.buildActivity(CallActivity.class, fromNotification).setup().get();
        back.sendBroadcast(new Intent("cc.langland.call.END_by_peer"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(back.isFinishing());
    }

    @Test
    public void hotFixPatchIsDownloadedHandedToAndFixAndRemembered() throws Exception {
        LangLandApp app = LangLandApp.instance;
        SharedPreferences prefs = app.getSharedPreferences("langlandCache", Context.MODE_PRIVATE);
        // No sign-in happens here, so the patch is fetched as part of start-up; its version is
        // remembered under patch_version1 once done.
        idleUntil(() -> "1".equals(prefs.getString("patch_version1", null)), 15);
        String url = "http://127.0.0.1:" + serverPort + "/files/patch/1.apatch";
        // The file name comes from the download URL: patch_ plus the URL's String.hashCode plus
        // .apatch, so a different server port gives a different name.
        File patch = new File(FileManager.getInstance().getDirectory(4), "patch_" + url.hashCode() + ".apatch");
        assertEquals("stub andfix patch 1 for cc.obnovo 1", new String(Files.readAllBytes(patch.toPath()), "UTF-8"));

        // a file the server does not have fails the download instead of giving a path
        Throwable[] error = {null};
        // The error is kept in a one-element array so the lambda can write it; the test waits for
        // it and checks that no file was left at the target path.
        new DownloadFile().downloadFile("http://127.0.0.1:" + serverPort + "/files/patch/9.apatch",
                new File(app.getCacheDir(), "missing").getPath(), Schedulers.io()).subscribe(p -> { }, e -> error[0] = e);
        idleUntil(() -> error[0] != null, 10);
        assertFalse(new File(app.getCacheDir(), "missing").exists());
    }

    @Test
    public void heartbeatReportsForegroundAndBackgroundToTheServer() throws Exception {
        // The server keeps online state per numeric user id, so the id string is parsed to find
        // the account.
        int uid = Integer.parseInt(signIn("lin@example.com", "stub123").getUser_id());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent heart = shadowOf(main).getNextStartedService();
        assertEquals(ServerHeartService.class.getName(), heart.getComponent().getClassName());
        // MainActivity only asks for the heartbeat service; the test builds it from that intent
        // and starts it with flags 0 and start id 1.
        ServiceController<ServerHeartService> service = Robolectric.buildService(ServerHeartService.class, heart).create().startCommand(0, 1);
        try {
            // the user goes to the home screen: the next heartbeat says "background"
            ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
            home.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
            ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
            // The shadow ActivityManager now reports the launcher as the top task, which is what
            // the service reads on its next beat.
            shadowOf(am).setTasks(Collections.singletonList(home));
            idleUntil(() -> serverOnlineState(uid) == 2, 45);
            // back in the app: the next one says "foreground"
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(main, MainActivity.class);
            shadowOf(am).setTasks(Collections.singletonList(task));
            idleUntil(() -> serverOnlineState(uid) == 1, 45);
        } finally {
            // Destroyed in finally so the service does not keep beating into later tests, even
            // when a wait fails.
            service.destroy();
        }
    }

    @Test
    public void uploadGetsATokenReachesStorageAndIsKeptUntilPublished() throws Exception {
        signIn("lin@example.com", "stub123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File photo = new File(main.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 30 JPEG at quality 80 gives a real image file to upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        UploadModel model = new UploadModel();
        model.setShow_type(1);
        model.setImage_url(photo.getPath());
        String[] uploaded = {null};
        // as SendTopicPresenter hands a topic photo to the queue
        LLUploadManager.getInstance().startUpload(photo, model, new FileUploadCallBack() {
            @Override public void onSuccess(String key) { uploaded[0] = key; }
            @Override public void onFail(String tip, String key) { }
            @Override public void upProgress(double percent, String key) { }
        }, "uploads/topic_image");
        // Right after startUpload the queue is in state 5 and the model has a key under the given
        // prefix.
        assertEquals(5, LLUploadManager.getInstance().getUploadState());
        assertTrue(model.getKey().startsWith("uploads/topic_image"));
        // the settings' rule: no signing out while a topic is being published
        setting.findViewById(R.id.logout).performClick();
        idleUntil(() -> setting.getSupportFragmentManager().findFragmentByTag("MessageDialog") != null, 5);
        DialogFragment tip = (DialogFragment) setting.getSupportFragmentManager().findFragmentByTag("MessageDialog");
        assertEquals(setting.getString(R.string.send_logout_tip),
                ((TextView) tip.getView().findViewById(R.id.text_content)).getText().toString());
        assertNotNull(LangLandApp.instance.getCurrentUser());
        // with an upload token from the server, the photo reaches the storage under its key
        idleUntil(() -> uploaded[0] != null, 30);
        // The upload token the app fetched is kept on the application; the stub issues tokens
        // starting with stub-public:.
        assertTrue(LangLandApp.instance.getUserToken().startsWith("stub-public:"));
        assertEquals(model.getKey(), uploaded[0]);
        // The stored object is fetched back from the stub server at slash plus its key and
        // compared byte for byte with the photo.
        try (java.io.InputStream stored = new java.net.URL("http://127.0.0.1:" + serverPort + "/" + model.getKey()).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), stored.readAllBytes()));
        }
        // the topic is not published yet: the database keeps the upload as started
        assertEquals(5, uploadsInDatabase().get(0).getUploadState());

        // the app is closed before the topic is published and starts again: the main screen brings the upload
        // back as a failed draft (it cannot still be running)
        Field instance = LLUploadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> LLUploadManager.getInstance().getCurrentModel() != null, 10);
        assertEquals(model.getKey(), LLUploadManager.getInstance().getCurrentModel().getKey());
        // The reloaded upload moves to state 2 both in the manager and in its database row.
        assertEquals(2, LLUploadManager.getInstance().getUploadState());
        assertEquals(2, uploadsInDatabase().get(0).getUploadState());
        // the user discards the draft: the queue and the database are empty again
        LLUploadManager.getInstance().cancelCurrent();
        // cancelCurrent puts the manager in state 4 and deletes the row.
        assertEquals(4, LLUploadManager.getInstance().getUploadState());
        assertTrue(uploadsInDatabase().isEmpty());
    }

    /**
     * Collects the upload rows through DataHelper's callback and waits for it; a null list and an
     * error both give an empty list, so a caller that indexes get(0) fails at once when there are
     * no rows.
     */
    private static List<UploadModel> uploadsInDatabase() {
        List<UploadModel> kept = new ArrayList<>();
        boolean[] done = {false};
        DataHelper.getInstance().getUploadFiles(new DatabaseCallBack<ArrayList<UploadModel>>() {
            @Override public void onSuccess(ArrayList<UploadModel> list) { if (list != null) kept.addAll(list); done[0] = true; }
            @Override public void onError(String message) { done[0] = true; }
        });
        idleUntil(() -> done[0], 10);
        return kept;
    }

    @Test
    public void locationIsStoredAndAdClicksAreCounted() throws Exception {
        LocationManager lm = (LocationManager) LangLandApp.instance.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be enabled for the simulated fix to reach listeners.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // before any fix the location is not ready
        GPSUtil.locationText = "";
        assertFalse(GPSUtil.isLocationReady(Robolectric.buildActivity(Activity.class).setup().get()));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.4);
        here.setLatitude(39.9);
        shadowOf(lm).simulateLocation(here);
        // Starting StartActivity is what reads the fix and saves it, longitude then latitude
        // joined by a comma: 116.4 and 39.9 give "116.4,39.9".
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals("116.4,39.9", GPSUtil.getSavedLocation());
        // a topic published now carries the place it was written at
        signIn("emma@example.com", "stub123");
        UploadModel topic = new UploadModel();
        topic.setLanguage_id("22");
        topic.setContent("Written in Beijing");
        topic.setPay_type(1);
        topic.setTopicLabels(new ArrayList<>());
        Object[] published = {null};
        // Success and error are both recorded, so the wait ends either way; the assertions then
        // read what the stub server stored.
        NetworkManager.getInstance().publishTopic(topic).subscribe(t -> published[0] = t, e -> published[0] = e);
        idleUntil(() -> published[0] != null, 10);
        // The stub keeps topics in a TreeMap, so the last entry is the newest; its JSON body sits
        // in a field named t, read by reflection.
        Object stored = ((java.util.TreeMap<?, ?>) store("topics")).lastEntry().getValue();
        Field json = stored.getClass().getDeclaredField("t");
        json.setAccessible(true);
        com.google.gson.JsonObject t = (com.google.gson.JsonObject) json.get(stored);
        assertEquals("Written in Beijing", t.get("content").getAsString());
        assertEquals("116.4", t.get("lng").getAsString());
        assertEquals("39.9", t.get("lat").getAsString());

        // a home banner tapped opens its page and counts the click on the server
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Advertisement ad = new Advertisement();
        ad.setId(1);
        ad.setIntro("Start Mandarin today");
        ad.setLink_url("http://127.0.0.1:" + serverPort + "/web/course/1");
        // The adapter's view for position 0 is built with a plain FrameLayout as parent; clicking
        // it must start a screen carrying the link in the url extra.
        View banner = new AdvertisementPagerAdapter(main, Collections.singletonList(ad)).getView(0, null, new FrameLayout(main));
        banner.performClick();
        assertEquals(ad.getLink_url(), shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        // The click count for ad id 1 reaches the server in the background and must become exactly
        // 1.
        idleUntil(() -> adClicks(1) == 1, 10);
    }

    // ------------------------------------------------------------------ server state, read only as a check

    private static void deleteTree(File f) {
        // Children go first because File.delete only removes empty directories; each delete is
        // asserted, so a file that cannot be removed fails the test.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        assertTrue(f.delete());
    }

    private static Object store(String field) {
        try {
            // Reads a private static field of the stub server's Store class; reflection errors
            // become an AssertionError, so the helper needs no throws clause.
            Field f = Class.forName("stubserver.Store").getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int serverOnlineState(int uid) {
        try {
            // Accounts are keyed by the int user id, boxed to Integer for the lookup; an unknown
            // id gives null and then a NullPointerException.
            Object account = ((Map<?, ?>) store("accounts")).get(uid);
            Field f = account.getClass().getDeclaredField("onlineState");
            f.setAccessible(true);
            return f.getInt(account);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int adClicks(int id) {
        // An ad that was never clicked has no entry, which counts as 0.
        Integer n = ((Map<Integer, Integer>) store("adClicks")).get(id);
        return n == null ? 0 : n;
    }
}
