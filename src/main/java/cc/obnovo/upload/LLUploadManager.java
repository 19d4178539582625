/*
 * Tracks a single current UploadModel, saves its state through DataHelper, posts it on EventBus
 * and passes the global upload callback on to registered listeners. The state codes set here are 1
 * on progress, 2 on failure, 3 on success, 5 at start and 6 at cancel. getUploadState returns 4
 * when there is no model. init restores the first stored model, and startUpload makes a model
 * current and uploads its file with global notification. The shared callback ignores any event
 * whose key differs from the current model's key.
 */
package cc.obnovo.upload;

import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.presenter.SendTopicPresenter;
import cc.obnovo.utils.FileManager;
import cc.obnovo.utils.FileUtils;
import cc.obnovo.utils.StringUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class LLUploadManager {

    /**
     * Null when no upload is tracked. Clearing it makes later callback events return early.
     */
    private UploadModel currentModel = null;

    private static LLUploadManager instance;

    /**
     * The stored list is loaded asynchronously and only its first entry is kept. Because the
     * result replaces currentModel, a call to init after startUpload can push out the running
     * model.
     */
    public void init() {
        DataHelper.getInstance().getUploadFiles(new DatabaseCallBack() {
            @Override
            public void onSuccess(Object result) {
                ArrayList<UploadModel> list = ((ArrayList<UploadModel>) result);
                if (list == null) {
                    return;
                }
                if (list != null && list.size() > 0) {
                    currentModel = list.get(0);
                    // 未完成的上传标记为失败（状态 2）
                    if (currentModel.getUploadState() != 2) {
                        currentModel.setUploadState(2);
                        DataHelper.getInstance().updateUploadState(currentModel.getKey(), 2);
                    }
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    public int getUploadState() {
        // 没有上传任务时返回 4
        if (currentModel == null) {
            return 4;
        }
        return currentModel.getUploadState();
    }

    /**
     * Lazily creates the single instance. Synchronized so that two threads cannot both create one.
     */
    public static synchronized LLUploadManager getInstance() {
        if (instance == null) {
            instance = new LLUploadManager();
        }
        return instance;
    }

    /**
     * Listeners that receive the global callback's events. addListener skips null and duplicates.
     */
    private ArrayList<FileUploadCallBack> mListeners = new ArrayList<FileUploadCallBack>();

    public void addListener(FileUploadCallBack listener) {
        if (listener != null) {
            synchronized (mListeners) {
                if (!mListeners.contains(listener)) {
                    mListeners.add(listener);
                }
            }
        }
    }

    public void removeListener(FileUploadCallBack listener) {
        if (listener != null) {
            synchronized (mListeners) {
                if (mListeners.contains(listener)) {
                    mListeners.remove(listener);
                }
            }
        }
    }

    public UploadModel getCurrentModel() {
        return currentModel;
    }

    /**
     * Returns without doing anything if file, model or table is null. A model that already has a
     * key keeps it, so re-uploading the same file uses the same key and resume record; otherwise
     * the key is built from the extension with table as the folder. The model is saved with state
     * 5 before the upload starts, and is posted on EventBus after it starts.
     */
    public void startUpload(File file, UploadModel model, FileUploadCallBack callBack, String table) {
        if (file == null || model == null || table == null) {
            return;
        }
        String ext = FileManager.getFileExtension(file);
        String key = FileManager.generateFilePath(ext, table);

        if (StringUtil.isEmpty(model.getKey())) {
            model.setKey(key);
        } else {
            key = model.getKey();
        }
        model.setFileSize(file.length());
        currentModel = model;
        currentModel.setUploadState(5);
        DataHelper.getInstance().saveUploadModelAsync(currentModel);

        // The keyed public upload forwards progress to callback below, so the events for this key
        // update currentModel.
        FileUploadManager.uploadPublicWithKey(file, table, callBack, key);

        EventBus.getDefault().post(model);
    }

    /**
     * 取消当前上传并删除本地文件
     */
    public void cancelCurrent() {
        if (currentModel != null) {
            // State 6 is set before the model is posted, so subscribers see that it was cancelled.
            // For show_type 2 the video and cover files are deleted, for show_type 1 the voice
            // file, and for other types none. Errors while deleting are ignored.
            currentModel.setUploadState(6);
            try {
                if (currentModel.getShow_type() == 2) {
                    FileUtils.getInstance().deleteFile(new File(currentModel.getVideo_url()));
                    FileUtils.getInstance().deleteFile(new File(currentModel.getCover_url()));
                } else if (currentModel.getShow_type() == 1) {
                    FileUtils.getInstance().deleteFile(new File(currentModel.getVoice_url()));
                }
            } catch (Exception e) {

            }
            // Removes the stored record for the current user; this needs a logged-in user. The
            // upload itself is not stopped, but its later events no longer match because
            // currentModel becomes null.
            DataHelper.getInstance().deleteUploadFile(LangLandApp.instance.getCurrentUser().getUser_id(), currentModel.getKey());
            EventBus.getDefault().post(currentModel);
            currentModel = null;
        }
    }

    /**
     * 重新发布当前上传
     */
    public void sendCurrent(BaseActivity activity) {
        // For show_type 2 the video file is checked, and for any other type the image file. If the
        // file is missing, the upload is cancelled and a toast is shown; otherwise the model is
        // published again through SendTopicPresenter.
        if (currentModel != null) {
            String filePath = "";
            if (currentModel.getShow_type() == 2) {
                filePath = currentModel.getVideo_url();
            } else {
                filePath =  currentModel.getImage_url();
            }
            if (!FileUtils.isFileExist(filePath)) {
                cancelCurrent();
                Toast.makeText(LangLandApp.instance, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                return;
            }
            SendTopicPresenter presenter = new SendTopicPresenter(activity);
            presenter.publish(currentModel);
        }
    }

    /**
     * True for every state except 3 (succeeded) and 4 (none). A failed model in state 2 therefore
     * counts as active until it is cancelled or sent again.
     */
    public boolean hasActiveUpload() {
        int state = LLUploadManager.getInstance().getUploadState();
        return state != 3 && state != 4;
    }

    /**
     * The global callback. A null key throws inside the try and the event is dropped, just like an
     * event for a key that does not match.
     */
    public final FileUploadCallBack callback = new FileUploadCallBack() {
        @Override
        public void onSuccess(String key) {
            try {
                if (currentModel == null) {
                    return;
                }
                if (!key.equals(currentModel.getKey())) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Listeners are told first. Then the state is set to 3 in memory and in the database,
            // and a success toast is shown.
            if (mListeners != null) {
                try {
                    for (FileUploadCallBack listener : mListeners) {
                        listener.onSuccess(key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (currentModel != null) {
                currentModel.setUploadState(3);
            }
            DataHelper.getInstance().updateUploadState(key, 3);
            Toast.makeText(LangLandApp.instance, R.string.push_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFail(String tip, String key) {
            try {
                if (currentModel == null) {
                    return;
                }
                if (!key.equals(currentModel.getKey())) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Listeners are told first, then the model is marked failed (2) in memory and in the
            // database.
            if (mListeners != null) {
                for (FileUploadCallBack listener : mListeners) {
                    listener.onFail(tip, key);
                }
            }
            if (currentModel != null) {
                currentModel.setUploadState(2);
            }
            DataHelper.getInstance().updateUploadState(key, 2);
        }

        @Override
        public void upProgress(double progress, String key) {
            try {
                if (currentModel == null) {
                    return;
                }
                if (!key.equals(currentModel.getKey())) {
                    return;
                }
                // Values above 1.0 are ignored. A fraction becomes a whole percent by truncation,
                // so 0.473 becomes 47.
                if (progress > 1.0) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            int pro = (int) (progress * 100);
            if (mListeners != null) {
                for (FileUploadCallBack listener : mListeners) {
                    // Listeners get the 0–100 percent value, not the fraction passed to this
                    // method. Progress is kept in memory only and is not saved.
                    listener.upProgress(pro, key);
                }
            }
            currentModel.setProgress(pro);
            currentModel.setUploadState(1);
        }
    };
}
