/*
 * Process-wide engine that schedules image requests on three thread pools and applies their
 * results to views on the main thread. runRequest sends a request to the task pool as a
 * RequestRunnable, and runNetRequest sends one to the download pool as an AsyncRequestRunnable;
 * requests marked independent go to a separate cached pool instead. Those runnables call back into
 * sendToMainHandler and setPlaceholder. These deliver directly when already on the main looper,
 * and otherwise post a message to mainHandler with code 10 for success, 11 for failure or 12 for
 * placeholder. The setXToTarget methods then apply the body to an ImageView or an ITarget.
 */
package com.dw.btime.core.imageload.engine;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.core.imageload.Logger;
import com.dw.btime.core.imageload.lifecycle.LifeCycleManager;
import com.dw.btime.core.imageload.listener.OnPreDrawListener;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.RequestManager;
import com.dw.btime.core.imageload.request.Response;
import com.dw.btime.core.imageload.request.target.BaseTarget;
import com.dw.btime.core.imageload.request.target.ITarget;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LoadEngine {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built engine to
     * other threads.
     */
    public static volatile LoadEngine instance;
    public ExecutorService mTaskThreadPools;
    public ExecutorService mDownloadThreadPools;
    public ExecutorService inDependenceThreadPools;
    public Handler mainHandler;
    public LifeCycleManager lifeCycleManager;
    /**
     * Field initializers run before the constructor body, so this is already set when the thread
     * factories below read it. Every thread those factories create gets it as its
     * uncaught-exception handler.
     */
    public CrashHandler mCrashHandler = CrashHandler.getInstance();

    public LoadEngine(ExecutorService taskThreadPools, ExecutorService downloadThreadPools) {
        if (taskThreadPools == null) {
            // Default task pool: 6 core and 6 maximum threads over an unbounded FIFO queue, so it
            // never grows past 6 and extra requests wait in the queue. With
            // allowCoreThreadTimeOut, idle threads exit after 60 seconds.
            LinkedBlockingQueue<Runnable> cacheQueue = new LinkedBlockingQueue<>();
            ThreadPoolExecutor cacheTPools = new ThreadPoolExecutor(6, 6, 60, TimeUnit.SECONDS, cacheQueue, new ThreadFactory() {
                private final AtomicInteger threadNumber = new AtomicInteger(1);

                @Override
                public Thread newThread(@NonNull Runnable r) {
                    // Threads are made non-daemon with normal priority, whatever the creating
                    // thread's settings are, and are numbered from 1, giving names such as
                    // LoadEngine-Cache1 and LoadEngine-Cache2.
                    Thread t = new Thread(r, "LoadEngine-Cache" + threadNumber.getAndIncrement());
                    if (t.isDaemon()) {
                        t.setDaemon(false);
                    }
                    if (t.getPriority() != Thread.NORM_PRIORITY) {
                        t.setPriority(Thread.NORM_PRIORITY);
                    }
                    t.setUncaughtExceptionHandler(mCrashHandler);
                    return t;
                }
            });
            cacheTPools.allowCoreThreadTimeOut(true);
            taskThreadPools = cacheTPools;
        }

        if (downloadThreadPools == null) {
            ThreadFactory threadFactory = new ThreadFactory() {
                private final AtomicInteger threadNumber = new AtomicInteger(1);

                @Override
                public Thread newThread(@NonNull Runnable r) {
                    Thread t = new Thread(r, "LoadEngine-Down" + threadNumber.getAndIncrement());
                    if (t.isDaemon()) {
                        t.setDaemon(false);
                    }
                    if (t.getPriority() != Thread.NORM_PRIORITY) {
                        t.setPriority(Thread.NORM_PRIORITY);
                    }
                    t.setUncaughtExceptionHandler(mCrashHandler);
                    return t;
                }
            };

            // LIFO queue: newest download requests run first
            BlockingQueue<Runnable> sDownLoadQueue = new LinkedBlockingDeque<Runnable>() {
                @Override
                public boolean offer(@NonNull Runnable runnable) {
                    return offerFirst(runnable);
                }
            };

            // Eight fixed download threads that, unlike the task pool's 60 seconds, time out after
            // 20 seconds idle.
            ThreadPoolExecutor downloadTPools = new ThreadPoolExecutor(8, 8, 20, TimeUnit.SECONDS, sDownLoadQueue, threadFactory);
            downloadTPools.allowCoreThreadTimeOut(true);
            downloadThreadPools = downloadTPools;
        }

        // Independent requests use a cached pool, which creates a new thread whenever none is
        // idle, so they never wait behind work queued in the other two pools.
        inDependenceThreadPools = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread t = new Thread(r, "LoadEngine-Independence" + threadNumber.getAndIncrement());
                if (t.isDaemon()) {
                    t.setDaemon(false);
                }
                if (t.getPriority() != Thread.NORM_PRIORITY) {
                    t.setPriority(Thread.NORM_PRIORITY);
                }
                t.setUncaughtExceptionHandler(mCrashHandler);
                return t;
            }
        });

        this.mTaskThreadPools = taskThreadPools;
        this.mDownloadThreadPools = downloadThreadPools;
        lifeCycleManager = new LifeCycleManager();
        // Bound to the main looper, so handleMessage, and with it every view update below, runs on
        // the UI thread.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Object result = msg.obj;
                if (result != null && result instanceof Response) {
                    Response res = (Response) result;
                    // Codes match sendToMainHandler (10 success, 11 failure) and setPlaceholder
                    // (12). Any other code delivers nothing but still calls unInit on the
                    // response.
                    switch (msg.what) {
                        case 10:
                            setResultToTarget(res.getOnPreDrawListener(), res.getTarget(), res.getRetBody(), res.getRequestTag());
                            break;
                        case 11:
                            // A failure body that is not a Drawable becomes null: the target still
                            // receives null, which the listener may replace, and a warning is
                            // logged.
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
                    // Runs after every Response message is handled, so a Response must not be used
                    // by its sender after being posted.
                    res.unInit();
                }
            }
        };
    }

    /**
     * Only the first call to either getInstance overload builds the engine. Later calls return it
     * and ignore the pool arguments, so custom pools take effect only if this overload runs first.
     */
    public static LoadEngine getInstance(ExecutorService cacheThreadPools, ExecutorService downloadThreadPools) {
        if (instance == null) {
            synchronized (LoadEngine.class) {
                if (instance == null) {
                    instance = new LoadEngine(cacheThreadPools, downloadThreadPools);
                }
            }
        }
        return instance;
    }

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
     * Each with overload delegates to LifeCycleManager, which returns the RequestManager for that
     * view, activity or fragment.
     */
    public RequestManager with(View view) {
        return lifeCycleManager.getComponentRequestManager(this, view);
    }

    public RequestManager with(Activity activity) {
        return lifeCycleManager.getComponentRequestManager(this, activity);
    }

    public RequestManager with(Fragment fragment) {
        return lifeCycleManager.getComponentRequestManager(this, fragment);
    }

    public RequestManager with(android.support.v4.app.Fragment fragment) {
        return lifeCycleManager.getComponentRequestManager(this, fragment);
    }

    /**
     * Null requests are ignored. Non-independent requests run as a RequestRunnable on the task
     * pool. If execute throws, as a rejection does after unInitAll, the exception is printed and
     * the request never runs.
     */
    public void runRequest(RequestManager requestManager, Request request) {
        if (request == null) {
            return;
        }

        if (request.isIndependence()) {
            runIndependenceRequest(requestManager, request, false);
        } else {
            if (mTaskThreadPools != null) {
                try {
                    mTaskThreadPools.execute(new RequestRunnable(this, requestManager, request));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same routing as runRequest, but for network loads: an AsyncRequestRunnable on the LIFO
     * download pool, or on the independent pool.
     */
    public void runNetRequest(RequestManager requestManager, Request request) {
        if (request == null) {
            return;
        }

        if (request.isIndependence()) {
            runIndependenceRequest(requestManager, request, true);
        } else {
            if (mDownloadThreadPools != null) {
                try {
                    mDownloadThreadPools.execute(new AsyncRequestRunnable(this, requestManager, request));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * isNet only selects which runnable wraps the request; both kinds run on the cached
     * independent pool.
     */
    public void runIndependenceRequest(RequestManager requestManager, Request request, boolean isNet) {
        if (inDependenceThreadPools != null) {
            try {
                if (isNet) {
                    inDependenceThreadPools.execute(new AsyncRequestRunnable(this, requestManager, request));
                } else {
                    inDependenceThreadPools.execute(new RequestRunnable(this, requestManager, request));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * shutdownNow interrupts running workers and discards queued tasks; an AsyncRequestRunnable
     * waiting in waitIfPaused then returns true and removes its request. The pools are not
     * recreated here, so later run calls are rejected and only printed.
     */
    public void unInitAll() {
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

    public void sendToMainHandler(boolean isSuccess, Response res) {
        if (res == null) {
            return;
        }

        // On the main looper the result is applied synchronously and unInit is called on the
        // response at once; from any other thread it is posted as code 10 or 11.
        if (Looper.getMainLooper() == Looper.myLooper()) {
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
            int msgType = isSuccess ? 10 : 11;
            Message message = mainHandler.obtainMessage(msgType);
            message.obj = res;
            mainHandler.sendMessage(message);
        }
    }

    public void setPlaceholder(Response res) {
        if (res == null) {
            return;
        }

        // On the main thread a placeholder is applied only when the body is a Drawable. From other
        // threads code 12 is posted, and handleMessage then passes null for a body that is not a
        // Drawable.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (res.getRetBody() != null && res.getRetBody() instanceof Drawable) {
                setPlaceholderToTarget(res.getOnPreDrawListener(), res.getTarget(), (Drawable) res.getRetBody(), res.getRequestTag());
            }
        } else {
            final int msgType = 12;
            Message message = mainHandler.obtainMessage(msgType);
            message.obj = res;
            mainHandler.sendMessage(message);
        }
    }

    /**
     * The listener may replace the result before it is applied. An ImageView accepts only a Bitmap
     * or a Drawable, and any other type leaves it unchanged. An ITarget receives any object, and
     * exceptions it throws are caught and printed.
     */
    public final void setResultToTarget(OnPreDrawListener listener, BaseTarget target, Object result, int requestTag) {
        if (target == null) {
            return;
        }

        if (listener != null) {
            result = listener.onResultPreDraw(result, requestTag);
        }

        Object targetObj = target.getTarget();
        if (targetObj != null) {
            if (targetObj instanceof ImageView) {
                if (result instanceof Bitmap) {
                    ((ImageView) targetObj).setImageBitmap((Bitmap) result);
                } else if (result instanceof Drawable) {
                    ((ImageView) targetObj).setImageDrawable((Drawable) result);
                }
            } else if (targetObj instanceof ITarget) {
                try {
                    ((ITarget) targetObj).loadResult(result, requestTag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs whenever target is non-null, even if its view object is gone;
        // setPlaceholderToTarget and setErrorToTarget do not call recycler.
        target.recycler();
    }

    /**
     * Same dispatch as setResultToTarget, but an ImageView receives the placeholder even when it
     * is null, which clears its image.
     */
    public final void setPlaceholderToTarget(OnPreDrawListener listener, BaseTarget target, Drawable placeHolder, int requestTag) {
        if (target == null) {
            return;
        }

        if (listener != null) {
            placeHolder = listener.onPlaceHolderPreDraw(placeHolder, requestTag);
        }

        Object targetObj = target.getTarget();
        if (targetObj != null) {
            if (targetObj instanceof ImageView) {
                ((ImageView) targetObj).setImageDrawable(placeHolder);
            } else if (targetObj instanceof ITarget) {
                try {
                    ((ITarget) targetObj).loadPlaceholder(placeHolder, requestTag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same as the placeholder path, using onErrorDrawablePreDraw and loadError; a null error
     * drawable clears an ImageView.
     */
    public final void setErrorToTarget(OnPreDrawListener listener, BaseTarget target, Drawable error, int requestTag) {
        if (target == null) {
            return;
        }

        if (listener != null) {
            error = listener.onErrorDrawablePreDraw(error, requestTag);
        }

        Object targetObj = target.getTarget();
        if (targetObj != null) {
            if (targetObj instanceof ImageView) {
                ((ImageView) targetObj).setImageDrawable(error);
            } else if (targetObj instanceof ITarget) {
                try {
                    ((ITarget) targetObj).loadError(error, requestTag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
