/*
 * Runs one image request on a worker thread: it loads the request from its local file through
 * loadFromFile, then acts on the response status. Depending on that status it posts the result to
 * the main thread through the engine, hands the request to the engine's network path, queues it
 * for retry, or drops it. The RequestManager keeps both a per-target record and a general record
 * of the request, and most exits clear both. Cancellation and target reuse are checked both before
 * and after the file load, because either can change while the load runs.
 */
package com.dw.btime.core.imageload.engine;

import com.dw.btime.core.imageload.Logger;
import com.dw.btime.core.imageload.request.LoadStatus;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.RequestManager;
import com.dw.btime.core.imageload.request.Response;

public class RequestRunnable implements Runnable {

    public static final String TAG = "RequestRunnable";

    public Request mRequest;
    public RequestManager mRequestManager;
    public LoadEngine mEngine;

    public RequestRunnable(LoadEngine engine, RequestManager manager, Request request) {
        mEngine = engine;
        mRequestManager = manager;
        mRequest = request;
    }

    @Override
    public void run() {
        if (mRequest == null)
            return;

        // Set before any of the checks below, so it is set even on the early-return paths.
        mRequest.setRunning(true);

        // If the manager reports the target as reused, this request is dropped from both records
        // without any loading.
        if (mRequestManager != null && mRequestManager.isTargetReused(mRequest)) {
            Logger.d(TAG, mRequest.getRequestTag() + " target is reused");
            mRequestManager.removeRequestInTarget(mRequest);
            mRequestManager.removeRequest(mRequest);
            return;
        }

        if (mRequest.isCancelled()) {
            Logger.d(TAG, mRequest.getRequestTag() + " is cancelled 1");
            if (mRequestManager != null) {
                mRequestManager.removeRequestInTarget(mRequest);
                mRequestManager.removeRequest(mRequest);
            }
            return;
        }

        // Cancellation is checked again after this call because the request can be cancelled while
        // the file load runs.
        Response res = mRequest.loadFromFile();
        if (mRequest.isCancelled()) {
            Logger.d(TAG, mRequest.getRequestTag() + " is cancelled 2");

            if (mRequestManager != null) {
                mRequestManager.removeRequestInTarget(mRequest);
                mRequestManager.removeRequest(mRequest);
            }
            return;
        }

        // A null response is only cleaned up; no callback is posted to the main thread.
        if (res == null) {
            Logger.d(TAG, mRequest.getRequestTag() + " loadFromFile error : res==null");
            if (mRequestManager != null) {
                mRequestManager.removeRequestInTarget(mRequest);
                mRequestManager.removeRequest(mRequest);
            }
        } else if (res.getLoadStatus() == LoadStatus.SUCCESS && !isTargetReused()) {
            Logger.d(TAG, mRequest.getRequestTag() + " loadFromFile success");
            if (mRequestManager != null)
                mRequestManager.removeRequestInTarget(mRequest);

            // The target record is cleared before the result is posted and the general record
            // after it.
            mEngine.sendToMainHandler(true, res);
            if (mRequestManager != null)
                mRequestManager.removeRequest(mRequest);
        } else if (res.getLoadStatus() == LoadStatus.FAIL && !isTargetReused()) {
            Logger.d(TAG, mRequest.getRequestTag() + " load fail");
            if (mRequestManager != null)
                mRequestManager.removeRequestInTarget(mRequest);

            mEngine.sendToMainHandler(false, res);
            if (mRequestManager != null) {
                // A request without a URI is always removed. One with a URI that allows retry
                // leaves the active set through onlyRemoveRequest and goes to the retry queue.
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
        } else if (res.getLoadStatus() == LoadStatus.NET && !isTargetReused()) {
            Logger.d(TAG, mRequest.getRequestTag() + " load net");
            if (mRequestManager != null) {
                // With isOnlyCache, a NET status is not sent to the network and is handled like
                // FAIL: the failure is posted, then the request is retried or removed.
                if (mRequest.isOnlyCache()) {
                    if (mRequestManager != null)
                        mRequestManager.removeRequestInTarget(mRequest);

                    mEngine.sendToMainHandler(false, res);
                    if (mRequestManager != null) {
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
                } else {
                    // These conditions are checked again just before the hand-off. When
                    // runNetRequest is called, neither record is cleared here, so the request
                    // stays registered with the manager.
                    if (mRequest != null && mRequest.getTarget() != null
                            && !mRequest.isCancelled() && !isTargetReused()) {
                        mEngine.runNetRequest(mRequestManager, mRequest);
                    } else {
                        if (mRequestManager != null) {
                            mRequestManager.removeRequestInTarget(mRequest);
                            mRequestManager.removeRequest(mRequest);
                        }
                    }
                }
            }
        } else {
            // Reached by any other status, and by SUCCESS, FAIL or NET when the target is reused.
            Logger.d(TAG, mRequest.getRequestTag() + " load other");
            if (mRequestManager != null) {
                mRequestManager.removeRequestInTarget(mRequest);
                mRequestManager.removeRequest(mRequest);
            }
        }
    }

    /**
     * Returns false with no manager, so the status branches still run.
     */
    public final boolean isTargetReused() {
        return mRequestManager != null && mRequestManager.isTargetReused(mRequest);
    }
}
