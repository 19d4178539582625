/*
 * A full-screen dialog that works in one of two modes, chosen once in onCreate. If LLUploadManager
 * reports an active upload, it shows upload progress or failure and listens to the manager.
 * Otherwise it shows the publish chooser, which opens VideoActivity or CameraActivity with the
 * topic label and type. In progress mode, the manager's state codes drive setState: 1 or 5 show
 * progress, 2 shows failure and any other code dismisses. The listener is removed in onDestroy
 * whichever mode was used.
 */
package cc.obnovo.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.activity.CameraActivity;
import cc.obnovo.activity.VideoActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.activity.base.SuperBaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.upload.FileUploadCallBack;
import cc.obnovo.upload.LLUploadManager;
import cc.obnovo.upload.UploadModel;
import cc.obnovo.utils.CheckPermissionUtil;
import cc.obnovo.utils.MobclickAgentEvent;
import cc.obnovo.utils.SharedPreferencesUtil;
import cc.obnovo.utils.StringUtil;

import com.duanqu.qupai.auth.QupaiAuthListener;
import com.duanqu.qupaicustomui.QuPaiManager;
import com.duanqu.qupaicustomui.utils.Constant;

import java.io.File;

import timber.log.Timber;

public class ReleaseDialog extends DialogFragment implements View.OnClickListener {

    private SuperBaseActivity baseActivity;
    public static String TAG = ReleaseDialog.class.getName();
    private TopicLabel topicLabel;
    /**
     * Sent as the topic_type extra unless setType changes it.
     */
    private int type = 3;
    private RateTextCircularProgressBar mRateTextCircularProgressBar;
    private View publishing;
    private View publishFailed;
    /**
     * Fixed in onCreate, both the choice of layout and the click wiring follow this flag.
     */
    private boolean showUploadView = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
        showUploadView = LLUploadManager.getInstance().hasActiveUpload();
        if (showUploadView) {
            // The callback is registered only in progress mode, the only mode in which its
            // targets, the progress bar and the two state views, are created.
            LLUploadManager.getInstance().addListener(mListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the manager from calling into a destroyed dialog.
        LLUploadManager.getInstance().removeListener(mListener);
    }

    private void initState() {
        setState(LLUploadManager.getInstance().getUploadState());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (showUploadView) {
            // The state layout is inflated without a parent, so its root layout_ attributes are
            // dropped; the chooser layout is inflated against the container.
            return inflater.inflate(R.layout.dialog_publish_state, null);
        } else {
            return inflater.inflate(R.layout.activity_release, container);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (showUploadView) {
            // getView() here returns the view that onCreateView just created.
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
            // This syncs at once with the manager's current state, so the dialog may dismiss
            // immediately if the upload is no longer in state 1, 2 or 5.
            initState();
        } else {
            view.findViewById(R.id.close).setOnClickListener(this);
            view.findViewById(R.id.video).setOnClickListener(this);
            view.findViewById(R.id.photo).setOnClickListener(this);
        }
    }

    /**
     * Callable only in progress mode, because publishFailed and publishing are assigned only
     * there.
     */
    public void setState(int state) {
        // 1 and 5 show progress, 2 shows failure, anything else closes the dialog
        if (state == 1 || state == 5) {
            publishFailed.setVisibility(View.GONE);
            publishing.setVisibility(View.VISIBLE);
            // The current model's progress is applied so that reopening the dialog shows where the
            // upload stands instead of zero.
            UploadModel model = LLUploadManager.getInstance().getCurrentModel();
            if (model != null) {
                updateProgress(model.getProgress());
            }
        } else if (state == 2) {
            publishFailed.setVisibility(View.VISIBLE);
            publishing.setVisibility(View.GONE);
        } else {
            dismiss();
        }
    }

    public void updateProgress(int progress) {
        // Negative progress is ignored.
        if (progress < 0) {
            return;
        }
        mRateTextCircularProgressBar.setProgress(progress);
        // Progress arriving while the failure view is shown switches back to the publishing view
        // through setState(1).
        if (publishing.getVisibility() == View.GONE) {
            setState(1);
        }
    }

    private FileUploadCallBack mListener = new FileUploadCallBack() {
        @Override
        public void onSuccess(String result) {
            dismiss();
        }

        @Override
        public void onFail(String code, String msg) {
            setState(2);
        }

        @Override
        public void upProgress(double progress, String key) {
            // The cast truncates the value: 42.9 becomes 42.
            updateProgress((int) progress);
        }

    };


    @Override
    public void onClick(View v) {

        // Camera permission is requested on every click, including close, cancel and re-upload.
        CheckPermissionUtil.requestCameraPermission(1, getActivity());
        switch (v.getId()) {
            case R.id.video:
                MobclickAgentEvent.onEvent(getContext(), "post_video");
                // Video capture needs the recording library to be authorized. When it is not,
                // authorization runs with a loading indicator, and the video screen opens only
                // from onAuthComplte. On an error, the flag is set to false and a toast is shown.
                if (!QuPaiManager.getInstance().isAuthorized()) {
                    baseActivity.showLoading("");
                    QuPaiManager.getInstance().initAuth(LangLandApp.instance, new QupaiAuthListener() {
                        @Override
                        public void onAuthError(int errCode, String message) {
                            baseActivity.dismissLoading();
                            Timber.e("ErrorCode" + errCode + "message" + message);
                            QuPaiManager.getInstance().setAuthorized(false);
                            Toast.makeText(LangLandApp.instance, R.string.qupai_auth_error_main, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onAuthComplte(int keepTime, String token) {
                            baseActivity.dismissLoading();
                            Timber.i("onAuthComplte" + keepTime + "message" + token);
                            // The token is put where the recording library reads it, and the flag
                            // is set so that later taps skip authorization.
                            Constant.accessToken = token;
                            QuPaiManager.getInstance().setAuthorized(true);
                            openVideoActivity();
                        }
                    });
                } else {
                    openVideoActivity();
                }
                break;
            case R.id.photo:
                MobclickAgentEvent.onEvent(getContext(), "post_photo");
                Intent intentPhoto = new Intent(baseActivity, CameraActivity.class);
                if (topicLabel != null) {
                    intentPhoto.putExtra("select_topic_label", topicLabel);
                }
                intentPhoto.putExtra("topic_type", type);
                baseActivity.startIntentSlideRight(intentPhoto);
                break;
            case R.id.iv_reUpload:
                MobclickAgentEvent.onEvent(getContext(), "draft_repost");
                // Resends the current upload, using the host cast to BaseActivity.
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

        // Every click ends in dismissal, so cases that already dismissed call it twice. The
        // authorization callbacks arrive after this point and reach the activity through
        // baseActivity rather than through the fragment.
        dismiss();
    }

    private void openVideoActivity() {
        try {
            // The path from the previous recording is read from preferences, and the directory two
            // levels above it is deleted. Any exception is printed and ignored, so the video
            // screen opens anyway.
            String videoProjpath = SharedPreferencesUtil.getString(LangLandApp.instance, "videoPath", "");
            if (!StringUtil.isEmpty(videoProjpath)) {
                com.alipay.euler.andfix.util.FileUtil.deleteFile(new File(videoProjpath).getParentFile().getParentFile()); //删除录制内容
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the same extras as the photo path.
        Intent intentVideo = new Intent(baseActivity, VideoActivity.class);
        if (topicLabel != null) {
            intentVideo.putExtra("select_topic_label", topicLabel);
        }
        intentVideo.putExtra("topic_type", type);
        baseActivity.startIntentSlideRight(intentVideo);
    }


    private void cancelUpload() {
        // Cancels the current upload in the manager and then closes the dialog.
        LLUploadManager.getInstance().cancelCurrent();
        dismiss();
    }

    /**
     * This must be set before any chooser click, since the loading indicator and both activity
     * launches go through it.
     */
    public void setBaseActivity(SuperBaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void setTopicLabel(TopicLabel topicLabel) {
        this.topicLabel = topicLabel;
    }

    public void setType(int type) {
        this.type = type;
    }

}
