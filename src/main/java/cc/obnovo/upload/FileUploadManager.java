/*
 * Uploads local files to Qiniu storage under a generated key or a given one. Public and private
 * uploads each use their own upload token, which is read from the app. If the needed token is
 * empty, the upload is queued and a token request is sent. When the token arrives it is stored and
 * the queue is drained in order; if the request fails, each queued callback gets a network-failure
 * message and the queue is cleared. One shared UploadManager, built lazily, does resumable chunked
 * uploads recorded on disk. Every upload uses a cancellation signal that trips while the device
 * has no active connection.
 */
package cc.obnovo.upload;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.FileManager;
import cc.obnovo.utils.StringUtil;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.json.JSONObject;

public class FileUploadManager {

    /**
     * Created by getUploadManager on first use, then shared by every upload.
     */
    private static UploadManager uploadManager = null;

    /**
     * Uploads waiting for a public token. flushPendingPublic drains this queue oldest first, and
     * QinCallBack also adds retries here through addPendingUpload.
     */
    private static Vector<UpLoad> pendingUploads = new Vector<>();
    /**
     * Uploads waiting for a private token, drained only by flushPendingPrivate.
     */
    private static Vector<UpLoad> pendingPrivateUploads = new Vector<>();

    /**
     * One flag covers both token kinds. While either request is outstanding, both fetch methods
     * return without sending a request.
     */
    private static boolean tokenRequesting = false;

    /**
     * Qiniu polls isCancelled during an upload. It returns true when there is no active or
     * connected network, so a running upload is abandoned once connectivity drops.
     */
    private static UpCancellationSignal cancellationSignal = new UpCancellationSignal() {
        @Override
        public boolean isCancelled() {
            ConnectivityManager connMgr = (ConnectivityManager)
                    LangLandApp.instance.getSystemService(LangLandApp.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            boolean isConnected = networkInfo != null && networkInfo.isConnected();
            return !isConnected;
        }
    };

    /**
     * 断点续传持久化存储
     */
    private static Recorder recorder = null;
    /**
     * 断点续传KEY生存器
     */
    private static KeyGenerator keyGen = null;
    static {
        // getDirectory(4) is used as the folder for resume records. If creating the FileRecorder
        // throws, recorder stays null and is passed to the configuration as null.
        try {
            File file = FileManager.getInstance().getDirectory(4);
            String tempDir = file.getPath();
            recorder  = new FileRecorder(tempDir);

        } catch (IOException e) {
            e.printStackTrace();
        }

        keyGen = new KeyGenerator(){
            public String gen(String key, File file){
                // The record name joins the storage key, "_._" and the reversed absolute path. For
                // example, key "a/b.jpg" and file "/sdcard/x.jpg" give "a/b.jpg_._gpj.x/dracds/".
                // A retry with the same key and file finds the earlier chunk record; a different
                // key or path starts from the beginning.
                String path = key + "_._" +new StringBuffer(file.getAbsolutePath()).reverse();
                return path;
            }
        };
    }

    /**
     * Generates a new key from the file extension and the folder. Progress goes only to callBack,
     * unless the upload has to wait for a token.
     */
    public static void uploadPublic(File file, String folder, FileUploadCallBack callBack) {
        String ext = FileManager.getFileExtension(file);
        String key = FileManager.generateFilePath(ext, folder);

        uploadPublicInternal(file, folder, callBack, key, false);
    }

    /**
     * Same as uploadPublic, but uses the private token and the private queue.
     */
    public static void uploadPrivate(File file, String folder, FileUploadCallBack callBack) {
        String ext = FileManager.getFileExtension(file);
        String key = FileManager.generateFilePath(ext, folder);

        uploadPrivateInternal(file, folder, callBack, key, false);
    }

    /**
     * Uses the caller's key and also forwards progress to LLUploadManager's global callback, which
     * only acts on events whose key matches its current model.
     */
    public static void uploadPublicWithKey(File file, String folder, final FileUploadCallBack callBack, String key) {
        uploadPublicInternal(file, folder, callBack, key, true);
    }

    /**
     * With a token present, the upload starts at once: UploadOptions gives no extra params, no
     * MIME type and no CRC check. It also passes the progress handler and the connectivity
     * cancellation signal. Completion always goes through a QinCallBack that wraps this UpLoad.
     * The folder is stored on the UpLoad but does not change the key here.
     */
    public static void uploadPublicInternal(File file, String folder, final FileUploadCallBack callBack, String key, final boolean notifyGlobal) {
        LangLandApp app = LangLandApp.instance;

        final UpLoad upLoad = new UpLoad();
        upLoad.setCallBack(callBack);
        upLoad.setFile(file);
        upLoad.setFolder(folder);
        upLoad.setApp(app);
        upLoad.setFileName(key);
        // Once an upload is queued, flushPendingPublic always forwards its progress to
        // LLUploadManager as well, whatever notifyGlobal was.
        if (StringUtil.isEmpty(app.getUserToken())) {
            pendingUploads.add(upLoad);
            fetchTokenAndFlushPublic(app);
        } else {
            QinCallBack qinCallBack = new QinCallBack(upLoad);
            getUploadManager().put(file, key, app.getUserToken(), qinCallBack,
                    new UploadOptions(null, null, false,
                            new UpProgressHandler() {
                                @Override
                                public void progress(String s, double v) {
                                    if (callBack != null) {
                                        callBack.upProgress(v, s);
                                    }
                                    if (notifyGlobal) {
                                        LLUploadManager.getInstance().callback.upProgress(v, s);
                                    }
                                }
                            }, cancellationSignal));
        }
    }

    /**
     * Mirrors uploadPublicInternal, but reads getPrivateUploadToken() and queues on
     * pendingPrivateUploads.
     */
    public static void uploadPrivateInternal(File file, String folder, final FileUploadCallBack callBack, String key, final boolean notifyGlobal) {
        LangLandApp app = LangLandApp.instance;

        final UpLoad upLoad = new UpLoad();
        upLoad.setCallBack(callBack);
        upLoad.setFile(file);
        upLoad.setFolder(folder);
        upLoad.setApp(app);
        upLoad.setFileName(key);
        // When the private token is empty, the upload waits for fetchTokenAndFlushPrivate; if a
        // token request is already outstanding, no new one is sent here.
        if (StringUtil.isEmpty(app.getPrivateUploadToken())) {
            pendingPrivateUploads.add(upLoad);
            fetchTokenAndFlushPrivate(app);
        } else {
            QinCallBack qinCallBack = new QinCallBack(upLoad);
            getUploadManager().put(file, key, app.getPrivateUploadToken(), qinCallBack,
                    new UploadOptions(null, null, false,
                            new UpProgressHandler() {
                                @Override
                                public void progress(String s, double v) {
                                    if (callBack != null) {
                                        callBack.upProgress(v, s);
                                    }
                                    if (notifyGlobal) {
                                        LLUploadManager.getInstance().callback.upProgress(v, s);
                                    }
                                }
                            }, cancellationSignal));
        }
    }

    /**
     * Always adds to the public queue; QinCallBack uses this to retry a failed upload.
     */
    public static void addPendingUpload(UpLoad upLoad) {
        pendingUploads.add(upLoad);
    }

    /**
     * If a token request is already outstanding, this returns at once. An upload already queued is
     * then flushed only when a public response arrives.
     */
    public static void fetchTokenAndFlushPublic(final LangLandApp app) {
        if (!tokenRequesting) {
            tokenRequesting = true;
            // If JSON parsing fails in onSuccess, the flag is cleared and the queued uploads fail.
            NetworkManager.getInstance().compatAsyncHttpGetText(HttpConstants.QFILE_TOKEN_URL + "?access_token=" + app.getCacheData().getAccessToken(), new HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    tokenRequesting = false;
                    try {
                        JSONObject json = new JSONObject(result);
                        String token = json.getString("qfile_token");
                        tokenRequesting = false;

                        // The token must be stored before flushing, because flushPendingPublic
                        // reads it back through upLoad.getApp().getUserToken().
                        app.setUserToken(token);

                        flushPendingPublic(result);

                    } catch (Exception e) {
                        for (UpLoad upLoad : pendingUploads) {
                            if (upLoad.getCallBack() != null) {
                                upLoad.getCallBack().onFail(app.getString(R.string.network_fail), upLoad.getFileName());
                            }
                        }
                        pendingUploads.clear();
                    }
                }

                @Override
                public void onFailure(int statusCode, String result) {
                    tokenRequesting = false;
                    for (UpLoad upLoad : pendingUploads) {
                        if (upLoad.getCallBack() != null) {
                            upLoad.getCallBack().onFail(app.getString(R.string.network_fail), result);
                        }
                    }
                    pendingUploads.clear();
                }
            });
        }
    }

    /**
     * Same flow as the public fetch, with "&bucket=private" added to the request.
     */
    public static void fetchTokenAndFlushPrivate(final LangLandApp app) {
        if (!tokenRequesting) {
            tokenRequesting = true;
            NetworkManager.getInstance().compatAsyncHttpGetText(HttpConstants.QFILE_TOKEN_URL
                    + "?access_token=" + app.getCacheData().getAccessToken() + "&bucket=private", new HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    tokenRequesting = false;
                    // A parse failure here clears the flag, but leaves the queued private uploads
                    // in place without notifying their callbacks.
                    try {
                        JSONObject json = new JSONObject(result);
                        String token = json.getString("qfile_token");
                        tokenRequesting = false;

                        app.setPrivateUploadToken(token);

                        flushPendingPrivate(result);

                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(int statusCode, String result) {
                    // Each queued private upload's callback gets the network-failure text, then
                    // the queue is emptied.
                    tokenRequesting = false;
                    for (UpLoad upLoad : pendingPrivateUploads) {
                        if (upLoad.getCallBack() != null) {
                            upLoad.getCallBack().onFail(app.getString(R.string.network_fail), result);
                        }
                    }
                    pendingPrivateUploads.clear();
                }
            });
        }
    }

    /**
     * Takes the head of the queue until it is empty, starting each upload with the current public
     * token. Each put returns without waiting for its upload, so all queued files start one after
     * another.
     */
    private static void flushPendingPublic(String result) {
        while (pendingUploads.size() > 0) {
            final UpLoad upLoad = pendingUploads.get(0);
            pendingUploads.remove(0);
            QinCallBack qinCallBack = new QinCallBack(upLoad);
            getUploadManager().put(upLoad.getFile(), upLoad.getFileName(), upLoad.getApp().getUserToken(), qinCallBack,
                    new UploadOptions(null, null, false,
                            new UpProgressHandler() {
                                @Override
                                public void progress(String s, double v) {
                                    if (upLoad.getCallBack() != null) {
                                        upLoad.getCallBack().upProgress(v, s);
                                    }
                                    LLUploadManager.getInstance().callback.upProgress(v, s);
                                }
                            }, cancellationSignal));
        }
    }

    /**
     * Same loop as flushPendingPublic, but uses the private token and queue.
     */
    private static void flushPendingPrivate(String result) {
        while (pendingPrivateUploads.size() > 0) {
            final UpLoad upLoad = pendingPrivateUploads.get(0);
            pendingPrivateUploads.remove(0);
            QinCallBack qinCallBack = new QinCallBack(upLoad);
            getUploadManager().put(upLoad.getFile(), upLoad.getFileName(), upLoad.getApp().getPrivateUploadToken(), qinCallBack,
                    new UploadOptions(null, null, false,
                            new UpProgressHandler() {
                                @Override
                                public void progress(String s, double v) {
                                    if (upLoad.getCallBack() != null) {
                                        upLoad.getCallBack().upProgress(v, s);
                                    }
                                    LLUploadManager.getInstance().callback.upProgress(v, s);
                                }
                            }, cancellationSignal));
        }
    }

    /**
     * Built on first call and reused afterwards. Files above the 512 KB threshold go in 256 KB
     * chunks, so a 1 MB file is sent as 4 chunks, recorded for resume through recorder and keyGen.
     * Smaller files go in one request. Timeouts are 20 seconds. The second recorder call replaces
     * the first and adds keyGen. A configured QINIU_UP_URL serves as both the main and the backup
     * upload address; otherwise Zone.zone0 is used.
     */
    private static UploadManager getUploadManager() {
        if (uploadManager == null) {
            Configuration config = new Configuration.Builder()
                    .chunkSize(256 * 1024)  //分片上传时，每片的大小
                    .putThreshhold(512 * 1024)  // 启用分片上传阀值
                    .connectTimeout(20) // 链接超时
                    .responseTimeout(20) // 服务器响应超时
                    .recorder(recorder)  // recorder分片上传时，已上传片记录器
                    .recorder(recorder, keyGen)  // keyGen 分片上传时，生成标识符，用于片记录器区分是那个文件的上传记录
                    .zone(HttpConstants.QINIU_UP_URL == null ? Zone.zone0 : new Zone(new ServiceAddress(HttpConstants.QINIU_UP_URL), new ServiceAddress(HttpConstants.QINIU_UP_URL))) // 上传地址
                    .build();
            // 重用uploadManager，只创建一个uploadManager对象
            uploadManager = new UploadManager(config);
        }

        return uploadManager;
    }
}
