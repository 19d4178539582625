/*
 * Full-screen translucent dialog that mirrors the current upload. It shows a circular progress bar
 * while the upload runs, or a failed panel with retry and cancel buttons, plus a close button. The
 * manager listener is added in onCreate and removed in onDestroy, so callbacks reach the dialog
 * for its whole life; a success callback dismisses it. After the views are found, initState reads
 * the manager's state and setState picks the panel.
 */
package cc.obnovo.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.upload.FileUploadCallBack;
import cc.obnovo.upload.LLUploadManager;
import cc.obnovo.upload.UploadModel;
import cc.obnovo.utils.MobclickAgentEvent;

public class UploadStateDialog extends DialogFragment implements View.OnClickListener {

    private RateTextCircularProgressBar mRateTextCircularProgressBar;
    public static String TAG = UploadStateDialog.class.getName();
    private View publishFailed;
    private View publishing;

    private FileUploadCallBack mListener = new FileUploadCallBack() {
        @Override
        public void onSuccess(String filePath) {
            dismiss();
        }

        @Override
        public void onFail(String code, String msg) {
            setState(2);
        }

        @Override
        public void upProgress(double progress, String filePath) {
            updateProgress((int)progress);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
        LLUploadManager.getInstance().addListener(mListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LLUploadManager.getInstance().removeListener(mListener);
    }

    private void initState() {
        int state = LLUploadManager.getInstance().getUploadState();
        setState(state);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_publish_state, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the view from onCreateView; the bar's maximum is 100.
        mRateTextCircularProgressBar = (RateTextCircularProgressBar) getView().findViewById(R.id.bar);
        mRateTextCircularProgressBar.setMax(100);
        mRateTextCircularProgressBar.getCircularProgressBar().setCircleWidth(15);
        int color = getResources().getColor(R.color.progressbar_pri);
        mRateTextCircularProgressBar.getCircularProgressBar().setPrimaryColor(color);

        publishFailed = getView().findViewById(R.id.layout_publish_failed);
        publishing = getView().findViewById(R.id.layout_publishing);
        getView().findViewById(R.id.iv_reUpload).setOnClickListener(this);
        getView().findViewById(R.id.iv_cancel).setOnClickListener(this);
        getView().findViewById(R.id.iv_close).setOnClickListener(this);
        // Must come last, because setState writes to the panels and the bar found above.
        initState();
    }

    /**
     * States 1 and 5 show the bar and resync it from the current model, and 2 shows the failed
     * panel. Any other value closes the dialog.
     */
    public void setState(int state) {
        switch (state) {
            case 1:
            case 5:
                publishFailed.setVisibility(View.GONE);
                publishing.setVisibility(View.VISIBLE);
                UploadModel model = LLUploadManager.getInstance().getCurrentModel();
                if (model != null) {
                    updateProgress(model.getProgress());
                }
                break;
            case 2:
                publishFailed.setVisibility(View.VISIBLE);
                publishing.setVisibility(View.GONE);
                break;
            default:
                dismiss();
                break;
        }
    }

    public void updateProgress(int process) {
        if (process >= 0) {
            mRateTextCircularProgressBar.setProgress(process);
            // Progress that arrives while the failed panel is shown switches back to the bar.
            // setState(1) makes the publishing panel visible before calling updateProgress again,
            // so the second call sees it visible and the recursion stops after one round.
            if (publishing.getVisibility() == View.GONE) {
                setState(1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_reUpload:
                MobclickAgentEvent.onEvent(getContext(), "draft_repost");
                // Retry resends the current upload from the host activity, which must be a
                // BaseActivity, then closes the dialog.
                LLUploadManager.getInstance().sendCurrent((BaseActivity) getActivity());
                dismiss();
                break;
            case R.id.iv_cancel:
                MobclickAgentEvent.onEvent(getContext(), "draft_abandon");
                cancelUpload();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    /**
     * Tells the manager to drop the current upload, then closes the dialog.
     */
    private void cancelUpload() {
        LLUploadManager.getInstance().cancelCurrent();
        dismiss();
    }
}
