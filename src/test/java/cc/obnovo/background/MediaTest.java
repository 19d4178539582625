package cc.obnovo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.PhotoActivity;
import cc.obnovo.activity.VideoPlayerActivity;
import cc.obnovo.component.MyVideoView;
import cc.obnovo.component.TouchImageView;

/** Job 48: a topic's video played full screen, a chat photo viewed and saved. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends AppTestSupport {

    @Test
    public void topicVideoPlaysFullScreenFromWhereTheFeedLeftIt() {
        String url = "http://127.0.0.1:" + serverPort + "/files/video/1.mp4";
        // as TopicView hands a portrait video over when its player goes full screen
        Intent intent = new Intent().putExtra("video_path", url).putExtra("now_duration", 4000).putExtra("player_mode", "V");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        MyVideoView video = (MyVideoView) player.findViewById(R.id.videoView);
        assertEquals(url, shadowOf(video).getVideoPath());
        assertFalse(video.isPlaying());
        shadowOf(video).getOnPreparedListener().onPrepared(null); // the player has buffered the video
        assertTrue(video.isPlaying());
        assertEquals(4000, video.getCurrentPosition());
    }

    @Test
    public void chatPhotoIsShownAndSaved() {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class,
                new Intent().putExtra("image", png.toByteArray())).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((TouchImageView) photo.findViewById(R.id.photo)).getDrawable();
        assertEquals(60, shown.getBitmap().getWidth());

        shadowOf(photo).clickMenuItem(R.id.action_save);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(photo.getString(R.string.savephoto)));
        File saved = new File(toast.substring(photo.getString(R.string.savephoto).length()));
        assertTrue(saved.isFile());
        assertTrue(saved.length() > 0);
    }
}
