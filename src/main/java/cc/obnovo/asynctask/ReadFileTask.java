package cc.obnovo.asynctask;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import cc.obnovo.utils.IOUtil;

/**
 * 在后台把整个文件读成字节数组，失败时结果为 null
 */
public class ReadFileTask extends AsyncTask<File, Integer, byte[]> {
    private final FileTaskCallBack<byte[]> callBack;

    public ReadFileTask(FileTaskCallBack<byte[]> callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        if (callBack != null) {
            callBack.onPreExecute();
        }
    }

    @Override
    protected byte[] doInBackground(File... files) {
        File file = files[0];
        long total = file.length();
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) total);
            byte[] buffer = new byte[8192];
            long read = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (isCancelled()) {
                    return null;
                }
                out.write(buffer, 0, len);
                read += len;
                publishProgress((int) (read * 100 / Math.max(total, 1)));
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtil.close(in);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (callBack != null) {
            callBack.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        if (callBack != null) {
            callBack.onPostExecute(bytes);
        }
    }

    @Override
    protected void onCancelled(byte[] bytes) {
        if (callBack != null) {
            callBack.onCancelled(bytes);
        }
    }
}
