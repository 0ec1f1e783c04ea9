/*
 * Runs one Request's network load and routes its outcome through LoadEngine and RequestManager.
 * run drops the request when it has no target, is cancelled, its target has been reused, or the
 * pause wait was interrupted; otherwise it calls loadFromNet with a listener. In that listener a
 * SUCCESS or FAIL for a target that is not reused is posted to the engine's main handler, with
 * removeRequestInTarget called before posting and the manager removal after it. A failed request
 * with a URI that allows retry goes to the retry queue instead of being removed. Every other
 * outcome, a null response included, only removes the request from its target and from the
 * manager.
 */
package com.dw.core.imageloader.engine;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.request.LoadStatus;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.Response;

import java.util.concurrent.atomic.AtomicBoolean;

public class AsyncRequestRunnable implements Runnable {
    private static final String TAG = "AsyncRequestRunnable";
    private LoadEngine mEngine;
    private RequestManager mRequestManager;
    private Request mRequest;
    private int requestTag;

    AsyncRequestRunnable(LoadEngine engine, RequestManager requestManager, Request request) {
        mEngine = engine;
        mRequestManager = requestManager;
        mRequest = request;
        // Read once here and used only in log messages.
        requestTag = mRequest.getRequestTag();
    }

    public int getRequestTag() {
        return requestTag;
    }

    @Override
    public void run() {
        // The checks short-circuit, so waitIfPaused blocks only for a request that passed the
        // earlier ones.
        if (mRequest == null || mRequest.getTarget() == null || mRequest.isCancelled() || isTargetReused()
                || waitIfPaused()) {
            Logger.e(TAG, requestTag + " pause lock interrupt error");
            if (mRequestManager != null) {
                mRequestManager.removeRequestInTarget(mRequest);
                mRequestManager.removeRequest(mRequest);
            }
            return;
        }

        // Cancellation and target reuse are checked again because either can change during the
        // pause wait of up to 20 seconds.
        if (mRequest != null && mRequest.getTarget() != null) {
            if (mRequest.isCancelled()) {
                Logger.d(TAG, "Request " + requestTag + " load from net canceled");
                if (mRequestManager != null) {
                    mRequestManager.removeRequestInTarget(mRequest);
                    mRequestManager.removeRequest(mRequest);
                }
                return;
            }
            if (isTargetReused()) {
                Logger.d(TAG, "Request " + requestTag + " target is reused");
                if (mRequestManager != null) {
                    mRequestManager.removeRequestInTarget(mRequest);
                    mRequestManager.removeRequest(mRequest);
                }
                return;
            }

            Logger.d(TAG, requestTag + " load net start");

            mRequest.loadFromNet(new AsyncRequestListener() {
                @Override
                public void onResponse(Response response) {
                    if ( mRequest == null||mRequest.isCancelled())
                    {
                        Logger.d(TAG, "Request onResponse" + requestTag + " null or cancelled");
                        if (mRequestManager != null) {
                            mRequestManager.removeRequestInTarget(mRequest);
                            mRequestManager.removeRequest(mRequest);
                        }
                        return;
                    }
                    // key is used only for logging; the string "null" marks a missing target, and
                    // an exception from getKey leaves it null.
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
                        // A SUCCESS whose target was reused matches neither this nor the FAIL or
                        // CANCEL branch, so it reaches the last else and is removed without being
                        // delivered.
                        if (response.getLoadStatus() == LoadStatus.SUCCESS && !isTargetReused()) {
                            Logger.d(TAG, "Request " + requestTag + " load from net success " + mRequest.getUri() + " " + key);

                            if (mRequestManager != null) {
                                mRequestManager.removeRequestInTarget(mRequest);
                            }

                            mEngine.sendToMainHandler(true, response);

                            //从request队列中移除任务
                            if (mRequestManager != null) {
                                mRequestManager.removeRequest(mRequest);
                            }
                        } else if (response.getLoadStatus() == LoadStatus.FAIL && !isTargetReused()) {
                            Logger.d(TAG, "Request " + requestTag + " load from net failed:" + mRequest.getUri() + " " + key);

                            if (mRequestManager != null) {
                                mRequestManager.removeRequestInTarget(mRequest);
                            }
                            mEngine.sendToMainHandler(false, response);

                            //从request队列中移除任务
                            if (mRequestManager != null) {
                                // Without a URI there is nothing to retry, so the request is
                                // removed outright.
                                if (mRequest.getUri() == null) {
                                    mRequestManager.removeRequest(mRequest);
                                } else {
                                    if (mRequest.isAllowRetry()) {
                                        mRequestManager.onlyRemoveRequest(mRequest);
                                        mRequestManager.addToRetryQueue(mRequest);
                                    } else {
                                        mRequestManager.removeRequest(mRequest);
                                    }
                                }
                            }
                        } else if (response.getLoadStatus() == LoadStatus.CANCEL) {
                            Logger.d(TAG, "Request " + requestTag + " load from net canceled " + mRequest.getUri() + " " + key);

                            if (mRequestManager != null) {
                                mRequestManager.removeRequestInTarget(mRequest);
                                //从request队列中移除任务
                                mRequestManager.removeRequest(mRequest);
                            }
                        } else {
                            if (mRequestManager != null) {
                                mRequestManager.removeRequestInTarget(mRequest);
                                //从request队列中移除任务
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
            if (mRequestManager != null) {
                mRequestManager.removeRequestInTarget(mRequest);
                mRequestManager.removeRequest(mRequest);
            }
        }
    }

    private boolean isTargetReused() {
        // With no manager a target is never treated as reused.
        return mRequestManager != null && mRequestManager.isTargetReused(mRequest);
    }

    /**
     * Returns true only when the wait is interrupted, which makes run drop the request.
     */
    private boolean waitIfPaused() {
        AtomicBoolean pause = mRequestManager.getPaused();
        if (pause.get()) {
            synchronized (mRequestManager.getPauseLock()) {
                // The flag is checked again while holding the lock, so a resume between the two
                // checks does not start a wait.
                if (pause.get()) {
                    Logger.d(TAG, requestTag + " task is paused");
                    try {
                        // Returns after a notify or at most 20 seconds, after which the load goes
                        // ahead even if still paused.
                        mRequestManager.getPauseLock().wait(20000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public interface AsyncRequestListener {
        void onResponse(Response response);
    }
}
