/*
 * Performs the cache stage of an image request on a pool thread: it reads the local cache, then
 * delivers a result or error to the main thread, hands the request to the network stage, or
 * discards it. Cancellation and target reuse are checked before and after the blocking cache read,
 * since either can change while it runs. A request that ends here is detached from its target and
 * either removed from the RequestManager or, when it failed with a uri and retry allowed, moved to
 * the retry queue.
 */
package com.dw.core.imageloader.engine;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.request.LoadStatus;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.Response;

/**
 * Des: 只马上加载请求缓存进行展示，如果判断需要网络加载，则交给网络线程池
 */

class RequestRunnable implements Runnable {

    private static final String TAG = "RequestRunnable";
    private LoadEngine mEngine;
    private Request mRequest;
    private RequestManager mRequestManager;

    RequestRunnable(LoadEngine mEngine, RequestManager requestManager, Request mRequest) {
        this.mEngine = mEngine;
        this.mRequest = mRequest;
        this.mRequestManager = requestManager;
    }

    @Override
    public void run() {
        if (mRequest == null) {
            return;
        }
        //标记请求开始执行
        mRequest.setRunning(true);
        //如果目标被复用，就不需要执行当前请求了
        if (mRequestManager != null && mRequestManager.isTargetReused(mRequest)) {
            //请求被复用
            Logger.d(TAG, mRequest.getRequestTag() + " target is reused");
            //清空请求
            mRequestManager.removeRequestInTarget(mRequest);
            // A reused target now belongs to another request, so this one is dropped before any
            // cache work.
            mRequestManager.removeRequest(mRequest);
            return;
        }
        //请求是否已经取消，如果取消就不展示了
        if (mRequest.isCancelled()) {
            //请求被取消了
            Logger.d(TAG, mRequest.getRequestTag() + " is cancelled 1");
            //清空请求
            if (mRequestManager != null) {
                mRequestManager.removeRequestInTarget(mRequest);
                mRequestManager.removeRequest(mRequest);
            }
            return;
        }
        //不取消，则先尝试从缓存中加载结果
        Response res = mRequest.loadFromFile();
        // loadFromFile blocks, and the request may be cancelled meanwhile, so cancellation is
        // checked again before anything is shown.
        if (mRequest.isCancelled()) {
            //请求被取消了
            Logger.d(TAG, mRequest.getRequestTag() + " is cancelled 2");
            //清空请求
            if (mRequestManager != null) {
                mRequestManager.removeRequestInTarget(mRequest);
                mRequestManager.removeRequest(mRequest);
            }
            return;
        }

        if (res == null) {
            //缓存加载结果为空
            Logger.d(TAG, mRequest.getRequestTag() + " loadFromFile error : res==null");
            //清空请求
            if (mRequestManager != null) {
                mRequestManager.removeRequestInTarget(mRequest);
                mRequestManager.removeRequest(mRequest);
            }
            return;
        }
        // Every status branch also requires that the target was not reused during the load.
        // Example: a SUCCESS whose view was rebound to another request falls through to the last
        // branch and is discarded unshown.
        if (res.getLoadStatus() == LoadStatus.SUCCESS && !isTargetReused()) {
            Logger.d(TAG, mRequest.getRequestTag() + " loadFromFile success");
            //请求成功，请求设为从队列中撤出
            if (mRequestManager != null) {
                //清除Request请求的Target引用
                mRequestManager.removeRequestInTarget(mRequest);
            }
            //发送成功
            mEngine.sendToMainHandler(true, res);
            //从RequestQueue中清除
            if (mRequestManager != null) {
                // removeRequestInTarget comes before sending and removeRequest after it; the
                // failure branches use the same order.
                mRequestManager.removeRequest(mRequest);
            }
        } else if (res.getLoadStatus() == LoadStatus.FAIL && !isTargetReused()) {
            //本地加载模式，加载失败
            Logger.d(TAG, mRequest.getRequestTag() + " load fail");
            //清除Request请求的Target引用
            if (mRequestManager != null) {
                mRequestManager.removeRequestInTarget(mRequest);
            }
            //本地加载失败，不进行网络加载，直接显示Error给外面
            mEngine.sendToMainHandler(false, res);
            //清除Request请求
            if (mRequestManager != null) {
                // Example: load(null) has no uri to retry, so it is removed outright; otherwise a
                // retryable request leaves the active queue through onlyRemoveRequest and joins
                // the retry queue.
                if (mRequest.getUri() == null) {
                    //如果是load(null)的空url加载情况，直接清除
                    mRequestManager.removeRequest(mRequest);
                } else if (mRequest.isAllowRetry()) {
                    //允许失败重试
                    mRequestManager.onlyRemoveRequest(mRequest);
                    mRequestManager.addToRetryQueue(mRequest);
                } else {
                    //不允许重试
                    mRequestManager.removeRequest(mRequest);
                }
            }
        } else if (res.getLoadStatus() == LoadStatus.NET && !isTargetReused()) {
            //缓存为空，没有找到，需要进行网络加载
            Logger.d(TAG, mRequest.getRequestTag() + " load net");
            // The whole NET branch runs only with a RequestManager; without one, a NET status ends
            // the task with no delivery and no cleanup.
            if (mRequestManager != null) {
                // 如果需要仅仅需要从缓存中读取，就不会进行网络请求了
                if (mRequest.isOnlyCache()) {
                    //清除Request请求的Target引用
                    if (mRequestManager != null) {
                        // An only-cache request treats a cache miss as a failure, with the same
                        // error delivery and retry rules as the FAIL branch.
                        mRequestManager.removeRequestInTarget(mRequest);
                    }
                    //本地加载失败，不进行网络加载，直接显示Error给外面
                    mEngine.sendToMainHandler(false, res);
                    //清除Request请求
                    if (mRequestManager != null) {
                        if (mRequest.getUri() == null) {
                            //如果是load(null)的空url加载情况，直接清除
                            mRequestManager.removeRequest(mRequest);
                        } else if (mRequest.isAllowRetry()) {
                            //允许失败重试
                            mRequestManager.onlyRemoveRequest(mRequest);
                            mRequestManager.addToRetryQueue(mRequest);
                        } else {
                            //不允许重试
                            mRequestManager.removeRequest(mRequest);
                        }
                    }
                } else {
                    // The request stays registered with its manager while it waits in the network
                    // stage; runNetRequest forwards it to the download pool or, if independent, to
                    // the independence pool.
                    if (mRequest != null && mRequest.getTarget() != null && !mRequest.isCancelled() && !isTargetReused()) {
                        //加入到网络队列中
                        mEngine.runNetRequest(mRequestManager, mRequest);
                    } else {
                        //目标已经被释放、请求被取消或目标被复用，则直接清除请求
                        if (mRequestManager != null) {
                            //清除Request请求的Target引用
                            mRequestManager.removeRequestInTarget(mRequest);
                            //清除Request请求
                            mRequestManager.removeRequest(mRequest);
                        }
                    }
                }
            }
        } else {
            // Reached for any other status, or when the target was reused during the load.
            Logger.d(TAG, mRequest.getRequestTag() + " load other");
            //清除Request请求
            if (mRequestManager != null) {
                mRequestManager.removeRequestInTarget(mRequest);
                mRequestManager.removeRequest(mRequest);
            }
        }
    }

    /**
     * Returns false without a RequestManager, so reuse can only be detected through one.
     */
    private boolean isTargetReused() {
        return mRequestManager != null && mRequestManager.isTargetReused(mRequest);
    }
}
