/*
 * Launches the video recorder and passes its result on to the cover-selection screen. onCreate
 * starts the recorder at once; onActivityResult sends the recording's path, thumbnails, duration
 * and size to SettingVideoCoverActivity. The topic label, topic type and update flag arrive as
 * extras and are passed on unchanged. In update mode it waits for the cover screen's result and
 * returns it to its own caller; otherwise it finishes as soon as the cover screen starts.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.RecordResult;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.utils.SharedPreferencesUtil;

import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupaicustomui.RecordActivity;
import com.duanqu.qupaicustomui.engine.session.VideoSessionClientFactoryImpl;

/**
 * 视频录制界面
 */
public class VideoActivity extends BaseActivity {
    private String videoPath = "";

    private long duration;
    /**
     * Chooses whether the cover screen is started for a result (999) or started and left behind.
     */
    private boolean updateFlag = false;
    private TopicLabel topicLabel;
    private int type;
    private String[] thumbnailPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicLabel = getIntent().getParcelableExtra("select_topic_label");
        // Falls back to 3 when the caller sends no topic type.
        type = getIntent().getIntExtra("topic_type", 3);
        updateFlag = getIntent().getBooleanExtra("update_flag", false);
        AppGlobalSetting setting = new AppGlobalSetting(
                getApplicationContext());
        // Read with a default of true and then stored as false below, so every launch after the
        // first reads false.
        boolean hasVideoFlag = setting.getBooleanGlobalItem(
                "Qupai_has_video_exist_in_user_list_pref", true);

        Boolean nextStepDirectly = hasVideoFlag;

        RecordActivity.Request request = new RecordActivity.Request(new VideoSessionClientFactoryImpl(),
                null);

        // Request code 2; the recorder's result is handled by the default branch of
        // onActivityResult.
        request.startForResult(this, 2);

        setting.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref",
                false);
    }

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView2() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not OK, from the recorder or the cover screen, finishes without
        // calling setResult, so the caller receives the default cancelled result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only the cover screen in update mode uses 999; its data is passed back to this
                // activity's caller unchanged.
                case 999:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                default:
                    RecordResult mRecordResult = new RecordResult(data);
                    videoPath = mRecordResult.getPath();
                    // Saves the recording path in shared preferences under "videoPath" as well as
                    // sending it in the intent.
                    SharedPreferencesUtil.putString(LangLandApp.instance, "videoPath", videoPath);
                    thumbnailPaths = mRecordResult.getThumbnail();
                    // Integer division by one million truncates. For example, 15,800,000 becomes
                    // 15.
                    duration = mRecordResult.getDuration() / 1000 / 1000;
                    Intent intent = new Intent(VideoActivity.this,
                            SettingVideoCoverActivity.class);
                    intent.putExtra("coverPath", thumbnailPaths);
                    intent.putExtra("videoPath", videoPath);
                    intent.putExtra("duration", duration);
                    intent.putExtra("video_width", mRecordResult.getVideoWidth());
                    intent.putExtra("video_height", mRecordResult.getVideoHeight());
                    intent.putExtra("topic_type", type);
                    intent.putExtra("update_flag", updateFlag);
                    if (topicLabel != null) {
                        intent.putExtra("select_topic_label", topicLabel);
                    }
                    // In update mode this activity stays alive to relay the cover screen's result;
                    // otherwise it finishes right after starting the cover screen.
                    if (updateFlag) {
                        startActivityForResult(intent, 999);
                    } else {
                        startIntentSlideRight(intent);
                        finish();
                    }
                    break;
            }
        } else {
            finish();
        }
    }
}
