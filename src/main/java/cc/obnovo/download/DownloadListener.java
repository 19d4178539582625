/*
 * Receives download progress as a fraction, the saved path, or errors.
 */
package cc.obnovo.download;

/**
 * 下载监听器
 */

public interface DownloadListener {
	public void onProgress(double progress);
	public void onFileDownloaded(String path);
	public void onError(Throwable t);
}
