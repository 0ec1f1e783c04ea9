/*
 * Creates image, multi-image and video-thumbnail requests, reusing pooled instances where it can,
 * and drives them from a memory check through a running queue into the LoadEngine. run() answers
 * from memory when possible; otherwise it queues the request, shows a placeholder, marks any
 * running request on the same target cancelled and hands the request to the engine. removeRequest
 * later returns finished requests to the pool, and failed requests parked by addToRetryQueue are
 * resubmitted by dealRetryQueue after every run() and resume(). TargetManager records the latest
 * tag per target key, which isTargetReused uses to spot stale requests, and a paused flag plus a
 * shared lock object are exposed for waiting while paused.
 */
package com.dw.core.imageloader.request;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.collection.ArraySet;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.engine.LoadEngine;
import com.dw.core.imageloader.request.image.BitmapRequest;
import com.dw.core.imageloader.request.target.BaseTarget;
import com.dw.core.imageloader.request.target.TargetManager;
import com.dw.core.imageloader.request.video.VideoThumbnailRequest;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 请求管理器
 */
public class RequestManager {

    /**
     * Requests handed to the engine and not yet removed; it is a synchronized ArraySet, so single
     * calls are atomic but stopAll must lock the set explicitly while iterating.
     */
    private final Set<Request> mQueue;

    /**
     * Failed requests waiting to be resubmitted; a plain HashSet, so every access here
     * synchronizes on the set itself.
     */
    private final Set<Request> mRetryQueue;

    private LoadEngine mEngine;

    /**
     * Pool of released requests, searched from the end by getReUseRequest; 15 is only the initial
     * capacity and the Vector grows past it.
     */
    private final Vector<IRequest> mReUseQueue;

    private final AtomicBoolean paused;

    private final Object pauseLock;

    /**
     * Single-permit semaphore guarding pool add and remove; callers only tryAcquire, so under
     * contention a released request is simply not pooled, or a lookup moves on and a new request
     * gets built.
     */
    private Semaphore syncLock;

    /**
     * Maps a target key to the tag of its latest request, a target to its current request, and
     * keeps a recycler queue of targets.
     */
    private final TargetManager targetManager;

    public RequestManager(LoadEngine engine) {
        syncLock = new Semaphore(1);
        paused = new AtomicBoolean(false);
        pauseLock = new Object();
        mReUseQueue = new Vector<IRequest>(15);
        mQueue = Collections.synchronizedSet(new ArraySet<Request>());
        mRetryQueue = new HashSet<>();
        mEngine = engine;
        targetManager = new TargetManager();
    }

    /**
     * Unlike loadMulti, this only obtains a MultiRequest and sets no sources.
     */
    public MultiRequest buildMulti() {
        MultiRequest request = getReUseRequest(MultiRequest.class);
        if (null == request) {
            request = new MultiRequest(this);
        }
        return request;
    }

    /**
     * 多请求接口，传入url图片地址数组和图片大小数组，按顺序执行请求
     *
     * @param imageUrls  url图片地址字符数组
     * @param imageSizes 图片大小数组，[w,h, w,h, w,h,...]
     */
    public MultiRequest loadMulti(String[] imageUrls, int[] imageSizes) {
        MultiRequest request = getReUseRequest(MultiRequest.class);
        if (null == request) {
            request = new MultiRequest(this);
        }
        request.loadBitmaps(imageUrls, imageSizes);
        return request;
    }

    /**
     * 多请求接口，传入uri图片地址数组和图片大小数组，按顺序执行请求
     *
     * @param uris       uri图片地址数组
     * @param imageSizes 图片大小数组，[w,h, w,h, w,h,...]
     */
    public MultiRequest loadMulti(Uri[] uris, int[] imageSizes) {
        MultiRequest request = getReUseRequest(MultiRequest.class);
        if (null == request)
            request = new MultiRequest(this);
        request.loadBitmaps(uris, imageSizes);
        return request;
    }

    /**
     * 多请求接口，传入文件地址数组和图片大小数组，按顺序执行请求
     *
     * @param files      文件地址数组
     * @param imageSizes 图片大小数组，[w,h, w,h, w,h,...]
     */
    public MultiRequest loadMulti(File[] files, int[] imageSizes) {
        MultiRequest request = getReUseRequest(MultiRequest.class);
        if (null == request) {
            request = new MultiRequest(this);
        }
        request.loadBitmaps(files, imageSizes);
        return request;
    }

    /**
     * 多请求接口，传入drawable图片地址数组和图片大小数组，按顺序执行请求
     *
     * @param drawableIds drawable图片地址数组
     * @param imageSizes  图片大小数组，[w,h, w,h, w,h,...]
     */
    public MultiRequest loadMulti(@DrawableRes int[] drawableIds, int[] imageSizes) {
        MultiRequest request = getReUseRequest(MultiRequest.class);
        if (null == request) {
            request = new MultiRequest(this);
        }
        request.loadBitmaps(drawableIds, imageSizes);
        return request;
    }

    /**
     * 根据url图片地址执行图片请求
     *
     * @param imageUrl url图片地址
     * @return BitmapRequest
     */
    public BitmapRequest load(String imageUrl) {
        // A null or empty URL leaves the uri unset; every load and thumbnail call stamps a fresh
        // tag from Request.generateRequestTag.
        BitmapRequest request = getReUseRequest(BitmapRequest.class);
        if (null == request) {
            request = new BitmapRequest(this);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            Uri vUri = Uri.parse(imageUrl);
            request.setUri(vUri);
        }
        request.setRequestTag(Request.generateRequestTag());
        return request;
    }

    /**
     * 根据uri图片地址执行图片请求
     *
     * @param imageUri uri图片地址
     * @return BitmapRequest
     */
    public BitmapRequest load(Uri imageUri) {
        BitmapRequest request = getReUseRequest(BitmapRequest.class);
        if (null == request) {
            request = new BitmapRequest(this);
        }
        request.setUri(imageUri);
        request.setRequestTag(Request.generateRequestTag());
        return request;
    }

    /**
     * 根据文件地址File执行图片请求
     *
     * @param imgFile 图片文件
     * @return BitmapRequest
     */
    public BitmapRequest load(File imgFile) {
        BitmapRequest request = getReUseRequest(BitmapRequest.class);
        if (null == request) {
            request = new BitmapRequest(this);
        }
        if (null != imgFile)
            request.setUri(Uri.fromFile(imgFile));
        request.setRequestTag(Request.generateRequestTag());
        return request;
    }

    /**
     * 根据res资源图片id执行图片请求
     *
     * @param localId res资源图片id
     * @return BitmapRequest
     */
    public BitmapRequest load(@DrawableRes int localId) {
        BitmapRequest request = getReUseRequest(BitmapRequest.class);
        if (null == request) {
            request = new BitmapRequest(this);
        }
        request.setResId(localId);
        request.setRequestTag(Request.generateRequestTag());
        return request;
    }

    /**
     * 加载视频显示缩略图
     *
     * @param videoUrl 视频地址
     * @return VideoThumbnailRequest
     */
    public VideoThumbnailRequest thumbnail(String videoUrl) {
        VideoThumbnailRequest request = getReUseRequest(VideoThumbnailRequest.class);
        if (null == request) {
            request = new VideoThumbnailRequest(this);
        }
        if (!TextUtils.isEmpty(videoUrl))
            request.thumbnail(videoUrl);
        request.setRequestTag(Request.generateRequestTag());
        return request;
    }

    /**
     * 加载视频显示缩略图
     *
     * @param videoUri 视频Uri地址
     * @return VideoThumbnailRequest
     */
    public VideoThumbnailRequest thumbnail(Uri videoUri) {
        VideoThumbnailRequest request = getReUseRequest(VideoThumbnailRequest.class);
        if (null == request) {
            request = new VideoThumbnailRequest(this);
        }
        if (null != videoUri)
            request.thumbnail(videoUri);
        request.setRequestTag(Request.generateRequestTag());
        return request;
    }

    /**
     * 启动请求
     *
     * @param request 请求实例
     */
    public void run(Request request) {
        // A null request or one without a target is not started, but the retry queue is still
        // processed at the end.
        if (null != request && null != request.getTarget()) {
            request.setCancelled(false);
            Logger.d("SimpleImageLoader", request.toString());

            try {
                // Recording this request's tag under the target key first lets isTargetReused
                // report older requests on the same target as stale; a failure here is only
                // printed.
                targetManager.saveTag(request.getTarget().getKey(), request.generateTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A memory hit goes straight to the main handler as success, skipping queue,
            // placeholder and engine.
            Response response = request.loadFromMemory();
            if (null != response && response.getLoadStatus() == LoadStatus.SUCCESS) {
                Logger.d("RequestManager", String.format(Locale.getDefault(), "Request %d load memory success", request.getRequestTag()));
                this.mEngine.sendToMainHandler(true, response);
            } else {
                // An only-memory miss reports FAIL with the error drawable in the request's own
                // Response and ends without queueing.
                if (request.isOnlyMemory()) {
                    Response res = request.getResponse();
                    res.setLoadStatus(LoadStatus.FAIL);
                    res.setRequestTag(request.getRequestTag());
                    res.setOnPreDrawListener(request.getOnPreDrawListener());
                    res.setRetBody(request.getErrorDrawable());
                    res.setTarget(request.getTarget());
                    this.mEngine.sendToMainHandler(false, res);
                    Logger.d("RequestManager", String.format(Locale.getDefault(), "Request %d load memory failed and only memory", request.getRequestTag()));
                    return;
                }
                // A request whose running flag is still set is not submitted a second time.
                if (request.isRunning()) {
                    Logger.d("RequestManager", String.format(Locale.getDefault(), "Request %d is running", request.getRequestTag()));
                    return;
                }
                if (null != this.mQueue) {
                    this.mQueue.add(request);
                    Logger.d("RequestManager", "run Queue now size = " + this.mQueue.size());
                }
                Drawable placeholderDrawable = request.getPlaceholderDrawable();
                if (null != placeholderDrawable) {
                    Response response2 = request.getResponse();
                    response2.setLoadStatus(LoadStatus.PLACEHOLDER);
                    response2.setRequestTag(request.getRequestTag());
                    response2.setOnPreDrawListener(request.getOnPreDrawListener());
                    response2.setRetBody(placeholderDrawable);
                    response2.setTarget(request.getTarget());
                    this.mEngine.setPlaceholder(response2);
                }
                if (null != request.getTarget()) {
                    // A request still running for the same target is marked cancelled before this
                    // one takes its place in the target map.
                    Request watingRequest = targetManager.getRequestWithTarget(request.getTarget());
                    if (null != watingRequest && watingRequest.isRunning()) {
                        watingRequest.setCancelled(true);
                    }
                    targetManager.saveRequest(request.getTarget(), request);
                }
                this.mEngine.runRequest(this, request);
            }
        }
        // 启动任务后尝试处理重试队列
        dealRetryQueue();
    }

    /**
     * 添加重试请求
     */
    public void addToRetryQueue(Request request) {
        // Clearing the running flag lets a later run() of the same instance pass the isRunning
        // check.
        if (null == mRetryQueue) return;
        synchronized (mRetryQueue) {
            if (null != request) {
                request.setRunning(false);
                this.mRetryQueue.add(request);
            }
        }
    }

    /**
     * 移除target中的可复用的请求
     */
    public void removeRequestInTarget(Request request) {
        if (null == targetManager) return;
        if (null != request) {
            targetManager.removeRequest(request.getTarget(), request);
        }
    }

    /**
     * 移除原请求
     */
    public void removeRequest(Request request) {
        // A null request still reaches addToReUseQueue, which ignores it.
        if (null != request && null != this.mQueue) {
            this.mQueue.remove(request);
            request.setRunning(false);
        }
        // 可复用则添加到复用队列
        addToReUseQueue(request);
    }

    /**
     * 仅仅移除请求
     */
    public void onlyRemoveRequest(Request request) {
        // Same as removeRequest but keeps the instance out of the reuse pool.
        if (null != request && null != this.mQueue) {
            this.mQueue.remove(request);
            request.setRunning(false);
        }
    }

    /**
     * 添加可复用对象
     *
     * @param request 可复用请求实例
     */
    void addToReUseQueue(IRequest request) {
        // unInit runs even when the request is already pooled or the semaphore is busy, so a
        // request dropped from the pool is still cleared.
        if (request == null) return;
        // 释放字段资源
        request.unInit();
        if (!mReUseQueue.contains(request)) {
            if (syncLock.tryAcquire()) {
                mReUseQueue.add(request);
                syncLock.release();
            }
        }
    }

    /**
     * 获取可复用请求
     */
    @SuppressWarnings("unchecked")
    <T> T getReUseRequest(Class<T> cls) {
        try {
            // Scans from the newest entry; when the semaphore is busy the loop moves to the next
            // entry, and when the matched entry was already removed by another thread it returns
            // null. An index error from concurrent shrinking is printed and yields null.
            for (int i = mReUseQueue.size() - 1; i >= 0; i--) {
                IRequest request = mReUseQueue.get(i);
                if (null != request) {
                    if (cls.isInstance(request)) {
                        if (syncLock.tryAcquire()) {
                            if (mReUseQueue.remove(request)) {
                                Logger.d("RequestManager", "reuse Request: " + cls.getSimpleName() + " left size = " + mReUseQueue.size());
                                syncLock.release();
                                return (T) request;
                            }
                            syncLock.release();
                            return null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加target可复用队列
     */
    public void addToReUseTargetQueue(BaseTarget target) {
        if (null == targetManager) return;
        if (null != target) {
            targetManager.addToRecyclerTargetQueue(target);
        }
    }

    /**
     * 获取可复用的Target队列
     */
    public <T> T getReUseTarget(Class<T> cls) {
        if (null == targetManager) return null;
        return targetManager.getRecyclerTarget(cls);
    }

    /**
     * 获取暂停位
     */
    public AtomicBoolean getPaused() {
        return paused;
    }

    /**
     * 暂停下载
     */
    public void pause() {
        Logger.i("RequestManager", "pause task");
        // Only sets the flag; nothing in this class blocks on it.
        paused.set(true);
    }

    /**
     * 暂停锁
     */
    public Object getPauseLock() {
        return pauseLock;
    }

    /**
     * 恢复下载
     */
    public void resume() {
        Logger.i("RequestManager", "resume task");
        // The flag is cleared before notifyAll so threads woken from the lock read false.
        paused.set(false);
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
        // 尝试处理重试队列
        dealRetryQueue();
    }

    /**
     * 取消所有任务
     */
    public void stopAll() {
        Logger.i("RequestManager", "stop all task");
        // Marks every queued and retrying request cancelled, then empties both sets; exceptions
        // while iterating are swallowed so the sets are still cleared. The pool and target records
        // are also dropped, and notifyAll wakes lock waiters without changing the paused flag.
        if (null != mQueue) {
            synchronized (mQueue) {
                try {
                    for (Request request : mQueue) {
                        if (request != null) {
                            request.setCancelled(true);
                        }
                    }
                } catch (Exception e) {
                }
                this.mQueue.clear();
            }
        }
        if (null != mRetryQueue) {
            synchronized (mRetryQueue) {
                try {
                    for (Request request : mRetryQueue) {
                        if (request != null) {
                            request.setCancelled(true);
                        }
                    }
                } catch (Exception e) {
                }
                this.mRetryQueue.clear();
            }
        }
        if (null != mReUseQueue) {
            mReUseQueue.clear();
        }
        targetManager.clearTags();
        targetManager.clearRequest();
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    public LoadEngine getEngine() {
        return mEngine;
    }

    /**
     * Null request or target counts as reused. Otherwise true only when a tag is recorded for the
     * key and differs from this request's tag: request A runs on target X storing tagA, then B
     * runs on X storing tagB, so A now returns true. No recorded tag, or a failed lookup, gives
     * false.
     */
    public boolean isTargetReused(Request request) {
        if (null == request) return true;
        BaseTarget target = request.getTarget();
        if (null == target) return true;
        String tag = null;
        try {
            tag = targetManager.getTag(target.getKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null != tag && !tag.equals(request.generateTag());
    }

    // 处理重试队列
    private void dealRetryQueue() {
        // Every entry is removed in this pass; it is resubmitted only if its target is not reused,
        // it is not cancelled, retry is allowed, and the max is negative (no cap) or the count is
        // below it. With max 3 and count 2 the count becomes 3 and it reruns; failing again, 3 is
        // not below 3, so it is dropped. A null entry stops the pass, and resubmission skips the
        // memory check and placeholder.
        if (null == mRetryQueue) return;
        synchronized (mRetryQueue) {
            if (this.mRetryQueue.isEmpty()) return;
            Iterator<Request> iterator = this.mRetryQueue.iterator();
            while (iterator.hasNext()) {
                Request tempRequest = iterator.next();
                if (tempRequest == null) break;
                // 重试任务添加到队列
                if (!isTargetReused(tempRequest) &&
                        !tempRequest.isCancelled() &&
                        tempRequest.isAllowRetry() &&
                        (tempRequest.getMaxRetryCount() < 0
                                ||
                                tempRequest.getRetryCount() < tempRequest.getMaxRetryCount())) {
                    tempRequest.setRetryCount(tempRequest.getRetryCount() + 1);
                    if (null != this.mQueue)
                        this.mQueue.add(tempRequest);
                    if (null != tempRequest.getTarget()) {
                        // Without a target the request is queued but never reaches the engine.
                        this.mEngine.runRequest(this, tempRequest);
                    }
                    // 移除请求
                    iterator.remove();
                    Logger.d("RequestManager", "dealRetryQueue: retryQueue size=" + this.mRetryQueue.size());
                } else {
                    iterator.remove();
                }
            }
        }
    }
}
