package com.dw.btime.core.net.download;

import android.support.annotation.WorkerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Description: 下载url,download函数包含外部修改好的的下载参数（url,filename,isbitmap,dw）,
 * 线程池可以同时执行多个下载,可以提交多个download()方法,从而实现并发下载
 */
public class DownloadUtils {
    /**
     * Shared by all async downloads. It has no thread limit, so every submitted download runs at
     * once.
     */
    public static ExecutorService mDownloadThreadPool = Executors.newCachedThreadPool();

    /**
     * 异步 download
     *
     * @param iDownload
     */
    public static void downloadAsync(DownloadItem iDownload) {
        if (mDownloadThreadPool == null || mDownloadThreadPool.isShutdown()) {
            // Recreates a pool with the same settings as newCachedThreadPool if the field was set
            // to null or the pool was shut down.
            mDownloadThreadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());
        }
        try {
            // If execute throws, the error is only printed and the item's listener is never called.
            mDownloadThreadPool.execute(new DownloadRunnable(iDownload));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步 download
     *
     * @param iDownload
     */
    @WorkerThread
    public static void downloadSync(DownloadItem iDownload) {
        // Runs on the calling thread and blocks for the whole transfer.
        if (iDownload != null) {
            iDownload.download();
        }
    }

    public void destroyAllAsyncTask() {
        if (mDownloadThreadPool != null) {
            // Interrupts running downloads. The field keeps the shut-down instance.
            mDownloadThreadPool.shutdownNow();
        }
    }

    /**
     * thread wrapper for download
     */
    private static class DownloadRunnable implements Runnable {
        public final IDownload mItem;

        public DownloadRunnable(IDownload item) {
            mItem = item;
        }

        @Override
        public void run() {
            if (mItem != null) {
                mItem.download();
            }
        }
    }
}
