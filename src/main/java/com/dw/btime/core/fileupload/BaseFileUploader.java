/*
 * Turns source records into upload tasks and runs them on an UploadEngine. A subclass fills
 * waitingQueue in prepareSourceForQueue and splits each record into tasks in getUploadTask.
 * startUpload runs a single loop thread that polls records, creates tasks, registers them in
 * doingQueue and hands them to the engine. Tasks leave doingQueue through finishTask, and cancel,
 * pause and resume find them there by taskId. isUploading keeps to one loop at a time, and
 * needCheckSource records startUpload calls made while the loop runs so the source is prepared
 * again.
 */
package com.dw.btime.core.fileupload;

import android.util.Log;

import com.dw.btime.core.fileupload.engine.UploadEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseFileUploader<DAO, UT extends BaseUploadTask> {
    public final ConcurrentLinkedQueue<DAO> waitingQueue;// 等待队列
    public Thread loopThread;
    public UploadEngine uploadEngine;
    public final AtomicBoolean isUploading = new AtomicBoolean(false);
    public final AtomicBoolean needCheckSource = new AtomicBoolean(false);

    public final List<BaseUploadTask> doingQueue; // 执行上传的队列


    public BaseFileUploader() {
        this(null);
    }

    /**
     *
     * @param uploadEngine 上传引擎
     */
    public BaseFileUploader(UploadEngine uploadEngine) {
        if (uploadEngine != null) {
            this.uploadEngine = uploadEngine;
        } else {
            // 如果没有传引擎进来则使用默认的引擎
            this.uploadEngine = new UploadEngine();
        }
        this.waitingQueue = new ConcurrentLinkedQueue<DAO>();
        // A synchronized list still needs an explicit lock for iteration, so every loop over it
        // below runs inside synchronized(doingQueue).
        this.doingQueue = Collections.synchronizedList(new ArrayList<BaseUploadTask>());
    }

    public abstract void prepareSourceForQueue(); //准备数据加入到队列中

    public abstract boolean isSameSource(DAO daoInQueue, DAO daoWaitToAdd); //判断数据是否相同。

    public abstract List<UT> getUploadTask(DAO dao); //通过原始数据分解成上传任务

    public abstract boolean isEqualTaskId(long taskId, DAO daoInQueue); //判断上传中的taskId和dao是否相同

    /**
     * 任务加入到执行中的队列后回调
     *
     * @param task
     */
    public abstract void onAddToDoingQueue(BaseUploadTask task);

    /**
     * 开始上传
     */
    public void startUpload() {
        // The no-argument constructor installs a default engine, so this only triggers after
        // setUploadEngine(null).
        if (uploadEngine == null) {
            throw new RuntimeException("UploadEngine is null");
        }
        // Only the caller that flips false to true starts a loop; a concurrent caller falls
        // through to the else branch instead.
        if (isUploading.compareAndSet(false, true)) {
            synchronized (isUploading) {
                if (loopThread == null) {
                    this.loopThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Holding the doingQueue lock keeps preparation from overlapping
                            // addSourceToQueue, addToDoingQueue, finishTask and the cancel/pause
                            // scans.
                            synchronized (doingQueue) {
                                prepareSourceForQueue();
                            }
                            if (waitingQueue != null) {
                                Log.d("BaseFileUploader", "run: waitingQueue size=" + waitingQueue.size());
                            }
                            DAO source = waitingQueue != null ? waitingQueue.poll() : null;
                            // The first pass runs even when the poll returned null, so
                            // getUploadTask must accept a null record.
                            do {
                                List<UT> needUploadList = getUploadTask(source);
                                if (needUploadList != null && !needUploadList.isEmpty()) {
                                    for (BaseUploadTask task : needUploadList) {
                                        if (task != null) {
                                            // Only tasks whose onCreate returns true are bound to
                                            // this uploader; BaseUploadTask.run skips onCreate
                                            // once fileUploader is set.
                                            if (task.onCreate()) { // onCreate返回false则直接跳过
                                                task.setFileUploader(BaseFileUploader.this);
                                                // 记录到doingQueue方便停止上传
                                                addToDoingQueue(task);
                                                uploadEngine.executeRunnable(task);
                                            }
                                        }
                                    }
                                }
                                // 上传中又有startUpload调用时，重新准备一次数据
                                if (needCheckSource.compareAndSet(true, false)) {
                                    synchronized (doingQueue) {
                                        prepareSourceForQueue();
                                    }
                                }
                                source = waitingQueue != null ? waitingQueue.poll() : null;
                            } while (source != null && loopThread != null && !loopThread.isInterrupted());
                            loopThread = null;
                            isUploading.set(false);
                            // A request that came in after the last in-loop check but before
                            // isUploading was cleared starts a fresh loop here.
                            if (needCheckSource.compareAndSet(true, false)) {
                                startUpload();
                            }
                        }
                    });
                    // Clears the thread and the flag after a crash so a later startUpload can
                    // launch a new loop.
                    loopThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread t, Throwable e) {
                            e.printStackTrace();
                            loopThread = null;
                            isUploading.set(false);
                        }
                    });
                    loopThread.start();
                }
            }
        } else {
            // 上传中，标记需要再检查一次数据源
            needCheckSource.compareAndSet(false, true);
            // Covers the race where the loop ended between the failed compareAndSet and setting
            // the flag: this caller claims the flag back and restarts.
            if (!isUploading.get() && needCheckSource.compareAndSet(true, false)) {
                startUpload();
            }
        }
    }

    /**
     * 加入到等待队列，已在队列中则不再加入
     *
     * @param source
     */
    public final void addSourceToQueue(DAO source) {
        addSourceToQueue(source, false);
    }

    /**
     * @param isCancelUpload 是否真的取消上传
     */
    public final boolean addSourceToQueue(DAO source, boolean isCancelUpload) {
        boolean isDaoInWaitingQueue = false;
        // 从等待队列中检查是否存在
        if (waitingQueue != null) {
            synchronized (waitingQueue) {
                for (DAO dao : waitingQueue) {
                    if (isSameSource(dao, source)) {
                        isDaoInWaitingQueue = true;
                        // Removes the matching record so that the offer below puts it back once,
                        // at the tail.
                        if (isCancelUpload) {
                            waitingQueue.remove(dao); // 真的取消就移除
                        }
                        break;
                    }
                }
            }
        }
        boolean isDaoInDoingQueue = false;
        if (doingQueue != null) {
            synchronized (doingQueue) {
                for (BaseUploadTask task : doingQueue) {
                    // Matches tasks by taskId through isEqualTaskId, not by record equality.
                    if (task != null && isEqualTaskId(task.getTaskId(), source)) {
                        if (isCancelUpload) {
                            task.cancelUpload(); // 真的取消就停止执行中的任务
                        }
                        isDaoInDoingQueue = true;
                        break;
                    }
                }
            }
        }

        // Without cancelling, a duplicate found in either queue is not added again and the method
        // returns false.
        if (!isDaoInWaitingQueue && !isDaoInDoingQueue) { // 两个队列都不存在时，才加到等待队列中
            if (waitingQueue != null) {
                waitingQueue.offer(source);
                return true;
            }
        } else if (isCancelUpload) { // 在某一个队列中且要取消，也重新加到等待队列中
            if (waitingQueue != null) {
                waitingQueue.offer(source);
                return true;
            }
        }
        return false;
    }

    /**
     * 按taskId暂停上传
     *
     * @param taskId
     */
    public final void pauseUpload(int taskId) {
        synchronized (doingQueue) {
            for (BaseUploadTask task : doingQueue) {
                if (task.getTaskId() == taskId) {
                    task.pauseUpload();
                }
            }
        }
    }

    /**
     * 按taskId继续上传
     *
     * @param taskId
     */
    public final void resumeUpload(int taskId) {
        synchronized (doingQueue) {
            for (BaseUploadTask task : doingQueue) {
                if (task.getTaskId() == taskId) {
                    task.resumeUpload();
                }
            }
        }
    }

    /**
     * 停止所有的上传任务
     */
    public final void cancelAllUpload() {
        // Waiting records go first so the loop cannot pick up new work while the running tasks are
        // being cancelled.
        waitingQueue.clear();// 移除等待队列
        synchronized (doingQueue) {
            for (BaseUploadTask task : doingQueue) {
                task.cancelUpload();
            }
            doingQueue.clear();
        }
        if (uploadEngine != null) {
            uploadEngine.stopAllUpload();//停止线程池
        }
    }

    //停止上传任务
    public final void cancelUpload(long taskId) {
        // Removes only the first waiting record whose taskId matches, then cancels every running
        // task with that id.
        Iterator<DAO> iterator = waitingQueue.iterator();
        while (iterator.hasNext()) {
            DAO dao = iterator.next();
            if (isEqualTaskId(taskId, dao)) {
                iterator.remove();
                break;
            }
        }
        synchronized (doingQueue) {
            for (BaseUploadTask task : doingQueue) {
                if (task.getTaskId() == taskId) {
                    task.cancelUpload();
                }
            }
        }
    }

    /**
     * 加入到执行中的队列中，方便取消上传
     *
     * @param task
     */
    public final void addToDoingQueue(BaseUploadTask task) {
        if (doingQueue != null) {
            synchronized (doingQueue) {
                // Tasks are added just before they reach the engine, so the callback fires before
                // the task can run.
                if (doingQueue.add(task)) {
                    onAddToDoingQueue(task);
                }
            }
        }
    }

    /**
     * Called by a task when its run ends so that it no longer matches cancel, pause or resume
     * lookups.
     */
    public void finishTask(BaseUploadTask task) {
        if (doingQueue != null) {
            synchronized (doingQueue) {
                doingQueue.remove(task);
            }
        }
    }

    public final boolean isUploading() {
        return isUploading.get();
    }


    public final void setUploadEngine(UploadEngine mUploadEngine) {
        this.uploadEngine = mUploadEngine;
    }
}
