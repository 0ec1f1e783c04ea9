/*
 * Runs one image request's network load on a pool thread and sends the outcome back through
 * LoadEngine and the RequestManager. run drops the request at once when it is missing, cancelled,
 * has no target, has a reused target, or was interrupted while paused. Otherwise it calls
 * Request.loadFromNet with a callback. The callback posts success or failure to the main thread
 * through LoadEngine.sendToMainHandler. On every path it removes the request from its target and
 * from the manager, except that a failed request with a URI that allows retry moves to the
 * manager's retry queue.
 */
package com.dw.btime.core.imageload.engine;

import com.dw.btime.core.imageload.Logger;
import com.dw.btime.core.imageload.request.LoadStatus;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.RequestManager;
import com.dw.btime.core.imageload.request.Response;

import java.util.concurrent.atomic.AtomicBoolean;

// 这是用来加载网络的
public class AsyncRequestRunnable implements Runnable {
    public static final String TAG = "AsyncRequestRunnable";

    public LoadEngine mEngine;
    public RequestManager mRequestManager;
    public Request mRequest;
    /**
     * Copied once at construction; getRequestTag and every log line read this copy, not mRequest.
     */
    public int requestTag;

    public AsyncRequestRunnable(LoadEngine engine, RequestManager requestManager, Request request) {
        this.mEngine = engine;
        this.mRequestManager = requestManager;
        this.mRequest = request;
        this.requestTag = request.getRequestTag();
    }

    public int getRequestTag() {
        return requestTag;
    }

    @Override
    public void run() {
        // The conditions are evaluated left to right, so waitIfPaused, which can block for up to
        // 20 seconds, runs only after the cheaper checks pass. A true result from it, meaning the
        // thread was interrupted while paused, also drops the request.
        if (mRequest == null || mRequest.getTarget() == null || mRequest.isCancelled() || isTargetReused() || waitIfPaused()) {
            Logger.e(TAG, requestTag + " pause lock interrupt error");
            if (mRequestManager != null) {
                mRequestManager.removeRequestInTarget(mRequest);
                mRequestManager.removeRequest(mRequest);
            }
            return;
        }

        if (mRequest.getTarget() != null) {
            if (!mRequest.isCancelled()) {
                if (!isTargetReused()) {
                    Logger.d(TAG, requestTag + " load net start");
                    mRequest.loadFromNet(new AsyncRequestListener() {
                        @Override
                        public void onResponse(Response response) {
                            // Cancellation is checked again when the response arrives, because the
                            // request can be cancelled after the load has started.
                            if (mRequest == null || mRequest.isCancelled()) {
                                Logger.d(TAG, "Request onResponse" + requestTag + " null or cancelled");
                                if (mRequestManager != null) {
                                    mRequestManager.removeRequestInTarget(mRequest);
                                    mRequestManager.removeRequest(mRequest);
                                }
                                return;
                            }

                            // The key is used only in log text: a null target logs "null", and any
                            // exception from getKey is caught so it cannot stop the response from
                            // being handled.
                            String key = null;
                            try {
                                if (mRequest.getTarget() == null) {
                                    key = "null";
                                } else {
                                    key = mRequest.getTarget().getKey();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Logger.d(TAG, "Request " + requestTag + " load from net");
                            // A null response delivers nothing and removes the request from both
                            // places.
                            if (response != null) {
                                // Success is delivered only if the target is not reused. A reused
                                // target with a SUCCESS status matches none of the later branches
                                // and falls to the final else, where it is only removed.
                                if (response.getLoadStatus() == LoadStatus.SUCCESS && !isTargetReused()) {
                                    Logger.d(TAG, "Request " + requestTag + " load from net success " + mRequest.getUri() + " " + key);
                                    // The request is detached from its target before the result is
                                    // posted, and removed from the manager only after
                                    // sendToMainHandler returns.
                                    if (mRequestManager != null) {
                                        mRequestManager.removeRequestInTarget(mRequest);
                                    }
                                    mEngine.sendToMainHandler(true, response);
                                    if (mRequestManager != null) {
                                        mRequestManager.removeRequest(mRequest);
                                    }
                                } else if (response.getLoadStatus() == LoadStatus.FAIL && !isTargetReused()) {
                                    Logger.d(TAG, "Request " + requestTag + " load from net failed:" + mRequest.getUri() + " " + key);
                                    if (mRequestManager != null) {
                                        mRequestManager.removeRequestInTarget(mRequest);
                                    }
                                    mEngine.sendToMainHandler(false, response);
                                    // Retry routing: a null URI, or a request that does not allow
                                    // retry, is removed outright. Otherwise onlyRemoveRequest is
                                    // used in place of removeRequest and the request joins the
                                    // retry queue. For example, a failed load with a URI and
                                    // isAllowRetry() true ends up queued for retry after its error
                                    // drawable has been posted.
                                    if (mRequestManager != null) {
                                        if (mRequest.getUri() == null) {
                                            mRequestManager.removeRequest(mRequest);
                                        } else if (mRequest.isAllowRetry()) {
                                            mRequestManager.onlyRemoveRequest(mRequest);
                                            mRequestManager.addToRetryQueue(mRequest);
                                        } else {
                                            mRequestManager.removeRequest(mRequest);
                                        }
                                    }
                                } else if (response.getLoadStatus() == LoadStatus.CANCEL) {
                                    Logger.d(TAG, "Request " + requestTag + " load from net canceled " + mRequest.getUri() + " " + key);
                                    if (mRequestManager != null) {
                                        mRequestManager.removeRequestInTarget(mRequest);
                                        mRequestManager.removeRequest(mRequest);
                                    }
                                } else {
                                    if (mRequestManager != null) {
                                        mRequestManager.removeRequestInTarget(mRequest);
                                        mRequestManager.removeRequest(mRequest);
                                    }
                                }
                            } else {
                                if (mRequestManager != null) {
                                    mRequestManager.removeRequestInTarget(mRequest);
                                    mRequestManager.removeRequest(mRequest);
                                }
                            }
                        }
                    });
                } else {
                    Logger.d(TAG, "Request " + requestTag + " target is reused");
                    if (mRequestManager != null) {
                        mRequestManager.removeRequestInTarget(mRequest);
                        mRequestManager.removeRequest(mRequest);
                    }
                }
            } else {
                Logger.d(TAG, "Request " + requestTag + " load from net canceled");
                if (mRequestManager != null) {
                    mRequestManager.removeRequestInTarget(mRequest);
                    mRequestManager.removeRequest(mRequest);
                }
            }
        } else {
            if (mRequestManager != null) {
                mRequestManager.removeRequestInTarget(mRequest);
                mRequestManager.removeRequest(mRequest);
            }
        }
    }

    /**
     * True only when a manager exists and it reports the request's target as reused.
     */
    public final boolean isTargetReused() {
        return mRequestManager != null && mRequestManager.isTargetReused(mRequest);
    }

    /**
     * Blocks while the manager's paused flag is set, reading the flag again under the pause lock
     * before waiting. The wait lasts at most 20000 ms (1000 * 20). After that timeout, or after a
     * notify on the lock, it returns false and loading goes on even if the flag is still set. It
     * returns true only when the thread is interrupted while waiting, for example by
     * LoadEngine.unInitAll calling shutdownNow.
     */
    public final boolean waitIfPaused() {
        AtomicBoolean pause = mRequestManager.getPaused();
        if (pause.get()) {
            synchronized (mRequestManager.getPauseLock()) {
                if (pause.get()) {
                    Logger.d(TAG, requestTag + " task is paused");
                    try {
                        mRequestManager.getPauseLock().wait(1000 * 20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Callback passed to Request.loadFromNet; onResponse receives the outcome, which may be null.
     */
    public interface AsyncRequestListener {
        void onResponse(Response response);
    }
}
