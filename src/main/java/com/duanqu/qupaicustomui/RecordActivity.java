/*
 * Drives one video recording session for a caller that started it through Request.startForResult.
 * onCreate rebuilds the Request from the intent, gets a themed session from its client and wires
 * up the buttons. While recording, a Handler polls the session every 100 ms to refresh the time,
 * the record button text and whether Next is enabled. Recording stops whenever the screen pauses.
 * The session is dropped by close or by a successful import, or handed back through resultOf after
 * a successful export.
 */
package com.duanqu.qupaicustomui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.engine.session.SessionClientFactory;
import com.duanqu.qupai.engine.session.SessionPage;
import com.duanqu.qupai.engine.session.SessionPageRequest;
import com.duanqu.qupai.engine.session.VideoSession;
import com.duanqu.qupai.engine.session.VideoSessionClient;

import java.io.Serializable;

/**
 * 视频录制界面. The record button starts and stops clips; Next exports the session and returns
 * its files as the result (keys RESULT_*); Import opens DraftsActivity, whose trimmed result is
 * passed back unchanged. Closing discards the project and returns RESULT_CANCELED.
 */
public class RecordActivity extends Activity implements SessionPage {

    /**
     * Starts the recorder for a result; forwards to the two SessionPageRequest constructors.
     */
    public static class Request extends SessionPageRequest {

        public Request(SessionPageRequest w) {
            super(w);
        }

        public Request(SessionClientFactory fact, Serializable client) {
            super(fact, client);
        }

        /**
         * attachTo stores the request in the intent so that Request.from in onCreate can read it
         * back.
         */
        public void startForResult(Activity activity, int requestCode) {
            activity.startActivityForResult(attachTo(new Intent(activity, RecordActivity.class)), requestCode);
        }
    }

    /** Result extras (read by RecordResult): movie path (String), thumbnails (String[]), length in microseconds (long), size (int). */
    public static final String RESULT_PATH = "qupai.edit.result.video";
    public static final String RESULT_THUMBNAIL = "qupai.edit.result.thumbnail";
    public static final String RESULT_DURATION = "qupai.edit.result.duration";
    public static final String RESULT_VIDEO_WIDTH = "qupai.edit.result.video_width";
    public static final String RESULT_VIDEO_HEIGHT = "qupai.edit.result.video_height";

    /**
     * Request code for DraftsActivity; onActivityResult handles only this code itself.
     */
    private static final int REQUEST_CODE_IMPORT = 1;

    /**
     * Set first in onCreate and returned by getPageRequest.
     */
    Request _Request;
    private VideoSession session;
    private TextView timeText;
    private Button recordBtn;
    private ImageView nextBtn;
    /**
     * Created with the activity on the main thread, so tick runs there and may touch views.
     */
    private final Handler handler = new Handler();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateState();
            // The tick reschedules itself only while recording, so stopping the session ends the
            // polling after one last update.
            if (session.isRecording()) {
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    public SessionPageRequest getPageRequest() {
        return _Request;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        _Request = (Request) Request.from(this);
        VideoSessionClient client = _Request.getVideoSessionClient(this);
        client.getUISettings().applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qupai_record);

        session = client.createSession(this);
        timeText = (TextView) findViewById(R.id.record_time);
        recordBtn = (Button) findViewById(R.id.record_btn);
        nextBtn = (ImageView) findViewById(R.id.record_nextBtn);
        findViewById(R.id.record_closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unexported project is dropped before the cancelled result is returned.
                session.discard();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.record_importBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drafts screen gets a request built from this screen's request.
                Intent intent = new DraftsActivity.Request(_Request)
                        .attachTo(new Intent(RecordActivity.this, DraftsActivity.class));
                startActivityForResult(intent, REQUEST_CODE_IMPORT);
            }
        });
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.isRecording()) {
                    session.stopRecord();
                } else {
                    session.startRecord();
                    // Polling starts when recording starts; tick stops itself after stopRecord.
                    handler.post(tick);
                }
                updateState();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When export fails, the screen stays open and no result is set.
                if (session.export()) {
                    setResult(Activity.RESULT_OK, resultOf(session));
                    finish();
                }
            }
        });
        updateState();
    }

    private void updateState() {
        long recorded = session.getRecordedMillis();
        // Milliseconds are shown as seconds: 12345 ms recorded out of 30000 ms gives 12.345 and
        // 30.0 to the format string.
        timeText.setText(getString(R.string.qupai_record_time, recorded / 1000f, session.getMaxDurationMillis() / 1000f));
        recordBtn.setText(session.isRecording() ? R.string.qupai_record_stop : R.string.qupai_record_start);
        // Next is enabled once something is recorded and the minimum is reached: with a 3000 ms
        // minimum, 2500 ms keeps it off and 3000 ms turns it on.
        nextBtn.setEnabled(recorded > 0 && recorded >= session.getMinDurationMillis());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recording is stopped whenever the screen leaves the foreground; removing the tick also
        // stops the polling.
        session.stopRecord();
        handler.removeCallbacks(tick);
        updateState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful import replaces this recording: the current session is discarded and the
        // drafts result is passed through unchanged; a cancelled import leaves the recording as it
        // was.
        if (requestCode == REQUEST_CODE_IMPORT) {
            if (resultCode == Activity.RESULT_OK) {
                session.discard();
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The result intent of an exported session.
     */
    public static Intent resultOf(VideoSession session) {
        // TrimActivity also uses this, so both screens return the same five extras.
        Intent data = new Intent();
        data.putExtra(RESULT_PATH, session.getMoviePath());
        data.putExtra(RESULT_THUMBNAIL, session.getThumbnailPaths());
        data.putExtra(RESULT_DURATION, session.getDurationMicros());
        data.putExtra(RESULT_VIDEO_WIDTH, session.getVideoWidth());
        data.putExtra(RESULT_VIDEO_HEIGHT, session.getVideoHeight());
        return data;
    }
}
