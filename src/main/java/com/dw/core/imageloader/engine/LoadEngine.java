/*
 * Runs image requests on background pools and delivers their outcomes to views on the main thread.
 * A request enters through runRequest, which queues a cache lookup on the local pool, or on the
 * independence pool when the request is flagged independent. That lookup task may call
 * runNetRequest to move the request to the download pool. Results come back through
 * sendToMainHandler or setPlaceholder, which apply them directly when already on the main thread
 * and otherwise post them to mainHandler, whose message codes 10, 11 and 12 select success, error
 * or placeholder. The single shared instance owns all pools, the lifecycle manager and the
 * handler.
 */
package com.dw.core.imageloader.engine;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.lifecycle.LifeCycleManager;
import com.dw.core.imageloader.listener.OnPreDrawListener;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.Response;
import com.dw.core.imageloader.request.target.BaseTarget;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Des:图片线程加载池，同时负责请求的分发
 */

public class LoadEngine {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed engine
     * to other threads.
     */
    private static volatile LoadEngine instance;
    private ExecutorService mTaskThreadPools;
    private ExecutorService mDownloadThreadPools;
    private ExecutorService inDependenceThreadPools;
    private ExecutorService connectClosePools;
    /**
     * Initialized before the constructor body runs, so every thread factory below already sees it
     * when pool threads are created; each pool thread reports uncaught exceptions to it.
     */
    private CrashHandler mCrashHandler = CrashHandler.getInstance();
    private LifeCycleManager lifeCycleManager;
    private Handler mainHandler;

    /**
     * Either argument may be null, in which case a default pool is built; a supplied pool is used
     * as is, without the LIFO queue or thread settings applied below.
     */
    private LoadEngine(ExecutorService localTaskThreadPools, ExecutorService loadTaskThreadPools) {

        // A separate single-thread executor serves closeConnection, so close tasks run one at a
        // time in submission order and never wait behind image loads; unInitAll does not shut it
        // down.
        connectClosePools = Executors.newSingleThreadExecutor();

        //本地缓存加载池
        if (localTaskThreadPools == null) {
            int coreThreadNum = 6;
            //队列，新任务放在队首
            LinkedBlockingDeque<Runnable> taskQueue = new LinkedBlockingDeque<Runnable>() {
                @Override
                public boolean offer(@NonNull Runnable runnable) {
                    return offerFirst(runnable);
                }
            };
            // Core and maximum sizes are equal and the deque is unbounded, so the pool never grows
            // past 6 threads and queued work is not rejected until shutdown.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(coreThreadNum, coreThreadNum, 30, TimeUnit.SECONDS,
                    taskQueue,
                    new ThreadFactory() {
                        private final AtomicInteger threadNumber = new AtomicInteger(1);

                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            // A new thread inherits daemon status and priority from the thread
                            // that creates it, which may be any caller of execute, so both are
                            // reset to non-daemon normal priority.
                            Thread thread = new Thread(r, "LoadEngine-Cache" + threadNumber.getAndIncrement());
                            if (thread.isDaemon()) {
                                thread.setDaemon(false);
                            }
                            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                                thread.setPriority(Thread.NORM_PRIORITY);
                            }
                            thread.setUncaughtExceptionHandler(mCrashHandler);
                            return thread;
                        }
                    });
            localTaskThreadPools = executor;
            // Lets even core threads exit after 30 idle seconds, so an idle engine holds no cache
            // threads.
            executor.allowCoreThreadTimeOut(true);
        }

        //网络加载池
        if (loadTaskThreadPools == null) {
            int coreThreadNum = 4;
            ThreadFactory threadFactory = new ThreadFactory() {
                private final AtomicInteger threadNumber = new AtomicInteger(1);

                @Override
                public Thread newThread(@NonNull Runnable r) {
                    Thread thread = new Thread(r, "LoadEngine-Down" + threadNumber.getAndIncrement());
                    if (thread.isDaemon()) {
                        thread.setDaemon(false);
                    }
                    if (thread.getPriority() != Thread.NORM_PRIORITY) {
                        thread.setPriority(Thread.NORM_PRIORITY);
                    }
                    thread.setUncaughtExceptionHandler(mCrashHandler);
                    return thread;
                }
            };
            LinkedBlockingDeque<Runnable> downloadQueue = new LinkedBlockingDeque<Runnable>() {
                @Override
                public boolean offer(@NonNull Runnable runnable) {
                    return offerFirst(runnable);
                }
            };
            // Same LIFO arrangement as the cache pool, capped at 4 threads, with idle threads
            // exiting after 10 seconds.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(coreThreadNum, coreThreadNum, 10,
                    TimeUnit.SECONDS,
                    downloadQueue, threadFactory);
            loadTaskThreadPools = executor;
            executor.allowCoreThreadTimeOut(true);
        }

        //独立加载池，每次都加载线程创建后就会立即执行，不进队列
        inDependenceThreadPools = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 3, TimeUnit.SECONDS,
                new SynchronousQueue<>(),
                new ThreadFactory() {
                    // The independence pool this factory serves has no core threads and an
                    // effectively unlimited maximum over a SynchronousQueue, so each task is
                    // handed to an idle thread or gets a new one at once, never waiting in a
                    // queue; threads idle for 3 seconds exit.
                    private final AtomicInteger threadNumber = new AtomicInteger(1);

                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        Thread thread = new Thread(r, "LoadEngine-Independence" + threadNumber.getAndIncrement());
                        if (thread.isDaemon()) {
                            thread.setDaemon(false);
                        }
                        if (thread.getPriority() != Thread.NORM_PRIORITY) {
                            thread.setPriority(Thread.NORM_PRIORITY);
                        }
                        thread.setUncaughtExceptionHandler(mCrashHandler);
                        return thread;
                    }
                });

        mTaskThreadPools = localTaskThreadPools;
        mDownloadThreadPools = loadTaskThreadPools;
        lifeCycleManager = new LifeCycleManager();
        //不需要UnInit，单例模式
        mainHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Only Response payloads are handled; any other message is ignored.
                if (msg.obj instanceof Response) {
                    Response res = (Response) msg.obj;
                    // 10 is posted for success, 11 for failure and 12 for a placeholder; an error
                    // or placeholder body that is not a Drawable is passed on as null and logged.
                    switch (msg.what) {
                        case 10:
                            setResultToTarget(res.getOnPreDrawListener(), res.getTarget(), res.getRetBody(), res.getRequestTag());
                            break;
                        case 11:
                            if (res.getRetBody() != null && res.getRetBody() instanceof Drawable) {
                                setErrorToTarget(res.getOnPreDrawListener(), res.getTarget(), (Drawable) res.getRetBody(), res.getRequestTag());
                            } else {
                                setErrorToTarget(res.getOnPreDrawListener(), res.getTarget(), null, res.getRequestTag());
                                Logger.w("LoadEngine", "res.getRetBody is null or not Drawable in MSG_FAILED");
                            }
                            break;
                        case 12:
                            if (res.getRetBody() != null && res.getRetBody() instanceof Drawable) {
                                setPlaceholderToTarget(res.getOnPreDrawListener(), res.getTarget(), (Drawable) res.getRetBody(), res.getRequestTag());
                            } else {
                                setPlaceholderToTarget(res.getOnPreDrawListener(), res.getTarget(), null, res.getRequestTag());
                                Logger.w("LoadEngine", "res.getRetBody is null or not Drawable in MSG_PLACEHOLDER");
                            }
                            break;
                        default:
                            break;
                    }
                    // The Response is released once delivered, for every code including unknown
                    // ones, so senders must not use it after posting.
                    res.unInit();
                }
            }
        };
    }

    /**
     * The arguments only matter on the call that creates the instance; once it exists they are
     * ignored and the existing pools are kept.
     */
    public static LoadEngine getInstance(ExecutorService localTaskThreadPools, ExecutorService loadTaskThreadPools) {
        if (instance == null) {
            synchronized (LoadEngine.class) {
                if (instance == null) {
                    instance = new LoadEngine(localTaskThreadPools, loadTaskThreadPools);
                }
            }
        }
        return instance;
    }

    /**
     * 获取单例
     */
    public static LoadEngine getInstance() {
        if (instance == null) {
            synchronized (LoadEngine.class) {
                if (instance == null) {
                    instance = new LoadEngine(null, null);
                }
            }
        }
        return instance;
    }

    /**
     * 以View为单位，生成目标的RequestManager
     */
    public RequestManager with(@NonNull View view) {
        // Each overload hands this engine and the component to the lifecycle manager, which
        // returns the RequestManager for that component.
        return lifeCycleManager.getComponentRequestManager(this, view);
    }

    /**
     * 以Activity为单位，生成目标的RequestManager
     */
    public RequestManager with(@NonNull Activity activity) {
        return lifeCycleManager.getComponentRequestManager(this, activity);
    }

    /**
     * 以Fragment为单位，生成目标的RequestManager
     */
    public RequestManager with(@NonNull Fragment fragment) {
        return lifeCycleManager.getComponentRequestManager(this, fragment);
    }

    public RequestManager with(@NonNull androidx.fragment.app.Fragment fragment) {
        return lifeCycleManager.getComponentRequestManager(this, fragment);
    }

    /**
     * 进入请求的分发
     * 非独立Task队列，有网络则在网络队列中进行耗时操作，本地直接请求缓存
     */
    public void runRequest(RequestManager requestManager, Request request) {

        if (request == null) {
            return;
        }

        // Independent requests skip the shared LIFO queue and start at once on their own thread,
        // still as a cache lookup (isAsync false).
        if (request.isIndependence()) {
            //独立线程池
            runIndependenceRequest(requestManager, request, false);
        } else {
            //加入普通队列
            if (mTaskThreadPools != null) {
                // execute throws RejectedExecutionException once unInitAll has shut the pool down;
                // it is caught and printed, so the request is dropped without reaching its target.
                try {
                    mTaskThreadPools.execute(new RequestRunnable(this, requestManager, request));
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 进行网络加载，加载时放在网络队列中
     */
    void runNetRequest(RequestManager requestManager, Request request) {

        if (request == null) {
            return;
        }

        // Called from RequestRunnable when the cache has no result; independent requests go to the
        // independence pool as an AsyncRequestRunnable, others to the 4-thread download pool.
        if (request.isIndependence()) {
            //独立线程池
            runIndependenceRequest(requestManager, request, true);
        } else {
            if (mDownloadThreadPools != null) {
                try {
                    mDownloadThreadPools.execute(new AsyncRequestRunnable(this, requestManager, request));
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 独立线程的方式运行请求
     *
     * @param isAsync true 为耗时执行，false为本地执行
     */
    public void runIndependenceRequest(RequestManager requestManager, Request request, boolean isAsync) {

        if (inDependenceThreadPools != null) {
            try {
                // isAsync picks the task type: AsyncRequestRunnable for the network stage,
                // RequestRunnable for the cache stage.
                if (isAsync) {
                    //耗时请求
                    inDependenceThreadPools.execute(new AsyncRequestRunnable(this, requestManager, request));
                } else {
                    //本地请求
                    inDependenceThreadPools.execute(new RequestRunnable(this, requestManager, request));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清理所有的请求
     */
    public void unInitAll() {
        // shutdownNow interrupts running tasks and discards queued ones, and later run calls are
        // rejected; the close-connection executor stays alive and the singleton is not reset.
        if (mTaskThreadPools != null) {
            mTaskThreadPools.shutdownNow();
        }
        if (mDownloadThreadPools != null) {
            mDownloadThreadPools.shutdownNow();
        }
        if (inDependenceThreadPools != null) {
            inDependenceThreadPools.shutdownNow();
        }
    }

    /**
     * 通知主线程回调结果
     *
     * @param isSuccess true:请求成功，false:请求失败
     */
    public void sendToMainHandler(boolean isSuccess, Response res) {

        // A null Response is ignored, so nothing is posted or released.
        if (res == null) {
            return;
        }

        // On the main thread the outcome is applied synchronously and the Response released at
        // once, skipping the message round trip.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            //通过新的监听器对结果进行处理后，再加载
            if (isSuccess) {
                setResultToTarget(res.getOnPreDrawListener(), res.getTarget(), res.getRetBody(), res.getRequestTag());
            } else {
                if (res.getRetBody() != null && res.getRetBody() instanceof Drawable) {
                    setErrorToTarget(res.getOnPreDrawListener(), res.getTarget(), (Drawable) res.getRetBody(), res.getRequestTag());
                } else {
                    setErrorToTarget(res.getOnPreDrawListener(), res.getTarget(), null, res.getRequestTag());
                }
            }
            res.unInit();
        } else {
            int what;
            if (isSuccess) {
                // These codes match the cases in mainHandler: 10 for success, 11 for failure.
                what = 10;
            } else {
                what = 11;
            }
            // obtainMessage reuses pooled Message objects; the Response travels in obj and is
            // released by handleMessage after delivery.
            Message msg = mainHandler.obtainMessage(what);
            msg.obj = res;
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * 子线程显示Placeholder
     */
    public void setPlaceholder(Response res) {

        if (res == null) {
            return;
        }

        // On the main thread a placeholder is applied only when the body is a Drawable; otherwise
        // nothing is shown.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (res.getRetBody() != null && res.getRetBody() instanceof Drawable) {
                setPlaceholderToTarget(res.getOnPreDrawListener(), res.getTarget(), (Drawable) res.getRetBody(), res.getRequestTag());
            }
        } else {
            // Code 12 routes to setPlaceholderToTarget, with a null placeholder if the body is not
            // a Drawable.
            Message msg = mainHandler.obtainMessage(12);
            msg.obj = res;
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * 设置结果
     */
    private void setResultToTarget(OnPreDrawListener onPreDrawListener, BaseTarget baseTarget, Object result, int mRequestTag) {

        if (baseTarget == null) {
            return;
        }

        // The listener may replace the result before it is shown, and its return value is used
        // even if null.
        if (onPreDrawListener != null) {
            result = onPreDrawListener.onResultPreDraw(result, mRequestTag);
        }

        // The holder may hold no target; it is recycled afterwards whether or not anything was
        // shown, and only on this success path, not for placeholders or errors.
        Object target = baseTarget.getTarget();
        if (target != null) {
            // An ImageView accepts only a Bitmap or a Drawable, so any other result type is left
            // unshown; any other target must implement ITarget, which receives the raw result.
            if (target instanceof ImageView) {
                if (result instanceof Bitmap) {
                    ((ImageView) target).setImageBitmap((Bitmap) result);
                } else if (result instanceof Drawable) {
                    ((ImageView) target).setImageDrawable((Drawable) result);
                }
            } else if (target instanceof ITarget) {
                // Exceptions from the custom target are caught and printed so one failing target
                // cannot break the main-thread handler.
                try {
                    ((ITarget) target).loadResult(result, mRequestTag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //显示后就可以将自己解除
        baseTarget.recycler();
    }

    /**
     * 设置Placeholder
     */
    private void setPlaceholderToTarget(OnPreDrawListener onPreDrawListener, BaseTarget baseTarget, Drawable placeholder, int mRequestTag) {

        if (baseTarget == null) {
            return;
        }

        if (onPreDrawListener != null) {
            placeholder = onPreDrawListener.onPlaceHolderPreDraw(placeholder, mRequestTag);
        }

        Object target = baseTarget.getTarget();
        if (target != null) {
            // A null placeholder clears the ImageView's current image.
            if (target instanceof ImageView) {
                ((ImageView) target).setImageDrawable(placeholder);
            } else if (target instanceof ITarget) {
                try {
                    ((ITarget) target).loadPlaceholder(placeholder, mRequestTag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置Error
     */
    private void setErrorToTarget(OnPreDrawListener onPreDrawListener, BaseTarget baseTarget, Drawable error, int mRequestTag) {

        if (baseTarget == null) {
            return;
        }

        if (onPreDrawListener != null) {
            error = onPreDrawListener.onErrorDrawablePreDraw(error, mRequestTag);
        }

        Object target = baseTarget.getTarget();
        if (target != null) {
            // A null error drawable clears the ImageView; the holder is not recycled here.
            if (target instanceof ImageView) {
                ((ImageView) target).setImageDrawable(error);
            } else if (target instanceof ITarget) {
                try {
                    ((ITarget) target).loadError(error, mRequestTag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 执行关闭网络连接的任务
     */
    public void closeConnection(Runnable connectTask) {
        // Tasks run one after another on the single close thread.
        if (connectClosePools != null) {
            connectClosePools.execute(connectTask);
        }
    }
}
