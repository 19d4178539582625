/*
 * Singleton that plays voice-message audio through MediaPlayer and records AMR-NB voice clips
 * through MediaRecorder, with one playState shared by both. play obtains a sound element's bytes,
 * caches them as a file named after the element's uuid and hands the path to playFile. playFile
 * prepares the player asynchronously and only then starts it, takes a wake lock and watches the
 * proximity sensor to switch the audio mode. Starting playback or recording first calls
 * stopPlayback, so at most one player is live. stopRecording ends each take and is also reached
 * from the recorder's error and info callbacks.
 */
package cc.obnovo.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.PowerManager;

import cc.obnovo.app.LangLandApp;
import cc.obnovo.asynctask.FileTaskCallBack;

import com.tencent.TIMSoundElem;
import com.tencent.TIMValueCallBack;

import java.io.File;

public class SoundManager implements SensorEventListener, MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener {

    /**
     * Values for playState; stopPlayback returns at once only when it is IDLE, so a preparing or
     * playing player is always torn down.
     */
    private static final int PLAYING = 1;
    private static final int RECORDING = 2;
    private static final int IDLE = 0;
    /**
     * Created eagerly on class load, so LangLandApp.instance must already be set before
     * getInstance is first called.
     */
    private static SoundManager instance = new SoundManager();
    private int playState = IDLE;
    private Sensor proximitySensor;
    private SensorManager sensorManager;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private AudioManager mAudioManager;
    /**
     * Uuid of the element being fetched or played, set before its bytes arrive so callers can tell
     * which element is active; cleared on every error, completion and stop path.
     */
    private String playingUuid = null;
    /**
     * True only after pause() actually paused a playing player; start() resumes only then, and
     * playFile resets it for a new clip.
     */
    private boolean pause = false;
    private MediaRecorder recorder;
    private File recordFile;
    private long recordStartTime;
    /**
     * Wall-clock length of the last take in milliseconds, computed in stopRecording only while a
     * recorder exists.
     */
    private long recordDuration;
    private MediaRecorderListener recordListener;
    private MediaPlayer mMediaPlayer;
    /**
     * Set in playFile right after prepareAsync and cleared in onPrepared and onError.
     */
    private MediaPlayer preparingPlayer;
    /**
     * Listener of the current clip; stopPlayback sends it onSoundPlayStop, so a clip cut short by
     * a new play or a recording still reports its end.
     */
    private MediaPlayerListener playListener;

    private SoundManager() {
        sensorManager = (SensorManager) LangLandApp.instance.getSystemService(Context.SENSOR_SERVICE);
        powerManager = (PowerManager) LangLandApp.instance.getSystemService(Context.POWER_SERVICE);
        mAudioManager = (AudioManager) LangLandApp.instance.getSystemService(Context.AUDIO_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Acquired in onPrepared with the clip's duration as timeout, so the screen stays on for
        // the length of the clip and the lock lapses by itself.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "SoundManager");
    }

    public static SoundManager getInstance() {
        return instance;
    }

    public String getPlayingUuid() {
        return playingUuid;
    }

    /**
     * Stops any current clip, whose listener then gets onSoundPlayStop, before requesting the new
     * element's bytes; if they cannot be obtained, playingUuid is cleared and onSoundPlayError is
     * reported.
     */
    public void play(final TIMSoundElem elem, final MediaPlayerListener listener) {
        stopPlayback();
        playingUuid = elem.getUuid();
        elem.getSound(new TIMValueCallBack<byte[]>() {

            @Override
            public void onError(int code, String desc) {
                playingUuid = null;
                listener.onSoundPlayError();

            }

            @Override
            public void onSuccess(byte[] data) {
                // Cache file <uuid>.amr in FileManager's directory 1; when it already exists the
                // received bytes are not written again and the file is played directly.
                final File file = new File(FileManager.getInstance().getDirectory(1), elem.getUuid() + ".amr");
                if (file.exists()) {
                    playFile(file.getAbsolutePath(), listener);
                } else {
                    final String filePath = file.getAbsolutePath();
                    // Writes the bytes asynchronously; onPostExecute carries a Boolean success
                    // flag that handleResult turns into playback or an error report.
                    AndroidUtilities.writeFile(filePath, data, new FileTaskCallBack() {

                        @Override
                        public void onCancelled(Object result) {
                            handleCancel((Boolean) result);

                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onPostExecute(Object result) {
                            handleResult((Boolean) result);

                        }

                        @Override
                        public void onPreExecute() {

                        }

                        public void handleResult(Boolean result) {
                            if (result) {
                                playFile(filePath, listener);
                            } else {
                                playingUuid = null;
                                listener.onSoundPlayError();
                            }
                        }

                        public void handleCancel(Boolean cancel) {
                        }

                    });
                }
            }
        });
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // Any exception from the player, such as one thrown in an illegal state, is swallowed and
        // leaves pause unchanged.
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                pause = true;
            }
        } catch (Exception e) {

        }
    }

    /**
     * 继续播放
     */
    public void start() {
        try {
            if (mMediaPlayer != null && pause) {
                mMediaPlayer.start();
                pause = false;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Plays a local file path. The listener gets onSoundPlayStart before preparation and again in
     * onPrepared when sound actually starts; completion gives onSoundPlayStop and failure gives
     * onSoundPlayError.
     */
    public void playFile(String name, final MediaPlayerListener listener) {
        pause = false;
        // Releases the previous player and notifies its listener before the new player is created.
        stopPlayback();
        listener.onSoundPlayStart();

        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setDataSource(name);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    preparingPlayer = null;
                    mp.start();
                    // mMediaPlayer is assigned only once prepared; until then the player is held
                    // in preparingPlayer so stopPlayback can release it.
                    mMediaPlayer = mp;
                    playListener = listener;
                    listener.onSoundPlayStart();
                    playState = PLAYING;
                    // getDuration is in milliseconds, so a 4 s clip holds the lock for 4000 ms.
                    wakeLock.acquire(mMediaPlayer.getDuration());
                    // Registers the singleton, which is this object, so onSensorChanged can switch
                    // between normal and in-call mode while the clip plays.
                    sensorManager.registerListener(SoundManager.getInstance(), proximitySensor,
                            SensorManager.SENSOR_DELAY_NORMAL);
                    // Each clip starts in normal mode; only a near reading from the sensor changes
                    // it.
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                }
            });

            // Tears down the same state as stopPlayback but reports onSoundPlayError instead of
            // onSoundPlayStop.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    preparingPlayer = null;
                    mMediaPlayer = null;
                    playListener = null;
                    mp.release();
                    sensorManager.unregisterListener(getInstance());
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                    playingUuid = null;
                    if (listener != null) {
                        listener.onSoundPlayError();
                    }
                    playState = IDLE;
                    return false;
                }
            });

            // Normal end of the clip: releases the player, stops sensor updates, resets the mode
            // and reports onSoundPlayStop.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mMediaPlayer = null;
                    playListener = null;
                    mp.release();
                    sensorManager.unregisterListener(getInstance());
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                    playingUuid = null;
                    if (listener != null) {
                        listener.onSoundPlayStop();
                    }
                    playState = IDLE;
                }
            });
            player.prepareAsync();
            // Set after prepareAsync so that a stopPlayback during preparation releases this
            // player; playState PLAYING keeps stopPlayback from returning early.
            preparingPlayer = player;
            playListener = listener;
            playState = PLAYING;

        } catch (Exception ex) {
            // Reached when the player cannot be set up, for example when setDataSource cannot open
            // the path; the partly built player is released and the listener, which already had
            // onSoundPlayStart, gets onSoundPlayError.
            ex.printStackTrace();
            if (player != null) {
                player.release();
            }
            mMediaPlayer = null;
            playListener = null;
            playingUuid = null;
            listener.onSoundPlayError();
            playState = IDLE;
        }
    }

    public void stopPlayback() {
        // Besides skipping work, this keeps a listener from hearing onSoundPlayStop twice, since
        // playListener is not cleared below.
        if (playState == IDLE) {
            return;
        }
        if (mMediaPlayer != null) {
            // A prepared player is stopped before release; a preparing one below is only released.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (preparingPlayer != null) {
            preparingPlayer.release();
            preparingPlayer = null;
        }
        if (playListener != null) {
            playListener.onSoundPlayStop();
        }
        playingUuid = null;
        // Unregisters the proximity listener and resets the audio mode, which onSensorChanged may
        // have set to in-call.
        sensorManager.unregisterListener(this);
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        playState = IDLE;
    }

    public void startRecording(final MediaRecorderListener listener) {
        stopPlayback();
        // Set after stopPlayback, which would otherwise reset the state to IDLE.
        playState = RECORDING;
        recordListener = listener;
        try {
            // Removes a leftover file named exactly record.tmp; createTempFile below adds a random
            // part to the name, so each take gets its own file in directory 4.
            File tempFile = new File(FileManager.getInstance().getDirectory(4), "record.tmp");
            if (tempFile.exists()) {
                tempFile.delete();
            }
            recordFile = File.createTempFile("record", ".tmp", FileManager.getInstance().getDirectory(4));
            // A recorder is built and prepared only when none exists; stopRecording releases it
            // and sets it to null, so normally each take gets a new recorder bound to the new
            // file.
            if (recorder == null) {
                //实例化/和初始化MediaRecorder
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // Caps a take at 60000 ms; reaching the cap raises onInfo, which ends the take as
                // a normal stop.
                recorder.setMaxDuration(60000);
                recorder.setOutputFile(recordFile.getAbsolutePath());
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.prepare();
            }
            //设置录音监听器
            recorder.setOnErrorListener(this);
            // onError cancels the take and onInfo finishes it.
            recorder.setOnInfoListener(this);
            //开始录音
            recordListener.onSoundRecordStart();
            // The start time is taken just before recorder.start, after the listener has been told
            // the take began.
            recordStartTime = System.currentTimeMillis();
            recorder.start();
        } catch (Exception e) {
            // Any failure while setting up or starting reaches the listener as a cancel, and the
            // recorder is released.
            stopRecording(true);
        }
    }

    public void stopRecording(boolean cancel) {
        if (recorder != null) {
            //设置录音监听器空
            recorder.setOnErrorListener(null);
            // Listeners are removed first so no recorder callback calls stopRecording again while
            // this call tears the recorder down.
            recorder.setOnInfoListener(null);

            // Wall-clock time since startRecording; when no recorder exists it is not recomputed.
            recordDuration = System.currentTimeMillis() - recordStartTime;
            try {
                //录音结束
                recorder.stop();
            } catch (Exception e) {
                // MediaRecorder.stop throws when no valid audio was captured, for example when
                // stopped right after start; the exception is printed and the recorder is still
                // released in finally.
                e.printStackTrace();
            } finally {
            	recorder.release();
                recorder = null;
            }
        }

        if (recordListener != null) {
            if (cancel) {
                recordListener.onSoundRecordCancel();
            } else {
                // Takes shorter than one second are reported as error 1 instead of a result.
                if (recordDuration < 1000) {
                    recordListener.onSoundRecordError(1);
                } else {
                    // Milliseconds are rounded up to whole seconds: 2500 gives 3, 3000 gives 3,
                    // 1001 gives 2.
                    recordListener.onSoundRecordStop(recordFile, recordDuration % 1000 == 0 ? recordDuration / 1000 : (recordDuration / 1000) + 1);
                }
            }
        }
        playState = IDLE;
        recordListener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // values[0] is the distance reading; at or beyond the sensor's maximum range nothing is
        // near and normal mode is kept, while a nearer reading, such as the phone held to the ear,
        // switches to in-call mode.
        if (sensorEvent.values[0] >= proximitySensor.getMaximumRange()) {

            if (mAudioManager.getMode() != mAudioManager.MODE_NORMAL) {
                mAudioManager.setMode(mAudioManager.MODE_NORMAL);
            }

        } else {

            if (mAudioManager.getMode() != mAudioManager.MODE_IN_CALL) {
                mAudioManager.setMode(mAudioManager.MODE_IN_CALL);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * 停止录音
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // The listener hears error 0 and then, through stopRecording(true), onSoundRecordCancel as
        // well.
        recordListener.onSoundRecordError(0);
        stopRecording(true);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Every info event, including reaching the 60000 ms cap, ends the take as a normal stop
        // with a result.
        stopRecording(false);
    }

    public static int getDurationWidth(TIMSoundElem elem) {
        return getWidthForDuration(elem.getDuration());
    }

    /**
     * Width grows linearly from 60 dp at 0 by up to 183 dp; for example, 30 gives dp(60) + dp(183)
     * * 30 / 60, about 60 + 91.5 dp, and values of 60 or more are clamped to 243 dp.
     */
    public static int getWidthForDuration(long duration) {
        int minSize = AndroidUtilities.dp(60.0F);
        if (duration >= 60) {
            return AndroidUtilities.dp(243.0F);
        }
        return (int) (minSize + (AndroidUtilities.dp(183.0F) * duration / 60));
    }

    /**
     * Returns 0 while no prepared player exists, including while one is still preparing.
     */
    public int getCurrentPosition() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
    }

    /**
     * onSoundRecordError receives 0 for a recorder error and 1 for a take under one second;
     * onSoundRecordStop receives the duration in rounded-up seconds.
     */
    public interface MediaRecorderListener {
        public void onSoundRecordStart();

        public void onSoundRecordStop(File file, long duration);

        public void onSoundRecordCancel();

        public void onSoundRecordError(int error);
    }

    /**
     * onSoundPlayStop covers both a finished clip and one interrupted through stopPlayback.
     */
    public interface MediaPlayerListener {
        public void onSoundPlayStart();

        public void onSoundPlayStop();

        public void onSoundPlayError();
    }
}
