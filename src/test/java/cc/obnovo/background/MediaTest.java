/*
 * Drives the media screens end to end under Robolectric. A portrait video topic goes through the
 * real upload and publish calls against the local test server, then plays inline and in the
 * full-screen player. A PNG is shown and saved by the photo viewer, and a course page's gallery
 * link opens the gallery. Device pictures reach both album pickers through an in-memory media
 * store provider. Each screen is built from the intent the previous one started.
 * mountStorageWithMediaStore() must run before deviceAlbum(), so that its inserts reach the
 * registered provider.
 */
package cc.obnovo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.ChoosePictureActivity;
import cc.obnovo.activity.GalleryActivity;
import cc.obnovo.activity.ImageGridActivity;
import cc.obnovo.activity.PhotoActivity;
import cc.obnovo.activity.PicActivity;
import cc.obnovo.activity.VideoPlayerActivity;
import cc.obnovo.activity.TopicInfoActivity;
import cc.obnovo.activity.WebActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.LLMediaController;
import cc.obnovo.component.MyVideoView;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.upload.FileUploadCallBack;
import cc.obnovo.upload.FileUploadManager;
import cc.obnovo.upload.UploadModel;
import cc.obnovo.component.TouchImageView;

/** A topic's video played full screen and left again, a chat photo viewed and saved, pictures picked from the device's album. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends AppTestSupport {

    @Test
    public void topicVideoPlaysFullScreenFromWhereTheTopicLeftIt() throws Exception {
        signIn("emma@example.com", "stub123");
        File videoFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "vlog.mp4");
        // The content is only bytes to upload; nothing decodes it, and the test only compares the
        // address it ends up at.
        Files.write(videoFile.toPath(), "a short portrait video".getBytes("UTF-8"));
        File coverFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(coverFile)) {
            // A real 36x64 JPEG keeps the cover's 9:16 shape, the same as the 360x640 video size
            // set below (36/64 = 360/640 = 0.5625).
            Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Blocks until the upload callback delivers the storage key, so the URL is final before
        // the topic is built.
        String url = uploaded(videoFile, "uploads/topic_video");
        UploadModel upload = new UploadModel(); // a portrait video topic, as the publish screen sends it
        upload.setShow_type(2);
        upload.setLanguage_id("22");
        upload.setContent("My first vlog");
        upload.setPay_type(1);
        upload.setTopicLabels(new ArrayList<>());
        upload.setVideoUrl(url);
        upload.setCoverUrl(uploaded(coverFile, "uploads/topic_cover"));
        upload.setVideo_width(360);
        upload.setVideo_height(640);
        // A one-element array lets the subscriber lambda store the result, because captured locals
        // must be effectively final.
        Topic[] topic = {null};
        NetworkManager.getInstance().publishTopic(upload).subscribe(t -> topic[0] = t);
        idleUntil(() -> topic[0] != null, 10);
        TopicInfoActivity info = Robolectric.buildActivity(TopicInfoActivity.class,
                new Intent().putExtra("topic_id", topic[0].getId())).setup().get();
        // The play control is waited for rather than clicked at once; the test only goes on once
        // the screen makes it visible.
        idleUntil(() -> info.findViewById(R.id.play).getVisibility() == View.VISIBLE, 10);
        info.findViewById(R.id.play).performClick();
        MyVideoView inline = (MyVideoView) info.findViewById(R.id.videoView);
        assertEquals(url, shadowOf(inline).getVideoPath());
        // Fires the prepared listener the screen registered on the view, which stands for the
        // media being ready; the null player argument is passed straight through.
        shadowOf(inline).getOnPreparedListener().onPrepared(null);
        inline.seekTo(4000); // four seconds in, the user goes full screen
        // Reaches the controller's button through reflection, since the controller draws in its
        // own window and not in the activity's view tree.
        fullScreenButton(inline).performClick();

        Intent intent = shadowOf(info).getNextStartedActivity();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Portrait is expected because the topic was published 360 wide by 640 high.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        MyVideoView video = (MyVideoView) player.findViewById(R.id.videoView);
        assertEquals(url, shadowOf(video).getVideoPath());
        // The player must not start until the video is prepared; the next line simulates that.
        assertFalse(video.isPlaying());
        shadowOf(video).getOnPreparedListener().onPrepared(null); // the player has buffered the video
        assertTrue(video.isPlaying());
        // The 4000 ms position set on the inline view travels to the player through the started
        // intent.
        assertEquals(4000, video.getCurrentPosition());
        // the controller's button now leaves full screen, back to the topic
        TextView exit = fullScreenButton(video);
        // Inside the player the same controller button carries the close label and leaves full
        // screen.
        assertEquals(player.getString(R.string.video_close_full_screen), exit.getText().toString());
        exit.performClick();
        assertTrue(player.isFinishing());
    }

    /** The address the file is served at once uploaded to the storage. */
    private static String uploaded(File file, String folder) {
        String[] key = {null};
        // Only onSuccess records anything, so a failed upload leaves the key null and the wait
        // below runs out after its limit of 20.
        FileUploadManager.uploadPublic(file, folder, new FileUploadCallBack() {
            @Override public void onSuccess(String k) { key[0] = k; }
            @Override public void onFail(String tip, String k) { }
            @Override public void upProgress(double percent, String k) { }
        });
        idleUntil(() -> key[0] != null, 20);
        return "http://127.0.0.1:" + serverPort + "/" + key[0];
    }

    /** The full-screen button of the video view's controller (the controller shows in a window of its own). */
    private static TextView fullScreenButton(MyVideoView view) throws Exception {
        // The field names must match the private fields of MyVideoView and LLMediaController;
        // renaming either breaks this with NoSuchFieldException.
        Field controller = MyVideoView.class.getDeclaredField("controller");
        controller.setAccessible(true);
        Field button = LLMediaController.class.getDeclaredField("fullScreenButton");
        button.setAccessible(true);
        return (TextView) button.get(controller.get(view));
    }

    @Test
    public void chatPhotoIsShownAndSaved() {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG bytes travel in the "image" extra, so the viewer must decode them from the
        // intent.
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class,
                new Intent().putExtra("image", png.toByteArray())).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((TouchImageView) photo.findViewById(R.id.photo)).getDrawable();
        // Width 60 shows the drawable came from the 60x40 bitmap passed in.
        assertEquals(60, shown.getBitmap().getWidth());

        shadowOf(photo).clickMenuItem(R.id.action_save);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast is the savephoto text followed by the saved file's path; the assert message
        // shows the whole toast when the prefix is missing.
        assertTrue(toast, toast.startsWith(photo.getString(R.string.savephoto)));
        // Stripping the prefix leaves the path: a toast of prefix + "/dir/x.png" yields
        // "/dir/x.png".
        File saved = new File(toast.substring(photo.getString(R.string.savephoto).length()));
        assertTrue(saved.isFile());
        assertTrue(saved.length() > 0);
    }

    /** The picture on a course's page opens the gallery on the picture the server serves. */
    @Test
    public void coursePictureOpensTheGallery() throws Exception {
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", HttpConstants.COURSE_DETAILS_URL + "/1")).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.webview);
        // Fetches the page the web view last loaded straight from the server, because the shadow
        // web view does not render HTML.
        String html = new String(new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        // Finds the first link using the langland gallery scheme inside an href attribute.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"(langland://gallery[^\"]*)\"").matcher(html);
        assertTrue(html, link.find());
        // Hands the link to the page's WebViewClient as a tap would; the client starts the gallery
        // instead of loading the link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        Intent open = shadowOf(page).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        // One page in the pager means the link carried a single picture address.
        assertEquals(1, ((android.support.v4.view.ViewPager) gallery.findViewById(R.id.view_pager)).getAdapter().getCount());
        java.net.HttpURLConnection picture = (java.net.HttpURLConnection) new java.net.URL(open.getStringArrayExtra("url")[0]).openConnection();
        // Requests the picture at the first address to check that the server really serves a PNG
        // there.
        assertEquals("image/png", picture.getContentType());
    }

    @Test
    public void albumPictureIsPickedFromAnotherFolderAndSent() throws Exception {
        // Must come before both the empty-album check and deviceAlbum(), so that queries and
        // inserts reach the provider.
        mountStorageWithMediaStore();
        // nothing in the album yet: the chooser says so
        Robolectric.buildActivity(ChoosePictureActivity.class, new Intent()).setup();
        // With no rows in the store, the chooser reports no data by a toast instead of showing a
        // grid.
        idleUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()), 10);
        // Index 0 is IMG_1 (added at 100), 1 is IMG_2 (300, the newest) and 2 is the screenshot
        // (200).
        File[] pictures = deviceAlbum();
        File newest = pictures[1];
        File shot = pictures[2];
        // as a conversation opens the album chooser
        ChoosePictureActivity chooser = Robolectric.buildActivity(ChoosePictureActivity.class, new Intent()).setup().get();
        GridView grid = (GridView) chooser.findViewById(R.id.id_gridView);
        idleUntil(() -> grid.getAdapter() != null, 10);
        // the folder of the newest picture comes first, newest first
        assertEquals("2", ((TextView) chooser.findViewById(R.id.id_total_count)).getText().toString());
        assertEquals(newest, grid.getAdapter().getItem(0));

        // The bottom bar opens the folder list in a popup window, which is fetched from the
        // application shadow.
        chooser.findViewById(R.id.id_bottom_ly).performClick();
        ListView folders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_list_dir);
        assertEquals(2, folders.getCount());
        // Position 0 is Camera, so position 1 selects the Screenshots folder with its single
        // picture.
        folders.performItemClick(null, 1, 1); // Screenshots
        assertEquals("1", ((TextView) chooser.findViewById(R.id.id_total_count)).getText().toString());
        // Lets the main looper run so the grid lays out its children before getChildAt(0) is read.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).findViewById(R.id.id_item_image).performClick();
        shadowOf(chooser).clickMenuItem(R.id.action_send);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The result carries the chosen paths as a string list under "data".
        assertEquals(Collections.singletonList(shot.getPath()), shadowOf(chooser).getResultIntent().getStringArrayListExtra("data"));
    }

    @Test
    public void albumFolderPictureIsHandedBackToTheCaller() throws Exception {
        mountStorageWithMediaStore();
        File[] pictures = deviceAlbum();
        // as the profile editor opens the album for a new photo
        PicActivity album = Robolectric.buildActivity(PicActivity.class, new Intent().putExtra("mode", 1)).setup().get();
        GridView folders = (GridView) album.findViewById(R.id.gridview);
        // Camera, with two pictures, comes before Screenshots, with one.
        assertEquals(2, folders.getCount()); // the larger folder first: Camera
        folders.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult toGrid = shadowOf(album).getNextStartedActivityForResult();
        // The folder grid is opened for a result with request code 7, and the same code comes back
        // as the result code.
        assertEquals(7, toGrid.requestCode);
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, toGrid.intent).setup().get();
        GridView photos = (GridView) grid.findViewById(R.id.gridview);
        assertEquals(2, photos.getCount());
        // Position 0 is IMG_2, added at 300, newer than IMG_1 at 100.
        photos.performItemClick(null, 0, 0); // the newest comes first
        assertTrue(grid.isFinishing());
        assertEquals(7, shadowOf(grid).getResultCode());
        assertEquals(pictures[1].getPath(), shadowOf(grid).getResultIntent().getStringExtra("pic_path"));
        // the album hands the pick on to the screen that opened it
        shadowOf(album).receiveResult(toGrid.intent, 7, shadowOf(grid).getResultIntent());
        assertTrue(album.isFinishing());
        assertEquals(7, shadowOf(album).getResultCode());
        assertEquals(pictures[1].getPath(), shadowOf(album).getResultIntent().getStringExtra("pic_path"));
    }

    private static void mountStorageWithMediaStore() {
        // The album screens read pictures only while external storage reports mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the provider under the media store authority, so the app's content resolver
        // calls land in DeviceMediaStore.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Two photos in DCIM/Camera and a screenshot between them in age, known to the media store. */
    private static File[] deviceAlbum() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        return new File[] {addImage(new File(storage, "DCIM/Camera"), "IMG_1.jpg", 100),
                addImage(new File(storage, "DCIM/Camera"), "IMG_2.jpg", 300),
                addImage(new File(storage, "Pictures/Screenshots"), "Screen_1.png", 200)};
    }

    /** A real picture file, added to the media store as the device's media scanner adds it. */
    private static File addImage(File dir, String name, long added) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(
                    name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file time is in milliseconds while DATE_ADDED is in seconds: 300 becomes 300000.
        file.setLastModified(added * 1000);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
        row.put(MediaStore.Images.Media.DATE_ADDED, added);
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.TITLE, name.substring(0, name.indexOf('.')));
        row.put(MediaStore.Images.Media.SIZE, file.length());
        // Hashing the lowercased folder path gives both Camera files one bucket id and the
        // screenshot another.
        row.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(dir.getPath().toLowerCase().hashCode()));
        // The bucket display name is the last path segment, such as "Camera" or "Screenshots".
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** The device's media store: image rows and their thumbnails, in SQLite as on a device. */
    public static class DeviceMediaStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path creates an in-memory database, so each provider instance starts empty.
            db = SQLiteDatabase.create(null);
            // The column names match the MediaStore.Images.Media keys used by addImage, so
            // inserted rows map straight onto them.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, date_added INTEGER,"
                    + " _display_name TEXT, title TEXT, _size INTEGER, bucket_id TEXT, bucket_display_name TEXT, picasa_id TEXT)");
            db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, _data TEXT)");
            return true;
        }

        private static String table(Uri uri) {
            // Only URIs whose path ends in /thumbnails use the thumbnails table; every other URI
            // reads and writes images.
            return uri.getPath().endsWith("/thumbnails") ? "thumbnails" : "images";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Selection, arguments and sort order pass through unchanged, without grouping.
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that id is
            // appended to the URI.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
