/*
 * Runs upload runnables on an executor, either one passed in or a built-in pool of two worker
 * threads. executeRunnable submits the work, and stopAllUpload shuts the executor down. After that
 * the same engine can no longer run uploads.
 */
package com.dw.btime.core.fileupload.engine;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 上传的任务引擎
 */
public class UploadEngine {
    public ExecutorService taskThreadPool;

    public UploadEngine(){
        this(null);
    }

    public UploadEngine(ExecutorService pool){
        LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
        if (pool == null) {
            // Core and maximum size are both 2, and the queue has no bound, so at most two uploads
            // run at once and the rest wait in order. With allowCoreThreadTimeOut, even core
            // threads end after 120 idle seconds and are created again on the next submit.
            ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(2, 2, 120L, TimeUnit.SECONDS, taskQueue,
                    new ThreadFactory() {
                        public AtomicInteger threadNumber = new AtomicInteger(1);
                        @Override
                        public Thread newThread(@NonNull Runnable runnable) {
                            // Threads are named UploadEngine1, UploadEngine2 and so on. They are
                            // forced to non-daemon and normal priority whatever the creating
                            // thread's settings are.
                            Thread thread = new Thread(runnable, "UploadEngine" + threadNumber.getAndIncrement());
                            if (thread.isDaemon()) {
                                thread.setDaemon(false);
                            }
                            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                                thread.setPriority(Thread.NORM_PRIORITY);
                            }
                            return thread;
                        }
                    });
            threadPoolExecutor.allowCoreThreadTimeOut(true);
            taskThreadPool = threadPoolExecutor;
        } else {
            taskThreadPool = pool;
        }
    }

    /**
     * 执行任务
     */
    public void executeRunnable(Runnable runnable){
        if (taskThreadPool != null) {
            try {
                // After stopAllUpload the executor rejects new work. The
                // RejectedExecutionException is caught and printed here, so a late submit is
                // dropped without reaching the caller.
                taskThreadPool.execute(runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopAllUpload(){
        if (taskThreadPool != null) {
            // shutdownNow interrupts running workers and discards queued runnables that have not
            // started. It is final for this executor.
            taskThreadPool.shutdownNow();
        }
    }

}
