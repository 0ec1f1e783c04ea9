/*
 * A single upload job that run() drives from WAIT through UPLOADING to SUCCESS, FAIL or CANCEL.
 * After onCreate and onPreUpload, resolveTask splits the file into blocks, either as one list or
 * one block at a time through a listener. Each block runs as an UploadBlockRunnable on this task's
 * own two-thread pool. The calling thread then waits on waitLock until notifyOneBlockUploadFinish
 * has counted every block, or until a cancel or resolve failure wakes it. afterBlocksUploaded then
 * decides success. Pausing is cooperative through pauseLock at the waitIfPause checkpoints, and
 * run reports back to fileUploader.finishTask when it ends.
 */
package com.dw.btime.core.fileupload;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.dw.btime.core.fileupload.engine.UploadBlockRunnable;
import com.dw.btime.core.fileupload.engine.UploadTaskBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务基类
 */
public abstract class BaseUploadTask implements IUpload {
    /**
     * id默认是-2^31
     */
    public long taskId = -2147483648L;
    /**
     * 比如多图上传,有了taskId和index后唯一确定一张图.
     */
    public int index = 0;
    /**
     * 文件总分块数
     */
    public AtomicInteger blockNum;
    /**
     * 上传完的分块数
     */
    public AtomicInteger uploadedBlockNum;

    /**
     * Results are appended in completion order, not block order, and this list is what
     * afterBlocksUploaded receives.
     */
    public List<BlockUploadResult> blockUploadResults;
    /**
     * 状态
     */
    public UploadStatus uploadStatus;
    /**
     * 上传文件分块的线程池
     */
    public ExecutorService blockUploadThread;
    /**
     * 线程池中的任务队列
     */
    public LinkedBlockingQueue<Runnable> workQueue;
    /**
     * 上传块的锁
     */
    public final Object waitLock = new Object();
    /**
     * Set under waitLock once the waiter may stop waiting for blocks.
     */
    private boolean uploadingFinished = false;
    /**
     * 传进来的文件上传器
     */
    public BaseFileUploader fileUploader;
    /**
     * 是否异步解析块
     */
    public boolean isAsyncResolveBlock = false;
    /**
     * 异步切块是否解析完成
     */
    public boolean isAsyncResolveFinish = false;
    /**
     * 分块列表
     */
    public List<UploadTaskBlock> mBlocks;


    /**
     * 暂停上传块锁
     */
    public final Object pauseLock = new Object();
    /**
     * Read by waitIfPause; setting it alone does not stop blocks that are already queued.
     */
    public AtomicBoolean pause = new AtomicBoolean(false);


    public BaseUploadTask(long taskId) {
        this(taskId, 0, false);
    }

    public BaseUploadTask(long taskId, int index) {
        this(taskId, index, false);
    }

    public BaseUploadTask(long taskId, int index, boolean isAsyncResolveBlock) {
        super();
        this.blockNum = new AtomicInteger(0);
        this.uploadedBlockNum = new AtomicInteger(0);
        this.uploadStatus = UploadStatus.WAIT;
        this.workQueue = new LinkedBlockingQueue<Runnable>();
        this.taskId = taskId;
        this.index = index;
        this.isAsyncResolveBlock = isAsyncResolveBlock;
        // Synchronized because block threads add results concurrently.
        this.blockUploadResults = Collections.synchronizedList(new ArrayList<BlockUploadResult>());
    }


    @WorkerThread
    public void startUpload() {
        run();
    }

    /**
     * 取消上传
     */
    public void cancelUpload() {
        // Waking the waiter lets run return; because the status is then CANCEL, run skips the
        // completion branch.
        this.setUploadStatus(UploadStatus.CANCEL);
        notifyUploadingFinish();
        onUploadCanceled();
    }

    @Override
    public void run() {
        // BaseFileUploader calls onCreate before setFileUploader, so onCreate runs here only for
        // tasks started outside an uploader.
        if (this.fileUploader == null) {
            // 先调用onCreate方法，如果不能上传则直接跳过
            if (!onCreate()) {
                return;
            }
        }

        // A task that is already running or was cancelled is not started again; it is only taken
        // out of the uploader's doingQueue.
        if (this.uploadStatus == UploadStatus.CANCEL
                || this.uploadStatus == UploadStatus.UPLOADING) {
            if (fileUploader != null) {
                fileUploader.finishTask(this);
            }
            return;
        }

        if (this.uploadStatus == UploadStatus.SUCCESS) {
            onUploadSuccess(this.getTaskId(), this.getIndex());
            if (fileUploader != null) {
                fileUploader.finishTask(this);
            }
            return;
        }
        this.setUploadStatus(UploadStatus.UPLOADING);
        // Resets the flag so that a finish signal from an earlier run cannot release this run's
        // wait.
        synchronized (waitLock) {
            uploadingFinished = false;
        }


        try {
            // 预先处理
            Object lastData = onPreUpload();
            // 可能被暂停上传，且报错了
            if (waitIfPause()) {
                notifyUploadFailed(new UploadException("pauseLock occur InterruptedException"));
                return;
            }

            if (this.getUploadStatus() == UploadStatus.UPLOADING) {
                initThreadPool();
                if (isAsyncResolveBlock()) {
                    //异步切块,解析完的块立即执行上传
                    resolveTask(lastData, new OnResolveBlockListener() {
                        @Override
                        public void onBlockResolved(BaseUploadTask task, UploadTaskBlock block) {
                            // The block is stored before the checks below, so a block that arrives
                            // after a cancel still appears in mBlocks.
                            if (mBlocks == null) {
                                mBlocks = new ArrayList<>();
                            }
                            if (block != null) {
                                mBlocks.add(block);
                            }
                            // A null block means resolving failed; that case, or a missing pool or
                            // a status change, wakes the waiter so run can finish.
                            if (block == null || blockUploadThread == null || uploadStatus != UploadStatus.UPLOADING) { //发生错误的情况会切块失败,block==null
                                notifyUploadingFinish();
                                return;
                            }
                            // blockNum grows as blocks arrive, so a count match alone does not
                            // mean all blocks are uploaded until the last block has set
                            // isAsyncResolveFinish.
                            int allNum = blockNum.incrementAndGet();

                            if (block.isLast()) {
                                isAsyncResolveFinish = true;
                                Log.d(BaseUploadTask.class.getSimpleName(), "async onBlockResolved taskId=" + taskId + " all blockNum=" + allNum);
                            }

                            UploadBlockRunnable uploadFileRunnable = new UploadBlockRunnable(BaseUploadTask.this, block);
                            blockUploadThread.execute(uploadFileRunnable);
                        }
                    });
                } else {
                    mBlocks = resolveTask(lastData, null);
                    // With a null or empty list, or after a status change, the waiter is released
                    // at once and blockNum stays 0, so the completion branch below is skipped.
                    if (mBlocks != null && !mBlocks.isEmpty() && uploadStatus == UploadStatus.UPLOADING) {
                        blockNum.set(mBlocks.size());
                        Log.d(BaseUploadTask.class.getSimpleName(), "onBlockResolved taskId=" + taskId + " all blockNum=" + blockNum.get());
                        for (UploadTaskBlock block : mBlocks) {
                            UploadBlockRunnable uploadFileRunnable = new UploadBlockRunnable(this, block);
                            blockUploadThread.execute(uploadFileRunnable);
                        }
                    } else {
                        notifyUploadingFinish();
                    }
                }
            }

            // Skipped when resolving already released the wait or the status changed, so run does
            // not block with nothing left to finish.
            if (this.getUploadStatus() == UploadStatus.UPLOADING) {
                // 上传过程中，等待上传完成
                waitUploadingFinish();
            }
            // 等待期间可能被暂停
            if (this.getUploadStatus() == UploadStatus.UPLOADING && waitIfPause()) {
                notifyUploadFailed(new UploadException("pauseLock occur InterruptedException"));
                return;
            }
            // 所有块上传完成时回调
            if (blockNum.get() > 0
                    && uploadedBlockNum.get() == blockNum.get()
                    && this.getUploadStatus() == UploadStatus.UPLOADING) {
                final boolean success = afterBlocksUploaded(blockUploadResults);
                if (success) {
                    setUploadStatus(UploadStatus.SUCCESS);
                    onUploadSuccess(this.getTaskId(), this.getIndex());
                } else {
                    notifyUploadFailed(new UploadException("afterBlocksUploaded false"));
                }
            } else if (this.getUploadStatus() == UploadStatus.SUCCESS) {
                onUploadSuccess(this.getTaskId(), this.getIndex());
            }
        } catch (UploadException e) {
            notifyUploadFailed(e);
        } finally {
            // Runs for every exit inside the try, including failures and pause interruptions.
            if (fileUploader != null) {
                fileUploader.finishTask(this);
            }
        }
    }

    public final void initThreadPool() {
        if (blockUploadThread == null) {
            // Core and maximum are both 2 and the work queue is unbounded, so at most two blocks
            // upload at once. allowCoreThreadTimeOut lets idle threads exit after 30 seconds.
            // Threads are named BlockUpload<taskId>-<n> and are forced to be non-daemon with
            // normal priority.
            ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                    2,
                    2,
                    30,
                    TimeUnit.SECONDS,
                    workQueue,
                    new ThreadFactory() {
                        private AtomicInteger threadNumber = new AtomicInteger(1);

                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            Thread t = new Thread(r, "BlockUpload" + getTaskId() + "-" + threadNumber.getAndIncrement());
                            if (t.isDaemon()) {
                                t.setDaemon(false);
                            }
                            if (t.getPriority() != Thread.NORM_PRIORITY) {
                                t.setPriority(Thread.NORM_PRIORITY);
                            }
                            return t;
                        }
                    }
            );
            threadPoolExecutor.allowCoreThreadTimeOut(true);
            blockUploadThread = threadPoolExecutor;
        }
    }

    public final void waitUploadingFinish() {
        synchronized (waitLock) {
            try {
                // The flag is rechecked so a spurious wakeup does not end the wait; an interrupt
                // ends it early, leaving the count check in run to decide the outcome.
                while (!uploadingFinished) {
                    waitLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 一个分块上传完成
     */
    public void notifyOneBlockUploadFinish(UploadTaskBlock block, BlockUploadResult result) {
        // Example, async: 3 blocks resolved and 3 uploaded, but the last block not yet resolved,
        // gives freeNum 3 equal to blockNum 3, yet isAsyncResolveFinish is false, so the wait
        // continues.
        int freeNum = uploadedBlockNum.incrementAndGet();
        Log.d(BaseUploadTask.class.getSimpleName(), "taskId=" + taskId + " num of uploaded block=" + freeNum);
        if (blockUploadResults != null) {
            blockUploadResults.add(result);
        }
        onBlockUploaded(block, result);
        // 异步切块时，有可能块已经上传完了，但是还没有切完，所以两个条件都要满足
        if (isAsyncResolveBlock) {
            if (isAsyncResolveFinish && blockNum.get() == freeNum) {
                notifyUploadingFinish();
            }
        } else if (blockNum.get() == freeNum) {
            notifyUploadingFinish();
        }

    }

    public void notifyUploadingFinish() {
        synchronized (waitLock) {
            try {
                // Because the flag stays set, a waiter that arrives after this call returns at
                // once instead of missing the notify.
                uploadingFinished = true;
                waitLock.notifyAll();
            } catch (IllegalMonitorStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyUploadFailed(UploadException exception) {
        // The status is set before the callback, so the callback already sees FAIL.
        setUploadStatus(UploadStatus.FAIL);
        onUploadFailed(this.getTaskId(), this.getIndex(), exception);
    }

    public void pauseUpload() {
        // Only sets the flag; the task stops at the next waitIfPause checkpoint.
        pause.set(true);
    }

    public void resumeUpload() {
        // The flag is cleared before the notify, so a woken waiter or a new checkpoint sees that
        // the task has resumed.
        pause.set(false);
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    public boolean waitIfPause() {
        if (pause.get()) {
            synchronized (pauseLock) {
                // The second check under the lock closes the gap where resumeUpload clears the
                // flag and notifies between the first check and wait().
                if (pause.get()) {
                    Log.d(BaseUploadTask.class.getSimpleName(), "task is paused=" + taskId);
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // True only when the wait was interrupted; run then reports failure. A
                        // normal resume returns false.
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isAsyncResolveFinish() {
        return isAsyncResolveFinish;
    }

    public boolean isAsyncResolveBlock() {
        return isAsyncResolveBlock;
    }

    public void setAsyncResolveBlock(boolean asyncResolveBlock) {
        isAsyncResolveBlock = asyncResolveBlock;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public UploadStatus getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(UploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }


    public void setFileUploader(BaseFileUploader fileUploader) {
        this.fileUploader = fileUploader;
    }

    public BaseFileUploader getFileUploader() {
        return fileUploader;
    }


    public int getBlockNum() {
        return blockNum.get();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getUploadedBlockNum() {
        return uploadedBlockNum.get();
    }

    public List<UploadTaskBlock> getUploadBlocks() {
        return mBlocks;
    }
}
