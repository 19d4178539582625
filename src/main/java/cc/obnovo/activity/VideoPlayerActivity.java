/*
 * Plays a single video full screen and resumes it at a position handed in by the caller. onCreate
 * hides the title bar, sets the full-screen flags and locks orientation from the "player_mode"
 * extra before calling super.onCreate. initData reads the start position and path from the intent,
 * and initView2 binds the MyVideoView to that path and registers this activity for its callbacks,
 * so initData must run first. Once the player is prepared it starts and seeks, and any full-screen
 * toggle from the controller closes the activity.
 */
package cc.obnovo.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.component.LLMediaController;
import cc.obnovo.component.MyVideoView;

public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, LLMediaController.LLMediaControllerStatusChangedListener {

    private MyVideoView videoView;
    private int duration;
    private String path;
    private String playerMode;

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only "H" (landscape) and "V" (portrait) lock the orientation; a missing or other value
        // leaves the default.
        playerMode = getIntent().getStringExtra("player_mode");
        if ("H".equals(playerMode)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("V".equals(playerMode)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initData() {
        // Handed to seekTo, so it is a millisecond offset; 0 when the extra is absent, which plays
        // from the start.
        duration = getIntent().getIntExtra("now_duration", 0);
        path = getIntent().getStringExtra("video_path");

    }

    @Override
    public void initView2() {
        videoView = (MyVideoView) findViewById(R.id.videoView);

        videoView.setVideoPath(path);
        videoView.setLLMediaControllerVisibilityChangedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.showFullScreenIcon(true);
        videoView.showCloseFullIcon(true);


    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);

    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onPlayStateChanged(int state) {

    }

    @Override
    public void fullScreenStateChanged(int state) {
        // Every state this button reports ends the activity and returns to the caller.
        finish();
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        videoView.playCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false means the error is not handled here, so MediaPlayer goes on to call
        // onCompletion.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoView.start();
        videoView.seekTo(duration);
    }

}
