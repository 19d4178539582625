/*
 * Trims one imported video by length before passing it on. onCreate reads the path and duration
 * and creates a fresh session from the shared QuPaiManager client. It also sets up a seek bar in
 * 100 ms steps whose value becomes keepMillis. The released flag records that close or a
 * successful export has already settled the session, and onDestroy discards the session only when
 * neither has.
 */
package com.duanqu.qupaicustomui.trim;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duanqu.qupai.engine.session.VideoSession;
import com.duanqu.qupaicustomui.QuPaiManager;
import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.RecordActivity;

import java.io.File;

/**
 * 视频裁剪界面. Opened with "importVideoPath" and "duration" (ms); the seek bar picks how much of
 * the clip to keep, up to the recorder's longest length. Done imports the clip into a new session,
 * exports it and returns the same result as RecordActivity; close returns RESULT_CANCELED.
 */
public class TrimActivity extends Activity {
    private VideoSession session;
    private String videoPath;
    private long keepMillis;
    private TextView durationText;
    private boolean released;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qupai_trim);
        videoPath = getIntent().getStringExtra("importVideoPath");
        long duration = getIntent().getLongExtra("duration", 0);
        session = QuPaiManager.getInstance().getVideoSessionClient(this).createSession(this);
        // The kept length never exceeds the recorder's maximum: a 45000 ms clip with a 30000 ms
        // maximum gives 30000.
        final long max = Math.min(duration, session.getMaxDurationMillis());
        keepMillis = max;

        ((TextView) findViewById(R.id.trim_video_name)).setText(videoPath == null ? "" : new File(videoPath).getName());
        durationText = (TextView) findViewById(R.id.trim_duration);
        SeekBar seekBar = (SeekBar) findViewById(R.id.trim_seekbar);
        // Each step is 100 ms, so 30000 gives a bar of 300 steps that starts full.
        seekBar.setMax((int) (max / 100));
        seekBar.setProgress((int) (max / 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Values under the minimum are raised to it, or to max for a clip shorter than the
                // minimum: with a 3000 ms minimum, progress 5 gives 3000 rather than 500.
                keepMillis = Math.max(progress * 100L, Math.min(session.getMinDurationMillis(), max));
                updateDuration();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        findViewById(R.id.trim_closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.discard();
                released = true;
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.trim_nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If export fails, the screen stays open and released stays false, so onDestroy
                // still discards the session.
                session.importClip(videoPath, keepMillis);
                if (session.export()) {
                    released = true;
                    setResult(Activity.RESULT_OK, RecordActivity.resultOf(session));
                    finish();
                }
            }
        });
        updateDuration();
    }

    @Override
    protected void onDestroy() {
        if (!released) {
            session.discard();
        }
        super.onDestroy();
    }

    private void updateDuration() {
        // Shows the kept length and the minimum, both in seconds.
        durationText.setText(getString(R.string.qupai_trim_duration, keepMillis / 1000f, session.getMinDurationMillis() / 1000f));
    }
}
