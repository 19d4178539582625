/*
 * Receives each Qiniu upload's completion. A success, or a "file exists" error, notifies only the
 * upload's own callback. Any other failure may re-queue the upload for another try, and is
 * reported both to its callback and to LLUploadManager's global callback.
 */
package cc.obnovo.upload;

import cc.obnovo.utils.StringUtil;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

public class QinCallBack implements UpCompletionHandler {

    private UpLoad upLoad;

    public QinCallBack(UpLoad upLoad) {
        this.upLoad = upLoad;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        try {
            // A "file exists" error counts as success, because an object is already stored under
            // that key.
            boolean ok = "file exists".equals(info.error);
            if (!ok) {
                ok = info.isOK();
            }

            if (!ok) {
                // A retry needs a non-empty error text and fewer than two earlier retries.
                // errorCount goes 0→1→2, then retries stop. Retries always use the public queue
                // and a public token request. The failure is still reported on every attempt.
                if (!StringUtil.isEmpty(info.error)) {
                    if (upLoad.getErrorCount() < 2) {
                        upLoad.setErrorCount(upLoad.getErrorCount() + 1);
                        FileUploadManager.addPendingUpload(upLoad);
                        FileUploadManager.fetchTokenAndFlushPublic(upLoad.getApp());
                    }
                }
                // As on the success path, the per-upload callback is optional; the global
                // notification is always sent.
                if (upLoad.getCallBack() != null) {
                    upLoad.getCallBack().onFail(info.error, upLoad.getFileName());
                }
                LLUploadManager.getInstance().callback.onFail(info.error, upLoad.getFileName());
            } else {
                if (upLoad.getCallBack() != null) {
                    upLoad.getCallBack().onSuccess(upLoad.getFileName());
                }
            }
        } catch (Exception e){

        }
    }
}
