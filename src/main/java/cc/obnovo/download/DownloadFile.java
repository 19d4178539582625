/*
 * Downloads a URL through the shared API service factory and writes the response body to a local
 * path, exposing the outcome as an RxJava Observable. downloadFile builds the chain: the request
 * is subscribed and unsubscribed on the io scheduler, map runs saveBodyToFile on that io thread,
 * and the saved path is emitted on the caller's scheduler. saveBodyToFile turns every IOException
 * into a null result instead of an error, so subscribers must test for null.
 */
package cc.obnovo.download;

import cc.obnovo.http.ApiServicesFactory;
import cc.obnovo.http.apiservices.FileDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * 下载文件
 */

public class DownloadFile {
    private String saveBodyToFile(ResponseBody body,String savePath){
        try {
            File savedFile = new File(savePath);
            InputStream is = null;
            byte[] buf = new byte[4096];
            int len = 0;
            OutputStream os = null;
            try {
                is = body.byteStream();
                os = new FileOutputStream(savedFile);
                // read returns -1 at end of stream; only the len bytes actually read are written,
                // so a final read of 1000 bytes writes 1000, not 4096.
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                os.flush();
            } catch (IOException e) {
                Timber.e(e, "PatchDownload", "file read error");
                savePath = null;
            } finally {
                if (is != null){ is.close(); }
                if (os != null) {os.close();}
            }
        } catch (IOException e) {
            Timber.e(e, "PatchDownload", "file read error1");
            savePath = null;
        }
        return savePath;
    }

    /**
     * 下载文件并保存到 savePath，在 mainThreadScheduler 上发出保存路径（失败时为 null）
     */
    public Observable<String> downloadFile(String url, final String savePath, Scheduler mainThreadScheduler) {
        return ApiServicesFactory.getFactory().getApiService(FileDownloadService.class)
                .downloadFileWithDynamicUrlSync(url)
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, String>() {
                    @Override
                    public String call(ResponseBody responseBody) {
                        return saveBody(responseBody);
                    }

                    public String saveBody(ResponseBody responseBody) {
                        return saveBodyToFile(responseBody, savePath);
                    }
                })
                .observeOn(mainThreadScheduler);
    }
}
