/*
 * Holds one upload request: the file, its storage key (fileName), the caller's callback, the app
 * used to read tokens, and a retry counter.
 */
package cc.obnovo.upload;

import cc.obnovo.app.LangLandApp;

import java.io.File;

public class UpLoad {

    private File file;
    private String folder;
    private FileUploadCallBack callBack;
    private LangLandApp app;
    private String fileName;

    /**
     * Starts at 0. QinCallBack adds one per retry and stops retrying at 2.
     */
    private int errorCount;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public FileUploadCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(FileUploadCallBack callBack) {
        this.callBack = callBack;
    }

    public LangLandApp getApp() {
        return app;
    }

    public void setApp(LangLandApp app) {
        this.app = app;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }
}
