/*
 * Runs one voice clip through idle, recording, recorded and playing states, turning each toggle
 * into a SoundManager call and mirroring the result on the activity. toggleRecording moves idle to
 * recording and recorded to playing. The SoundManager listener callbacks move the state out of
 * recording and playing. loadAudio reuses a local copy of a remote clip or downloads it, then
 * starts playback through the same state machine. getTimeLabel formats the playback position
 * against the clip length, both capped at one minute.
 */
package cc.obnovo.presenter;

import cc.obnovo.activity.UserSelfIntroductionActivity;
import cc.obnovo.download.DownloadFile;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.SoundManager;

import java.io.File;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class UserSelfIntroductionPresenter implements LifecycleCallbacks, SoundManager.MediaPlayerListener, SoundManager.MediaRecorderListener {

    private long duration;
    private File file;
    private int status;
    private UserSelfIntroductionActivity activity;
    private SoundManager soundManager;
    private UserSelfIntroductionPresenter.View view;

    public UserSelfIntroductionPresenter(UserSelfIntroductionActivity activity) {
        this.status = 0;
        this.activity = activity;
        this.soundManager = SoundManager.getInstance();
    }


    /**
     * getTimeLabel reads this value as whole seconds; onSoundRecordStop overwrites it after each
     * recording.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setView(UserSelfIntroductionPresenter.View view) {
        this.view = view;
    }

    public void toggleRecording() {
        advance();
    }

    // 0: 空闲, 1: 录音中, 2: 已录制, 3: 播放中
    private void advance() {
        // States 1 and 3 do not change status here; the state only leaves them when
        // onSoundRecordStop sets 2, onSoundRecordError sets 0 or onSoundPlayStop returns 3 to 2.
        switch (this.status) {
            case 0:
                soundManager.startRecording(this);
                activity.showRecordingStarted();
                this.status = 1;
                return;
            case 1:
                // Status stays 1 here and becomes 2 only when onSoundRecordStop delivers the file.
                soundManager.stopRecording(false);
                return;
            case 2:
                // The file must be non-null here; it is set by onSoundRecordStop, loadAudio or
                // setFile.
                soundManager.playFile(this.file.getPath(), this);
                activity.showPlaying();
                this.status = 3;
                return;
            case 3:
                soundManager.stopPlayback();
                return;
            default:
                return;
        }
    }

    public void reset() {
        // Status is cleared before stopPlayback, so if a stop callback follows, the guard in
        // onSoundPlayStop leaves the state idle.
        this.status = 0;
        this.file = null;
        this.soundManager.stopPlayback();
        activity.showRecordingStopped();
    }

    public boolean isPlaying() {
        return this.status == 3;
    }

    public interface View {
        void showRecordingStarted();

        void showRecordingStopped();

        void onRecordFinished(long time, File audioFile);

        void restoreVoice(long time);

        void showPlaying();

        void showPlayStopped();
    }

    public String getTimeLabel() {
        /*
            当播放长度大于等于60时显示1:00
         */
        int pos = soundManager.getCurrentPosition() / 1000;
        // Seconds are rounded down and then incremented, so 9400 ms gives 9, then 10, which shows
        // "00:10". 59999 ms reaches 60 and shows "01:00".
        String playingLabel = (++pos) < 10 ? "00:0" + pos : pos >= 10 && pos < 60 ? "00:" + pos : "01:00";
        String playEndLabel = "";
        // A duration of 7 gives "00:07", 45 gives "00:45", and anything from 60 up gives "1:00".
        if (duration >= 60) {
            playEndLabel = "1:00";
        } else {
            if (duration < 10) playEndLabel += "0";
            playEndLabel += duration;
            playEndLabel = "00:" + playEndLabel;
        }
        playingLabel += "/" + playEndLabel;
        return playingLabel;
    }

    @Override
    public void onSoundRecordStart() {

    }

    @Override
    public void onSoundRecordStop(File file, long duration) {
        this.file = file;
        this.duration = duration;
        this.status = 2;
        activity.onRecordFinished(this.duration, this.file);
    }

    @Override
    public void onSoundRecordCancel() {

    }

    @Override
    public void onSoundRecordError(int code) {
        activity.showToast("播放文件失败");
        // A recorder error clears the file and returns the state to idle.
        reset();
    }

    @Override
    public void onSoundPlayStart() {

    }

    @Override
    public void onSoundPlayStop() {
        // Acts only while playing, so a stop during idle or recording leaves the state unchanged.
        if (3 == this.status) {
            activity.showPlayStopped();
            this.status = 2;
        }
    }

    @Override
    public void onSoundPlayError() {

    }

    /**
     * Sets the state directly without starting or stopping any sound, so the caller must keep it
     * consistent with file.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void loadAudio(String audioUrl) {
        /*
            如果我的音频文件在本地还存在的话，那么就直接播放，
            如果不在了，那么就去重新下载
         */
        String fileName = audioUrl.substring(audioUrl.lastIndexOf("/") + 1, audioUrl.length());
        this.file = AndroidUtilities.getMusicFile(fileName);
        if (file.exists()) {
            // Forcing state 2 makes toggleRecording take the playback branch.
            this.status = 2;
            toggleRecording();
        } else {
            DownloadFile downloadFile = new DownloadFile();
            // The subscriber runs on the Android main thread. Playback uses the file path set
            // above, not the path that onNext receives.
            downloadFile.downloadFile(audioUrl, file.getPath(), AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed download is only printed, and the state does not change.
                            System.out.println(e.getMessage());
                        }

                        @Override
                        public void onNext(Object o) {
                            onDownloaded((String) o);
                        }

                        // 下载成功
                        public void onDownloaded(String path) {
                            status = 2;
                            toggleRecording();
                        }
                    });

        }
    }

    public void setFile(File audioFile) {
        this.file = audioFile;
    }
}
