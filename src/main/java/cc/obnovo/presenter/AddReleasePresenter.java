/*
 * Runs the record-then-preview cycle for a voice clip on the add-release screen, then hands the
 * result to the release-mode screen. The status field is a small state machine. A single record
 * button moves it from idle to recording, and the SoundManager callbacks move it to recorded or
 * back from playing. next() packs the image path, topic type, optional clip and chosen topic label
 * into an intent, then closes this screen.
 */
package cc.obnovo.presenter;

import android.content.Intent;

import cc.obnovo.activity.AddReleaseActivity;
import cc.obnovo.activity.ReleaseModeActivity;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.utils.SoundManager;

import java.io.File;

/**
 * 添加发布UIModel
 *
 */

public class AddReleasePresenter implements SoundManager.MediaPlayerListener, SoundManager.MediaRecorderListener{

    private AddReleaseActivity activity;
    private SoundManager soundManager;

    /**
     * Leaves states 1 and 3 only through the SoundManager callbacks, never inside toggleRecording
     * itself.
     */
    private int status = 0;// 0 默认 1 录制中 2 录制完成 3 播放中
    private File file;
    private long duration;//录音时长

    //话题
    private TopicLabel topicLabel;

    public AddReleasePresenter(AddReleaseActivity activity) {
        this.activity = activity;
    }

    public void onRecordClick() {
        toggleRecording();
    }

    /**
     * 开始暂停录音播放
     */
    private void toggleRecording() {
        switch (status) {
            case 0:
                // The SoundManager is fetched only when the first recording starts, so reset() and
                // getTimeText() need a recording to have begun.
                soundManager = SoundManager.getInstance();
                soundManager.startRecording(this);
                activity.onRecordStart();
                status = 1;
                break;
            case 1:
                // Stopping does not change status; onSoundRecordStop later stores the file and
                // moves to state 2.
                soundManager.stopRecording(false);
                break;
            case 2:
                soundManager.playFile(file.getPath(), this);
                activity.onPlayStart();
                status = 3;
                break;
            case 3:
                soundManager.stopPlayback();
                break;
        }
    }

    /**
     * 重置录音
     */
    public void reset() {
        status = 0;
        file = null;
        // status is cleared before stopping playback, so any resulting onSoundPlayStop fails its
        // state 3 check and neither calls onPlayStop nor returns to state 2.
        soundManager.stopPlayback();
        activity.onReset();
    }

    /**
     * 是否播放中
     */
    public boolean isPlaying() {
        return status == 3;
    }

    /**
     * 录音开始
     */
    @Override
    public void onSoundRecordStart() {

    }

    /**
     * 播放时间 格式化
     */
    public String getTimeText() {
        int currentPosition = soundManager.getCurrentPosition();
        // Converts milliseconds to whole seconds, capped at one minute: 7500 gives "00:07", 42000
        // gives "00:42", and 75000 gives "01:00".
        currentPosition = currentPosition / 1000;
        String cp;
        if (currentPosition < 10) {
            cp = "00:0" + currentPosition;
        }else if (currentPosition < 60) {
            cp = "00:" + currentPosition ;
        }else {
            cp = "01:00";
        }
        // duration is printed as seconds, so 5 gives "00:05". A value of 60 or more gives "1:00",
        // without the leading zero that the position uses.
        String total = "00:" + (duration < 10 ? "0" + duration : duration);
        if(duration >= 60){
            total = "1:00";
        }
        return cp + "/" + total;
    }

    /**
     * 录音停止
     *
     * @param file     音频文件
     * @param duration 时长
     */
    @Override
    public void onSoundRecordStop(File file, long duration) {
        this.file = file;
        this.duration = duration;
        status = 2;
        activity.onRecordFinished(duration);
    }

    public void next() {
        // An ongoing recording is stopped first. The file field is set only when onSoundRecordStop
        // arrives, and the voice extras below are added only if it is already set.
        if(1 == status){
            toggleRecording();
        }
        Intent intent = new Intent(activity, ReleaseModeActivity.class);
        intent.putExtra("img_path", activity.getPath());// 图片路径
        intent.putExtra("topic_type", activity.getType());//主题
        if (null != file) {
            intent.putExtra("voice_path", file.getPath());//录音文件
            // The duration extra comes from the activity, not from this presenter's duration
            // field.
            intent.putExtra("duration", activity.getDuration());//录音时间
        }

        if(null != topicLabel){
            intent.putExtra("select_topic_label", topicLabel);//选中标签
        }
        intent.putExtra("show_type",1);
        activity.startIntentSlideRight(intent);
        activity.finish();
    }

    /**
     * 录音取消
     */
    @Override
    public void onSoundRecordCancel() {

    }

    /**
     * 录音错误
     */
    @Override
    public void onSoundRecordError(int error) {
        // An error returns to idle, so the next tap starts a fresh recording.
        status = 0;
        activity.error();
    }

    /**
     * 录音播放开始
     */
    @Override
    public void onSoundPlayStart() {

    }

    /**
     * 录音播放结束
     */
    @Override
    public void onSoundPlayStop() {
        // Only leaves the playing state; after reset() status is 0, so this stop callback is
        // ignored.
        if(3 == status) {
            activity.onPlayStop();
            status = 2;
        }
    }

    /**
     * 录音播放错误
     */
    @Override
    public void onSoundPlayError() {

    }

    public void setTopicLabel(TopicLabel topicLabel) {
        this.topicLabel = topicLabel;
    }
}
