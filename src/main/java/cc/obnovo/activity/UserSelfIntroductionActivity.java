/*
 * An Android screen for editing a user's self-introduction: a text of up to 350 characters plus
 * one optional voice clip, with recording and playback run by UserSelfIntroductionPresenter, which
 * reports back through the View callbacks on this class. Intent extras "content", "length" and
 * "path" seed the text and any earlier clip. A finished recording is copied to the local file
 * self.amr. Submitting uploads that copy when there is one and returns result code 4 with the
 * text, clip path and length. Leaving returns code 3, after a confirmation dialog when isUpdate is
 * set.
 */
package cc.obnovo.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.component.AlertDialog;
import cc.obnovo.presenter.UserSelfIntroductionPresenter;
import cc.obnovo.upload.FileUploadCallBack;
import cc.obnovo.upload.FileUploadManager;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.FileUtils;
import cc.obnovo.utils.SoftInputUtil;
import cc.obnovo.utils.SoundManager;
import cc.obnovo.utils.StringUtil;

import java.io.File;

/**
 * description：用户自我介绍
 */
public class UserSelfIntroductionActivity extends BaseActivity implements View.OnClickListener, UserSelfIntroductionPresenter.View {

    private ImageView recordButton;//录音按钮
    private ImageView audioButton;//录音动画显示
    private ImageView deleteButton;//删除按钮
    protected EditText introEdit;//自我介绍编辑框
    private LinearLayout oprLayout;
    public TextView recordLabel;//录音状态提示文字
    public TextView textNumLabel;//编辑框数字显示
    boolean isSaving = false;
    boolean isShow = false;
    private boolean isPlayer = false;
    private AnimationDrawable recordAnimation;//录音时的动画
    /**
     * When false, confirming the exit dialog only closes the dialog and the screen stays open.
     */
    protected boolean confirmOnExit = true;
    /**
     * Clip length in seconds, judging by the labels: 60 or more is shown as "1:00". It is cast to
     * int when returned in the "length" extra.
     */
    protected long time = 0;
    protected SoundManager soundManager;
    /**
     * Absolute path of the local self.amr copy. When it is non-null, submitting uploads that file
     * instead of returning the remote path.
     */
    protected String voicePath = null;
    /**
     * Clip path received in the "path" extra. It is returned unchanged when no local copy exists,
     * and cleared by delete.
     */
    private String voice;
    private AlertDialog alertDialog;
    /**
     * When true, both the back key and the toolbar arrow ask for confirmation before leaving.
     */
    protected boolean isUpdate = false;
    private boolean isRecording  = false;
    /**
     * Set when submit is tapped during a recording. onRecordFinished then submits the new clip;
     * showRecordingStopped clears the flag.
     */
    private boolean submitAfterRecord = false;
    UserSelfIntroductionPresenter presenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_introduction);
        // Runs after setContentView because initView looks its views up in that layout.
        initView();

    }

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.title_self_introduction));
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    public void initData() {

    }

    @Override
    public void initView2() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The local copy belongs to this visit: once the screen is gone it would be taken for the
        // saved voice, submitted or not.
        AndroidUtilities.getMusicFile("self.amr").delete();
    }

    private void initView() {
        recordButton = (ImageView) findViewById(R.id.record);
        audioButton = (ImageView)findViewById(R.id.audio);
        deleteButton = (ImageView)findViewById(R.id.delete);
        recordLabel = (TextView)findViewById(R.id.record_label);
        textNumLabel = (TextView)findViewById(R.id.text_num_label);
        oprLayout = (LinearLayout)findViewById(R.id.opr_rela);
        // The presenter must exist before loadIntentData, which calls setDuration and may call
        // restoreVoice on it.
        presenter = new UserSelfIntroductionPresenter(this);
        presenter.setView(this);
        soundManager = SoundManager.getInstance();
        introEdit = (EditText)findViewById(R.id.intro);
        // Runs after introEdit is found, because it may fill the edit box with the received text.
        loadIntentData();
        introEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    isShow = false;
                }else{
                   // Hides the keyboard as soon as the text box loses focus.
                   SoftInputUtil.hideSoftInput(UserSelfIntroductionActivity.this);
                }
            }
        });
        InputFilter[] inputFilters = new InputFilter[1];
        // Caps the introduction at 350 characters; longer typed or pasted input is cut off by the
        // filter.
        inputFilters[0] = new InputFilter.LengthFilter(350);
        introEdit.setFilters(inputFilters);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Sends the toolbar arrow through the same confirm-or-leave logic as the back key.
               handleNavigationBack();
            }
        });

    }

    /**
     * 获取传来的个人信息数据
     */
    private void loadIntentData() {
        // The one animation instance shared by showRecordingStarted, showRecordingStopped and
        // onRecordFinished, so it must be loaded before any recording starts.
        recordAnimation = (AnimationDrawable) getResources().getDrawable(
                R.drawable.msg_sound_animation);
        if(!StringUtil.isEmpty(getIntent().getStringExtra("content"))){
            introEdit.setText(getIntent().getStringExtra("content"));
        }
        // A missing "length" extra gives 0, and that 0 is still passed to the presenter.
        time = getIntent().getIntExtra("length",0);
        presenter.setDuration(time);
        // A clip is restored only when both values are present: length 12 with an empty path
        // restores nothing.
        if (time != 0 && !StringUtil.isEmpty(getIntent().getStringExtra("path"))) {
            voice = getIntent().getStringExtra("path");
            restoreVoice(time);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
            try {
                // Submit never sends a half-finished clip. It asks the presenter to stop and
                // defers the submit to onRecordFinished.
                if (isRecording) {
                    // submit once the running recording has been stopped
                    submitAfterRecord = true;
                    presenter.toggleRecording();
                } else {
                    submitVoice();
                }
            } catch (Exception ignored) {
            }
        } else {
            // Any other menu item behaves like the back key, including its confirmation dialog.
            onBackPressed();
        }
        return true;
    }

    private void submitVoice() {
        if (voicePath != null) {
            showLoading(getString(R.string.upLoad));
            // The local clip goes to the "uploads/topic_voice" folder, and the uploaded URL
            // replaces the clip path in the result.
            FileUploadManager.uploadPublic(new File(voicePath), "uploads/topic_voice", new FileUploadCallBack() {
                @Override
                public void onSuccess(final String url) {
                    dismissLoading();
                    getIntent().getExtras().clear();
                    getIntent().putExtra("content",introEdit.getText().toString());
                    getIntent().putExtra("path",url);
                    getIntent().putExtra("length", (int)time);
                    // Result code 4 marks a submit; the back paths use 3.
                    setResult(4, getIntent());
                    finish();
                }

                @Override
                public void upProgress(double percent, String msg) {

                }

                @Override
                public void onFail(String errorCode, String errorMsg) {
                    // On failure only the loading indicator goes away, so the user stays on the
                    // screen and can submit again.
                    dismissLoading();
                }
            });
        } else {
            getIntent().getExtras().clear();
            getIntent().putExtra("content",introEdit.getText().toString());
            // With no local copy the received path is returned as is. After delete it is null,
            // with length 0.
            getIntent().putExtra("path",voice);
            getIntent().putExtra("length", (int)time);
            setResult(4, getIntent());
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap that starts recording sets isRecording (showRecordingStarted), so a submit tap
            // during recording waits for onRecordFinished; a tap that plays leaves it clear.
            case R.id.record:
                presenter.toggleRecording();
                break;
            case R.id.delete:
                // Clears the local copy, the received path and the length together, so a later
                // submit returns neither clip nor duration.
                voicePath = null;
                voice = null;
                time = 0;
                presenter.reset();
                break;
            case R.id.back:
               navigateUp();
                break;
        }
    }

    @Override
    public void showRecordingStarted() {
        // Lets a submit tap during recording wait for the clip instead of sending at once.
        isRecording = true;
        audioButton.setVisibility(View.VISIBLE);
        recordButton.setImageResource(R.mipmap.recording);
        audioButton.setImageDrawable(recordAnimation);
        recordLabel.setText(getString(R.string.stop_record_label));
        recordLabel.setTextColor(getResources().getColor(R.color.recorder_com));
        recordAnimation.start();
    }
    @Override
    public void onBackPressed() {
        if (isUpdate) {
            alertDialog = new AlertDialog();
            alertDialog.setTitle(getString(R.string.alert_dialog_title));
            alertDialog.setContent(getString(R.string.cancle_dialog_title));
            alertDialog.show(getSupportFragmentManager(), "AlertDialog");
            alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
                @Override
                public void confirm() {
                    alertDialog.dismiss();
                    // The result code is set before finish so the caller still gets 3 when leaving
                    // through the dialog.
                    if (confirmOnExit) {
                        setResult(3);
                        finish();
                    }
                }

                @Override
                public void cancel() {
                    alertDialog.dismiss();
                }
            });
        } else {
            setResult(3);
            // With no pending changes it leaves at once, through the default back handling.
            super.onBackPressed();
        }
    }

    private void handleNavigationBack(){
        if (isUpdate) {
            alertDialog = new AlertDialog();
            alertDialog.setTitle(getString(R.string.alert_dialog_title));
            alertDialog.setContent(getString(R.string.cancle_dialog_title));
            alertDialog.show(getSupportFragmentManager(), "AlertDialog");
            alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
                @Override
                public void confirm() {
                    alertDialog.dismiss();
                    if (confirmOnExit) {
                        setResult(3);
                        finish();
                    }
                }

                @Override
                public void cancel() {
                    alertDialog.dismiss();
                }
            });
        } else {
            setResult(3);
            // Calls the base class back handling directly, which skips the isUpdate check in this
            // class's override because that check has already run.
            super.onBackPressed();
        }
    }
    @Override
    public void showRecordingStopped() {
        isRecording = false;
        // A stop that produces no finished clip must not leave a submit pending.
        submitAfterRecord = false;
        recordAnimation.stop();
        audioButton.setVisibility(View.INVISIBLE);
        // No clip exists after a plain stop, so there is nothing to delete.
        deleteButton.setVisibility(View.GONE);
        recordButton.setImageResource(R.mipmap.record);
        recordLabel.setText(getString(R.string.start_record_label));
        recordLabel.setTextColor(getResources()
                .getColor(R.color.text_hint));
    }

    @Override
    public void onRecordFinished(long time, File audioFile) {
        isRecording = false;
        this.time = time;
        // The recorder's file is copied to self.amr, and voicePath points at that copy, not at the
        // recorder output.
        voicePath = AndroidUtilities.getMusicFile("self.amr").getAbsolutePath();
        File file = new File(audioFile.getAbsolutePath());
        FileUtils.getInstance().copyFile(file.getAbsolutePath(), voicePath);
        audioButton.setVisibility(View.INVISIBLE);
        recordAnimation.stop();
        recordButton.setImageResource(R.mipmap.paly);
        deleteButton.setVisibility(View.VISIBLE);
        recordLabel.setTextColor(getResources()
                .getColor(R.color.recorder_time));
        // Length label: 7 gives "00:07", 25 gives "00:25", and 60 or more is capped at "1:00".
        if (time >= 60) {
            recordLabel.setText("1:00");
        } else {
            String text = "00:";
            if (time < 10) {
                text += "0";
            }
            recordLabel.setText(text + time);
        }
        // The flag is cleared only after submitVoice runs, so this completes the submit requested
        // during recording.
        if (submitAfterRecord) {
            submitVoice();
            submitAfterRecord = false;
        }
    }
    @Override
    public void restoreVoice(long time) {
        this.time = time;
        presenter.setDuration(time);
        // A leftover self.amr is reused and becomes the file to upload; otherwise the presenter
        // loads the received remote clip.
        File file = AndroidUtilities.getMusicFile("self.amr");
        if (!file.exists()) {
            presenter.loadAudio(voice);
        } else {
            voicePath = AndroidUtilities.getMusicFile("self.amr").getAbsolutePath();
            presenter.setFile(file);
        }
        // Sets the presenter status to 2 before the screen shows the restored clip with its play
        // and delete controls.
        presenter.setStatus(2);
        audioButton.setVisibility(View.INVISIBLE);
        recordButton.setImageResource(R.mipmap.paly);
        deleteButton.setVisibility(View.VISIBLE);
        recordLabel.setTextColor(getResources()
                .getColor(R.color.recorder_time));
        // Same length label formatting as in onRecordFinished.
        if (time >= 60) {
            recordLabel.setText("1:00");
        } else {
            String text = "00:";
            if (time < 10) {
                text += "0";
            }
            recordLabel.setText(text + time);
        }

    }

    @Override
    public void showPlaying() {
        recordButton.setImageResource(R.mipmap.playing);
        // Starts the half-second refresh of the playback time label.
        scheduleTimerUpdate();
    }

    private void scheduleTimerUpdate() {
        // Posted on recordLabel, so it runs on the UI thread. It reschedules itself every 500 ms
        // only while the presenter reports playback, and stops by itself when playback ends.
        recordLabel.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (presenter.isPlaying()) {
                    recordLabel.setText(presenter.getTimeLabel());
                    scheduleTimerUpdate();
                }
            }
        }, 500);
    }

    @Override
    public void showPlayStopped() {
        // Only the icon is reset; the label keeps the last time shown.
        recordButton.setImageResource(R.mipmap.paly);
    }
}
