/*
 * Lets the user pick a cover image for a recorded video from candidate image paths passed in by
 * the caller, previewing the choice with Glide. All video details arrive as intent extras in
 * initData and are passed on unchanged when the next menu action is pressed. With update_flag set,
 * the choice goes back to the caller as an activity result; otherwise ReleaseModeActivity opens to
 * continue publishing. Either way this screen then finishes.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.Constants;
import cc.obnovo.datacenter.model.TopicLabel;

import com.bumptech.glide.Glide;

public class SettingVideoCoverActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ImageView coverView;
    private CoverAdapter coverAdapter;
    /**
     * Candidate paths from the "coverPath" extra. The adapter, grid and item clicks are set up
     * only when it holds at least one entry.
     */
    private String[] coverPaths;
    private String videoPath = "";
    /**
     * The selected cover. It starts as the first candidate, changes in onItemClick, and stays null
     * when no candidates were passed.
     */
    private String path;
    private TopicLabel topicLabel;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    private int type;
    /**
     * When true, the caller expects the choice back through setResult instead of a new screen
     * being opened.
     */
    private boolean updateFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_cover);
        setBackNavigation(false);
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    public void initData() {
        videoPath = getIntent().getStringExtra("videoPath");
        coverPaths = getIntent().getStringArrayExtra("coverPath");
        topicLabel = getIntent().getParcelableExtra("select_topic_label");
        duration = getIntent().getLongExtra("duration", 0);
        videoWidth = getIntent().getIntExtra("video_width", Constants.defaultWidth);
        videoHeight = getIntent().getIntExtra("video_height", Constants.DEFAULT_HEIGHT);
        // Fallbacks when the caller omits an extra: duration 0, width and height from Constants,
        // and topic type 3.
        type = getIntent().getIntExtra("topic_type", 3);
        updateFlag = getIntent().getBooleanExtra("update_flag", false);
        if (coverPaths != null && coverPaths.length > 0) {
            coverAdapter = new CoverAdapter(coverPaths);
            path = coverPaths[0];
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //显示确定menu
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //处理menu
        boolean result = false;

        if (item.getItemId() == R.id.action_next) {
            // The result uses the same keys sent to ReleaseModeActivity, minus show_type,
            // topic_type and the topic label.
            if (updateFlag) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("video_path", videoPath);
                returnIntent.putExtra("cover_path", path);
                returnIntent.putExtra("duration", duration);
                returnIntent.putExtra("video_width", videoWidth);
                returnIntent.putExtra("video_height", videoHeight);
                setResult(RESULT_OK, returnIntent);
            } else {
                Intent intent = new Intent(this, ReleaseModeActivity.class);
                intent.putExtra("video_path", videoPath);
                intent.putExtra("cover_path", path);
                // show_type is always 2 here; the topic label is passed on only when one was
                // received.
                intent.putExtra("show_type", 2);
                intent.putExtra("duration", duration);
                intent.putExtra("video_width", videoWidth);
                intent.putExtra("video_height", videoHeight);
                intent.putExtra("topic_type", type);
                if (topicLabel != null) {
                    intent.putExtra("select_topic_label", topicLabel);
                }
                startIntentSlideRight(intent);
            }
            // Finishing in both branches takes this screen off the back stack, so back from the
            // next screen skips the cover picker.
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;

    }

    @Override
    public void initView2() {
        setToolbarTitle(getString(R.string.setting_cover));
        coverView = (ImageView) findViewById(R.id.image);
        GridView coverGrid = (GridView) findViewById(R.id.covers);
        if (coverAdapter != null) {
            coverGrid.setAdapter(coverAdapter);
            coverGrid.setOnItemClickListener(this);
        }

        // Shows the initial selection, the first candidate; when none were passed, path is null
        // here.
        Glide.with(getApplication()).load(path).into(coverView);

    }

    @Override
    public void onClick(View view) {
        coverPaths = getIntent().getStringArrayExtra("coverPath");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


        // position indexes coverPaths directly. This holds because the adapter wraps that same
        // array and the listener is attached only when the adapter exists.
        path = coverPaths[position];
        Glide.with(getApplication()).load(path).into(coverView);
    }

    @Override
    protected boolean isFullscreen() {
        return true;
    }

    private class CoverAdapter extends BaseAdapter {
        private String[] paths;

        public CoverAdapter(String[] urlPaths) {
            this.paths = urlPaths;
        }

        @Override
        public int getCount() {
            // paths is the array given by initData, so grid positions and onItemClick indices line
            // up.
            return paths.length;
        }

        @Override
        public String getItem(int position) {
            return paths[position];
        }

        @Override
        public long getItemId(int id) {
            // Always 0; cells are told apart by position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView cover;
            // Reuses a recycled cell when the grid offers one and inflates grid_view_item only for
            // new cells. That layout's root must be an ImageView for the cast to hold.
            if (convertView != null) {
                cover = (ImageView) convertView;
            } else {
                cover = (ImageView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.grid_view_item, parent, false);
                convertView = cover;
            }
            Glide.with(getApplication()).load(paths[position]).into(cover);
            return convertView;
        }
    }

    /**
     * Always returns true to the base class's back handling, with no other work.
     */
    @Override
    protected boolean navigateUp() {
        return true;
    }

}
