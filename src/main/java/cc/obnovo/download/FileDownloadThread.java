/*
 * Fetches one inclusive byte range of a URL with an HTTP Range header and writes it at the same
 * offset of a shared file through its own RandomAccessFile, so several workers can fill one file
 * at once. Progress and completion are published through the volatile downloadedCount and finished
 * fields, which DownloadTask polls from its own thread.
 */
package cc.obnovo.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadThread extends Thread {
	private URL url;
	private File file;
	private int startPos;
	private int currentPos;
	private int endPos;
	private volatile boolean finished = false;
	private volatile int downloadedCount = 0;
	DownloadListener listener = null;
	private boolean cancelled = false;

	public FileDownloadThread(URL url, File file, int startPos, int endPos,
			DownloadListener listener) {
		this.url = url;
		this.file = file;
		this.startPos = startPos;
		this.currentPos = startPos;
		this.endPos = endPos;
		this.listener = listener;
	}

	@Override
	public void run() {
		finished = false;
		BufferedInputStream bis = null;
		RandomAccessFile fos = null;
		byte[] buf = new byte[10240];
		URLConnection conn = null;
		try {
			conn = url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setAllowUserInteraction(true);
			// 表示本线程读取资源块的位置
			conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			fos = new RandomAccessFile(file, "rw");
			fos.seek(startPos);
			// 获得服务端的输入流
			bis = new BufferedInputStream(conn.getInputStream());
			// The range is inclusive, so the loop stops once currentPos passes endPos.
			while (currentPos <= endPos && !cancelled) {
				int len = bis.read(buf, 0, 1024 * 10);

				if (len == -1) {
					break;
				}
				fos.write(buf, 0, len);
				currentPos = currentPos + len;
				// Counts only bytes up to endPos: with endPos 249, currentPos 200 and a 60-byte
				// read, currentPos becomes 260, the overshoot is 11, and 60 - 11 + 1 = 50 bytes
				// (200 to 249) are counted.
				if (currentPos > endPos) {
					downloadedCount += len - (currentPos - endPos) + 1;
				} else {
					downloadedCount += len;
				}
			}
			if (!cancelled) {
				finished = true;
			}
			bis.close();
			fos.close();
		} catch (IOException e) {
			if (listener != null) {
				listener.onError(e);
			}
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public int getDownloadedCount() {
		return downloadedCount;
	}
}
