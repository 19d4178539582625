package cc.obnovo.asynctask;

/**
 * 文件读写任务的回调，都在主线程上调用
 */
public interface FileTaskCallBack<T> {

    void onPreExecute();

    void onProgress(int progress);

    void onPostExecute(T result);

    void onCancelled(T result);
}
