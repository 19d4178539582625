/*
 * Reports the success, failure or progress of an upload, each tagged with its storage key.
 */
package cc.obnovo.upload;

public interface FileUploadCallBack {
    void onSuccess(String key);

    void onFail(String tip, String key);

    void upProgress(double progress, String key);
}
