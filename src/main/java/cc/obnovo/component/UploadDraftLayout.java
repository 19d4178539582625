/*
 * Shows the progress of the current draft upload as a header row of the MyListView set through
 * setListView. The row holds a thumbnail, a progress bar and a failed panel, switched by the
 * upload manager's current model. init reads that model, picks the panel and registers mListener.
 * Upload callbacks then move the bar or show failure; on success they detach the row from the list
 * and later unregister. Tapping the row opens a ReleaseDialog.
 */
package cc.obnovo.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.upload.FileUploadCallBack;
import cc.obnovo.upload.LLUploadManager;
import cc.obnovo.upload.UploadModel;
import cc.obnovo.utils.Bimp;
import cc.obnovo.utils.DensityUtil;
import cc.obnovo.utils.StringUtil;

public class UploadDraftLayout extends RelativeLayout {

    /**
     * Created lazily on the first tap and reused for later taps.
     */
    private ReleaseDialog dialog;
    private ProgressBar bar;
    /**
     * Set true by init and cleared by removeSelf; isHasParent reports whether the row still counts
     * as attached to the list.
     */
    private boolean hasParent;
    private View layoutPublishFailed;
    private View layoutPublishing;
    private ImageView photo;
    private MyListView listView;

    /**
     * Upload callbacks, registered with the manager in init and removed in clear.
     */
    private FileUploadCallBack mListener = new FileUploadCallBack() {
        @Override
        public void onSuccess(String filePath) {
            removeSelf();
            // The list is detached and refreshed at once, while unregistering and resetting
            // progress wait 200 ms on this view's message queue.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    clear();
                }
            }, 200);
        }

        @Override
        public void onFail(String code, String msg) {
            // Reset so that progress from a retried upload, which starts low again, passes the
            // rising-only check in updataProcess.
            currentProcess = 0;
            setPublishFailed();
        }

        @Override
        public void upProgress(double progress, String filePath) {
            updataProcess((int) progress);
        }
    };
    /**
     * Highest progress drawn so far; updataProcess ignores any value not above it. It goes back to
     * 0 at 100, on failure, in clear and in init.
     */
    private int currentProcess = 0;

    public UploadDraftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        photo = (ImageView) findViewById(R.id.iv_photo);
        bar = (ProgressBar) findViewById(R.id.downloading_progressbar);
        layoutPublishFailed = findViewById(R.id.layout_publish_failed);
        layoutPublishing = findViewById(R.id.layout_publishing);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the dialog needs a fragment manager, so a tap does nothing unless the
                // view sits in a BaseActivity.
                if (getContext() instanceof BaseActivity) {
                    BaseActivity act = (BaseActivity) getContext();
                    if (dialog == null) {
                        dialog = new ReleaseDialog();
                    }
                    dialog.show(act.getSupportFragmentManager(), ReleaseDialog.TAG);
                }
            }
        });
        initState();
    }

    private void initState() {
        LLUploadManager.getInstance().getUploadState();
    }

    public void setPublishFailed() {
        layoutPublishFailed.setVisibility(View.VISIBLE);
        layoutPublishing.setVisibility(View.GONE);
    }

    public void setPublishFailed(String path) {
        setPublishFailed();
        // The thumbnail is decoded for a 48 dp square. With an empty path or a failed decode, the
        // previous image stays.
        int size = DensityUtil.dip2px(getContext(), 48);
        if (!StringUtil.isEmpty(path)) {
            Bitmap bitmap = Bimp.decodeSampledBitmap(path, size, size);
            if (bitmap != null) {
                photo.setImageBitmap(bitmap);
            }
        }
    }

    public void startLoading(String path, int process) {
        layoutPublishing.setVisibility(View.VISIBLE);
        layoutPublishFailed.setVisibility(View.GONE);
        int size = DensityUtil.dip2px(getContext(), 48);
        if (!StringUtil.isEmpty(path)) {
            Bitmap bitmap = Bimp.decodeSampledBitmap(path, size, size);
            if (bitmap != null) {
                photo.setImageBitmap(bitmap);
            }
        }
        // A negative progress leaves the bar as it was.
        if (process >= 0) {
            bar.setProgress(process);
        }
    }

    public void updataProcess(int process) {
        // Guards against a call before onFinishInflate has looked up the child views.
        if (layoutPublishing == null) {
            return;
        }
        if (layoutPublishing.getVisibility() == View.GONE) {
            layoutPublishing.setVisibility(View.VISIBLE);
            layoutPublishFailed.setVisibility(View.GONE);
        }
        // Only rising values are drawn, one below the value reported. With currentProcess at 40, a
        // report of 40 is dropped and 55 sets the bar to 54. A report of 100 draws 99 and resets
        // currentProcess to 0, so the next upload can rise again.
        if (process >= 0 && process > currentProcess) {
            currentProcess = process;
            bar.setProgress(process - 1);
            if (currentProcess == 100) {
                currentProcess = 0;
            }
        }
    }

    public void clear() {
        if (mListener != null) {
            LLUploadManager.getInstance().removeListener(mListener);
        }
        currentProcess = 0;
    }

    /**
     * Call after setListView, because removeSelf only detaches the row when a list is set.
     */
    public void init() {
        hasParent = true;
        currentProcess = 0;
        setVisibility(View.VISIBLE);
        UploadModel model = LLUploadManager.getInstance().getCurrentModel();
        // No model, or state 3 or 6, leaves nothing to show, so the row removes itself and shows
        // the default image. State 2 shows the failed panel with the cover, and any other state
        // shows the bar at the model's progress.
        if (model == null || model.getUploadState() == 3 || model.getUploadState() == 6) {
            removeSelf();
            photo.setImageResource(R.mipmap.default_head);
        } else {
            String src = model.getCover_url();
            if (model.getUploadState() == 2) {
                setPublishFailed(src);
            } else {
                startLoading(src, model.getProgress());
            }
        }
        // Registered in every branch, including the one that has just removed the row; clear
        // unregisters it.
        LLUploadManager.getInstance().addListener(mListener);
    }

    public boolean isHasParent() {
        return hasParent;
    }

    private void removeSelf() {
        hasParent = false;
        // Detaching puts the list in REFRESHING state and starts a refresh. Any exception is
        // printed and swallowed, and hasParent stays false.
        try {
            if (listView != null) {
                listView.removeHeaderView(this);
                listView.setState(MyListView.REFRESHING);
                listView.onLvRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getLayoutPublishFailed() {
        return layoutPublishFailed;
    }

    public void setListView(MyListView lv) {
        this.listView = lv;
    }
}
