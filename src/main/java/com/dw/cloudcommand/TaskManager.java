/*
 * Keeps one lazily created shared instance that hands out request ids, counts the requests now in
 * flight and runs submitted work on a worker pool. Ids come from a plain counter guarded by its
 * own lock. The in-flight count is an atomic counter that callers raise with onRequestStart and
 * lower with onRequestEnd, so each start needs a matching end.
 */
package com.dw.cloudcommand;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide request bookkeeping: request ids, the worker pool that runs asynchronous calls and
 * the number of requests being sent right now.
 */
public class TaskManager {
    /**
     * Twice the processor count, with no fewer than 6 processors counted: 4 cores gives 12 threads
     * and 8 cores gives 16.
     */
    private static final int POOL_SIZE = 2 * Math.max(Runtime.getRuntime().availableProcessors(), 6);

    /**
     * Volatile so that the double-checked lock in getInstance never hands out a half-built
     * instance.
     */
    private static volatile TaskManager sInstance;

    private final Object mIdLock = new Object();
    private int mRequestID = 0;
    private final AtomicInteger mDoingRequests = new AtomicInteger(0);
    private final ExecutorService mWorkThreadPool;

    public static TaskManager getInstance() {
        if (sInstance == null) {
            synchronized (TaskManager.class) {
                if (sInstance == null) {
                    sInstance = new TaskManager();
                }
            }
        }
        return sInstance;
    }

    private TaskManager() {
        // Core and maximum size are equal and the queue is unbounded, so the pool never grows past
        // POOL_SIZE threads and extra work waits in the queue.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "CloudCommand" + threadNumber.getAndIncrement());
            }
        });
        // Lets even core threads end after 60 idle seconds, so an idle pool holds no threads.
        pool.allowCoreThreadTimeOut(true);
        mWorkThreadPool = pool;
    }

    /**
     * Ids start at 1 and wrap back to 1 before reaching Integer.MAX_VALUE.
     */
    public int generateRequestID() {
        synchronized (mIdLock) {
            // At 2147483646 the counter resets, so the next id is 1 and Integer.MAX_VALUE is never
            // returned.
            if (mRequestID >= Integer.MAX_VALUE - 1) {
                mRequestID = 0;
            }
            return ++mRequestID;
        }
    }

    /**
     * Requests between CloudCommand2's send and its answer.
     */
    public int getDoingRequestSize() {
        return mDoingRequests.get();
    }

    void onRequestStart() {
        mDoingRequests.incrementAndGet();
    }

    void onRequestEnd() {
        mDoingRequests.decrementAndGet();
    }

    void execute(Runnable runnable) {
        mWorkThreadPool.execute(runnable);
    }
}
