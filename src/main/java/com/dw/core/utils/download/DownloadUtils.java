/*
 * Runs DownloadItem jobs either on the caller's thread or on a shared pool of four threads, and
 * holds the single global OnDownloadActionListener that IDownload consults for network logging.
 * The pool is created lazily in downloadAsync and recreated there after destroyAllAsyncTask shut
 * it down, reusing the same unbounded queue.
 */
package com.dw.core.utils.download;

import androidx.annotation.WorkerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadUtils {
	/**异步下载线程池*/
	private static ExecutorService mDownloadThreadPool;
	/**
	 * Unbounded, so the pool never grows past four threads and execute is not refused for lack of
	 * room.
	 */
	private static LinkedBlockingQueue<Runnable> waitingList = new LinkedBlockingQueue<Runnable>();
	private static AtomicLong counter = new AtomicLong();

	private static OnDownloadActionListener actionListener = null;
	
	private DownloadUtils() {};
	
	public static void setGlobalDownloadActionListener(OnDownloadActionListener listener){
		actionListener = listener;
	}
	
	public static void removeGlobalDownlaodActionListener(OnDownloadActionListener listener){
		// Clears the listener whatever argument is passed.
		actionListener = null;
	}

	public static OnDownloadActionListener getGlobalDownloadActionListener(){
		return actionListener;
	}
	
	/** 异步提交下载请求 */
	public static synchronized void downloadAsync(DownloadItem item) {
		// The method is synchronized so concurrent callers cannot build two pools.
		if(mDownloadThreadPool == null || mDownloadThreadPool.isShutdown()){
			int numCores = 4; //keep fix size 4
			mDownloadThreadPool = new ThreadPoolExecutor(numCores, numCores, 10, TimeUnit.SECONDS, waitingList, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					return new Thread(r, "BT-Download-Async" + counter.getAndIncrement());
				}
			});
		}
		try {
			mDownloadThreadPool.execute(new DownloadRunnable(item));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 同步下载请求 */
	@WorkerThread
	public static void downloadSync(DownloadItem item) {
		if(item==null)return;
		item.download();
	}

	/**
	 * 取出所有的异步下载任务,如果正在等待该任务或者该任务正在下载,则立即停止该任务
	 */
	public static void destroyAllAsyncTask() {
		// Queued jobs are dropped without notifying their listeners; running threads get an
		// interrupt, which download() never checks.
		if(mDownloadThreadPool != null)mDownloadThreadPool.shutdownNow();
	}

	private static class DownloadRunnable implements Runnable {
		private final IDownload mItem;
		DownloadRunnable(IDownload item) { mItem=item; }
		public void run() { if(mItem!=null) mItem.download();}
	}
}
