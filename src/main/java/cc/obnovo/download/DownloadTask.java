/*
 * Splits a download into threadCount byte ranges fetched in parallel by FileDownloadThread workers
 * that all write into one local file. run reads the content length, deletes any existing file,
 * starts one worker per range, then polls every 50 ms, summing the workers' byte counts into a
 * progress fraction for the listener. It calls onFileDownloaded once all workers are finished, or
 * onError when any step throws.
 */
package cc.obnovo.download;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends Thread{
	private double downloadedBytes;
	private int blockSize; // 每一个线程的下载量
	private int remainder; // 其余量
	private int totalLength; // 文件总长度
	private int threadCount;
	String fileName;
	private DownloadListener listener;
	private boolean cancelled;
	String url;
	FileDownloadThread[] threads;

	public DownloadTask(String url, String fileName, int threadCount, DownloadListener listener) {
		this.url = url;
		this.fileName = fileName;
		this.threadCount = threadCount;
		this.listener = listener;
	}
	
	@Override
	public void run(){
		this.threads = new FileDownloadThread[threadCount];
		try{
			URL netfilePath = new URL(url);
			URLConnection connection = netfilePath.openConnection();
			connection.setConnectTimeout(5000);
			
			totalLength = connection.getContentLength();
			if(totalLength < 0){
				throw new IOException("Content length unknown");
			}
			// Example: 1003 bytes over 4 threads gives blockSize 250 and remainder 3, so the
			// ranges are 0-249, 250-499, 500-749 and 750-1002. A threadCount of 0 throws here and
			// reaches onError.
			blockSize = totalLength / threadCount;
			remainder = totalLength % threadCount;
			
			File localfile = new File(fileName);
            if(localfile.exists()) {
                localfile.delete();
            }
            
            for(int i=0;i<threadCount;i++){
            	// 创建指定数量的线程，并且开启他们
            	FileDownloadThread thread = null;
            	// Each range covers i*blockSize to (i+1)*blockSize-1; the last range also takes the
            	// remainder bytes.
            	thread = new FileDownloadThread(netfilePath, localfile, (i * blockSize),
                    (i + 1) * blockSize - 1 + (i == threadCount - 1 ? remainder : 0), listener);

            	thread.setName("Thread" + i);
            	thread.start();
            	threads[i] = thread;
            }
            
            int finish = 0;
            while(finish == 0 && !cancelled){
            	// Progress is the sum of the bytes each worker has written.
            	downloadedBytes=0;
            	finish = 1;
            	for(int i=0;i<threads.length;i++){
            		downloadedBytes += threads[i].getDownloadedCount();
            		// alive is read before finished because a thread seen dead can no longer
            		// change its flag, so a worker finishing between the two reads is not taken
            		// for a failure. A worker that died on IOException has already called onError
            		// itself, so the listener can hear two errors.
            		boolean alive = threads[i].isAlive();
            		if(!threads[i].isFinished()){
            			finish = 0;
            			if(!alive){
            				throw new IOException(threads[i].getName() + " stopped before finishing");
            			}
            		}
            	}
            	
            	listener.onProgress(downloadedBytes / totalLength);
            	sleep(50);
            }
            
            if(!cancelled){
            	listener.onFileDownloaded(fileName);
            }
		}catch(Exception e){
			if(listener!=null){
				listener.onError(e);
			}
		}
	}
}
