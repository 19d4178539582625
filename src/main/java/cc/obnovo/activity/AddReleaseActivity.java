/*
 * Second step of a photo topic: shows the photo just taken, lets the user record, play back and
 * reset a voice note of up to a minute (AddReleasePresenter), and goes on to ReleaseModeActivity
 * with the toolbar's next item.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.presenter.AddReleasePresenter;

import com.bumptech.glide.Glide;

/**
 * 添加发布: 图片 + 录音
 */
public class AddReleaseActivity extends BaseActivity {

    private AddReleasePresenter presenter;
    private String path;
    private int type;
    private long duration;

    private ImageView recordButton;
    private TextView timeText;
    private View resetButton;

    private boolean recording = false;
    private long recordStartTime;
    private final Handler timeHandler = new Handler();
    private final Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                long seconds = (System.currentTimeMillis() - recordStartTime) / 1000;
                timeText.setText(seconds < 10 ? "00:0" + seconds : "00:" + seconds);
            } else if (presenter.isPlaying()) {
                timeText.setText(presenter.getTimeText());
            } else {
                return;
            }
            timeHandler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_release);
    }

    @Override
    public void initData() {
        path = getIntent().getStringExtra("img_path");
        type = getIntent().getIntExtra("topic_type", 3);
        presenter = new AddReleasePresenter(this);
        presenter.setTopicLabel((TopicLabel) getIntent().getParcelableExtra("select_topic_label"));
    }

    @Override
    public void initView2() {
        setToolbarTitle(getString(R.string.add_voice));
        ImageView imageView = (ImageView) findViewById(R.id.release_image);
        Glide.with(this).load(path).into(imageView);
        timeText = (TextView) findViewById(R.id.record_time);
        recordButton = (ImageView) findViewById(R.id.record);
        recordButton.setOnClickListener(this);
        resetButton = findViewById(R.id.record_reset);
        resetButton.setOnClickListener(this);
        onReset();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_next) {
            presenter.next();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record:
                presenter.onRecordClick();
                break;
            case R.id.record_reset:
                presenter.reset();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        timeHandler.removeCallbacks(timeTask);
        super.onDestroy();
    }

    public void onRecordStart() {
        recording = true;
        recordStartTime = System.currentTimeMillis();
        recordButton.setImageResource(R.mipmap.recording);
        resetButton.setVisibility(View.GONE);
        timeHandler.post(timeTask);
    }

    public void onRecordFinished(long duration) {
        recording = false;
        this.duration = duration;
        recordButton.setImageResource(R.mipmap.play);
        resetButton.setVisibility(View.VISIBLE);
        timeText.setText("00:" + (duration < 10 ? "0" + duration : duration));
    }

    public void onPlayStart() {
        recordButton.setImageResource(R.mipmap.playing);
        timeHandler.post(timeTask);
    }

    public void onPlayStop() {
        recordButton.setImageResource(R.mipmap.play);
        timeText.setText("00:" + (duration < 10 ? "0" + duration : duration));
    }

    public void onReset() {
        recording = false;
        duration = 0;
        recordButton.setImageResource(R.mipmap.record);
        resetButton.setVisibility(View.GONE);
        timeText.setText(R.string.record_tips);
    }

    /**
     * 录音太短或失败
     */
    public void error() {
        onReset();
        showToast(getString(R.string.record_too_short));
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }
}
