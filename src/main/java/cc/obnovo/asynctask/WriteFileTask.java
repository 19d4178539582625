package cc.obnovo.asynctask;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cc.obnovo.utils.IOUtil;

/**
 * 在后台把字节数组写入文件，参数为 (String 文件路径, byte[] 数据)，结果为是否写成功
 */
public class WriteFileTask extends AsyncTask<Object, Integer, Boolean> {
    private final FileTaskCallBack<Boolean> callBack;

    public WriteFileTask(FileTaskCallBack<Boolean> callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        if (callBack != null) {
            callBack.onPreExecute();
        }
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        String filePath = (String) params[0];
        byte[] data = (byte[]) params[1];
        File file = new File(filePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            publishProgress(100);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // 写了一半的文件删掉，免得以后被当作缓存
            IOUtil.close(out);
            out = null;
            file.delete();
            return false;
        } finally {
            IOUtil.close(out);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (callBack != null) {
            callBack.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callBack != null) {
            callBack.onPostExecute(result);
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        if (callBack != null) {
            callBack.onCancelled(result);
        }
    }
}
