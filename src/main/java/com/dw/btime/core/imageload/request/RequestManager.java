/*
 * Creates image and video-thumbnail requests, preferring recycled instances from a reuse pool, and
 * drives each one through run. A memory-cache hit is sent straight to the main handler. Otherwise
 * the request is added to mQueue, a placeholder may be shown, a still-running request on the same
 * target is cancelled, and the request goes to the LoadEngine. Requests placed in mRetryQueue are
 * resubmitted by dealRetryQueue, which run and resume call at their end. TargetManager keeps the
 * latest request tag per target key, so a stale request can detect that its target was taken over;
 * pause, resume and stopAll signal waiters through paused and pauseLock.
 */
package com.dw.btime.core.imageload.request;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.dw.btime.core.imageload.Logger;
import com.dw.btime.core.imageload.engine.LoadEngine;
import com.dw.btime.core.imageload.request.image.BitmapRequest;
import com.dw.btime.core.imageload.request.target.BaseTarget;
import com.dw.btime.core.imageload.request.target.TargetManager;
import com.dw.btime.core.imageload.request.video.VideoThumbnailRequest;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class RequestManager {
    /**
     * Shared pause flag: pause sets it, and resume clears it before waking threads that wait on
     * pauseLock.
     */
    public final AtomicBoolean paused = new AtomicBoolean(false);
    public final Object pauseLock = new Object();
    /**
     * Guards adds and removes on mReUseQueue with tryAcquire, so a caller that loses the race
     * skips the step instead of blocking; a request may then simply not be pooled or not be
     * reused.
     */
    public Semaphore syncLock = new Semaphore(1);
    /**
     * Pool of finished requests, searched from the end by getReUseRequest; the Vector grows past
     * its initial capacity of 15 when needed.
     */
    public final Vector<IRequest> mReUseQueue = new Vector<>(15);
    public final Set<Request> mQueue = Collections.synchronizedSet(new ArraySet<Request>());
    /**
     * Plain HashSet, so every access here happens inside synchronized (mRetryQueue).
     */
    public final Set<Request> mRetryQueue = new HashSet<>();
    public final TargetManager targetManager;
    public LoadEngine mEngine;

    public RequestManager(LoadEngine engine) {
        mEngine = engine;
        targetManager = new TargetManager();
    }

    /**
     * Returns a pooled MultiRequest if one is available, otherwise a new one bound to this
     * manager, with nothing loaded yet.
     */
    public MultiRequest buildMulti() {
        MultiRequest mulReq = getReUseRequest(MultiRequest.class);
        if (mulReq == null) {
            mulReq = new MultiRequest(this);
        }
        return mulReq;
    }

    /**
     * 多个url 任务(图片) 子请求
     */
    public MultiRequest loadMulti(String[] urls, int[] resIds) {
        // Same reuse-or-create step as buildMulti, after which the url and resId arrays are handed
        // to MultiRequest.loadBitmaps.
        MultiRequest mulReq = getReUseRequest(MultiRequest.class);
        if (mulReq == null) {
            mulReq = new MultiRequest(this);
        }
        mulReq.loadBitmaps(urls, resIds);
        return mulReq;
    }

    /**
     * 多个文件 任务(图片) 子请求
     */
    public MultiRequest loadMulti(File[] files, int[] resIds) {
        MultiRequest mulReq = getReUseRequest(MultiRequest.class);
        if (mulReq == null) {
            mulReq = new MultiRequest(this);
        }
        mulReq.loadBitmaps(files, resIds);
        return mulReq;
    }

    /**
     * 多个资源(图片) 子请求
     */
    public MultiRequest loadMulti(@DrawableRes int[] drawables, int[] resIds) {
        MultiRequest mulReq = getReUseRequest(MultiRequest.class);
        if (mulReq == null) {
            mulReq = new MultiRequest(this);
        }
        mulReq.loadBitmaps(drawables, resIds);
        return mulReq;
    }

    /**
     * 从URI 单个子请求
     */
    public BitmapRequest load(String url) {
        BitmapRequest bReq = getReUseRequest(BitmapRequest.class);
        if (bReq == null) {
            bReq = new BitmapRequest(this);
        }
        // A null or empty url leaves the uri unset rather than parsing it. A tag is generated on
        // every call, recycled or new, and run later copies it into the Response and its log
        // lines.
        if (!TextUtils.isEmpty(url)) {
            bReq.setUri(Uri.parse(url));
        }
        bReq.setRequestTag(Request.generateRequestTag());
        return bReq;
    }

    /**
     * 从文件 单个子请求
     */
    public BitmapRequest load(File file) {
        BitmapRequest bReq = getReUseRequest(BitmapRequest.class);
        if (bReq == null) {
            bReq = new BitmapRequest(this);
        }
        // A null file leaves the uri unset.
        if (file != null) {
            bReq.setUri(Uri.fromFile(file));
        }
        bReq.setRequestTag(Request.generateRequestTag());
        return bReq;
    }

    /**
     * 从资源 单个子请求
     */
    public BitmapRequest load(@DrawableRes int resId) {
        BitmapRequest bReq = getReUseRequest(BitmapRequest.class);
        if (bReq == null) {
            bReq = new BitmapRequest(this);
        }
        bReq.setResId(resId);
        bReq.setRequestTag(Request.generateRequestTag());
        return bReq;
    }

    /**
     * 视频缩略图子请求
     */
    public VideoThumbnailRequest thumbnail(String url) {
        VideoThumbnailRequest bReq = getReUseRequest(VideoThumbnailRequest.class);
        if (bReq == null) {
            bReq = new VideoThumbnailRequest(this);
        }
        // Same pooling pattern, typed to VideoThumbnailRequest; an empty url skips thumbnail().
        if (!TextUtils.isEmpty(url)) {
            bReq.thumbnail(url);
        }
        bReq.setRequestTag(Request.generateRequestTag());
        return bReq;
    }


    public void run(Request req) {
        // A null request, or one with no target, is not run, but pending retries are still
        // processed.
        if (req == null || req.getTarget() == null) {
            dealRetryQueue();
            return;
        }
        // Clears a cancelled flag that may remain from an earlier use of a recycled request or
        // from being superseded on its target.
        req.setCancelled(false);
        Logger.d("SimpleImageLoader", req.toString());

        try {
            // Records this request's tag under the target key before any loading, so
            // isTargetReused can later tell whether a newer request has claimed the same target;
            // failures are only printed.
            targetManager.saveTag(req.getTarget().getKey(), req.generateTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Response memResponse = req.loadFromMemory();
        // A successful memory hit is delivered at once and skips queueing, the placeholder and the
        // engine.
        if (memResponse != null && memResponse.getLoadStatus() == LoadStatus.SUCCESS) {
            Logger.d("RequestManager", String.format(Locale.getDefault(), "Request %d load memory success", req.getRequestTag()));
            mEngine.sendToMainHandler(true, memResponse);
        } else {
            //对于掉用方设置了只会从内存中读取的情况 此时向界面端发送返回错误 并直接结束请求
            if (req.isOnlyMemory()) {
                // Fills the request's Response with FAIL and the error drawable as its body; this
                // return, like the running check below, skips dealRetryQueue.
                Response response = req.getResponse();
                response.setLoadStatus(LoadStatus.FAIL);
                response.setRequestTag(req.getRequestTag());
                response.setOnPreDrawListener(req.getOnPreDrawListener());
                response.setRetBody(req.getErrorDrawable());
                response.setTarget(req.getTarget());
                mEngine.sendToMainHandler(false, response);
                Logger.d("RequestManager", String.format(Locale.getDefault(), "Request %d load memory failed and only memory", req.getRequestTag()));
                return;
            }
            // A request already marked running is not submitted a second time.
            if (req.isRunning()) {
                String reqDesc = String.format(Locale.getDefault(), "Request %d is running", req.getRequestTag());
                Logger.d("RequestManager", reqDesc);
                return;
            }
            if (mQueue != null) {
                mQueue.add(req);
                Logger.d("RequestManager", "run Queue now size = " + mQueue.size());
            }

            // The placeholder is set before the engine gets the request, so the target shows it
            // while loading.
            Drawable placeholder = req.getPlaceholderDrawable();
            if (placeholder != null) {
                Response response = req.getResponse();
                response.setLoadStatus(LoadStatus.PLACEHOLDER);
                response.setRequestTag(req.getRequestTag());
                response.setOnPreDrawListener(req.getOnPreDrawListener());
                response.setRetBody(placeholder);
                response.setTarget(req.getTarget());
                mEngine.setPlaceholder(response);
            }

            if (req.getTarget() != null) {
                // An older request on this target that is still running is marked cancelled before
                // this one is saved as the target's request.
                Request oldRequest = targetManager.getRequestWithTarget(req.getTarget());
                if (oldRequest != null && oldRequest.isRunning()) {
                    oldRequest.setCancelled(true);
                }
                targetManager.saveRequest(req.getTarget(), req);
            }
            mEngine.runRequest(this, req);
        }
        // Both the memory-hit path and the submit path end here, giving pending retries a chance
        // to run.
        dealRetryQueue();
    }

    /**
     * Marks the request not running, so a later run will accept it again, then stores it for
     * dealRetryQueue; null is ignored.
     */
    public void addToRetryQueue(Request request) {
        if (mRetryQueue != null) {
            synchronized (mRetryQueue) {
                if (request != null) {
                    request.setRunning(false);
                    mRetryQueue.add(request);
                }
            }
        }
    }

    public void removeRequestInTarget(Request request) {
        if (targetManager != null && request != null) {
            BaseTarget target = request.getTarget();
            targetManager.removeRequest(target, request);
        }
    }

    /**
     * Takes the request out of the active queue and recycles it; a null request still reaches
     * addToReUseQueue, which ignores it.
     */
    public void removeRequest(Request request) {
        if (request != null && mQueue != null) {
            mQueue.remove(request);
            request.setRunning(false);
        }
        addToReUseQueue(request);
    }

    /**
     * Like removeRequest, but the object is not put in the reuse pool.
     */
    public void onlyRemoveRequest(Request request) {
        if (request != null && mQueue != null) {
            mQueue.remove(request);
            request.setRunning(false);
        }
    }


    /**
     * unInit runs even when the request is then not pooled. Duplicates are skipped, and if the
     * semaphore is busy the request is dropped instead of pooled.
     */
    public void addToReUseQueue(IRequest request) {
        if (request != null) {
            request.unInit();
            if (!mReUseQueue.contains(request)) {
                if (syncLock.tryAcquire()) {
                    mReUseQueue.add(request);
                    syncLock.release();
                }
            }
        }
    }

    /**
     * Scans from the newest entry down for an instance of clazz. If the semaphore is busy, the
     * scan moves on to older entries, while a failed remove or any exception ends the search with
     * null. For example, in a pool of BitmapRequest, MultiRequest, BitmapRequest, a BitmapRequest
     * lookup removes index 2 and leaves size 2. A null result makes the callers above construct a
     * new object.
     */
    public <T> T getReUseRequest(Class<T> clazz) {
        //从队尾开始遍历找到对应的类 再拿出来使用
        for (int i = mReUseQueue.size() - 1; i >= 0; i--) {
            try {
                IRequest request = mReUseQueue.get(i);
                if (request != null && clazz.isInstance(request)) {
                    if (syncLock.tryAcquire()) {
                        if (mReUseQueue.remove(request)) {
                            Logger.d("RequestManager", "reuse Request: " + clazz.getSimpleName() + " left size = " + mReUseQueue.size());
                            syncLock.release();
                            return (T) request;
                        }
                        syncLock.release();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return null;
    }


    public void addToReUseTargetQueue(BaseTarget baseTarget) {
        if (targetManager != null && baseTarget != null) {
            targetManager.addToRecyclerTargetQueue(baseTarget);
        }
    }

    public <T> T getReUseTarget(Class<T> clazz) {
        if (targetManager != null) {
            return targetManager.getRecyclerTarget(clazz);
        }
        return null;
    }

    public AtomicBoolean getPaused() {
        return paused;
    }

    /**
     * Only sets the flag; nothing here waits or cancels.
     */
    public void pause() {
        Logger.i("RequestManager", "pause task");
        paused.set(true);
    }

    public Object getPauseLock() {
        return pauseLock;
    }

    /**
     * Clears the flag before notifyAll so woken threads see it false, then flushes retries that
     * gathered meanwhile.
     */
    public void resume() {
        Logger.i("RequestManager", "resume task");
        paused.set(false);
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
        dealRetryQueue();
    }

    /**
     * Cancels every active and retry request, empties all three queues and the TargetManager tags
     * and requests, then wakes threads on pauseLock; the paused flag itself is left as it was.
     */
    public void stopAll() {
        Logger.i("RequestManager", "stop all task");
        if (mQueue != null) {
            // Iterating a synchronized set requires holding its monitor; an exception ends the
            // cancel loop, but the set is still cleared.
            synchronized (mQueue) {
                try {
                    for (Request request : mQueue) {
                        if (request != null) {
                            request.setCancelled(true);
                        }
                    }
                } catch (Exception e) {
                }
                mQueue.clear();
            }
        }
        if (mRetryQueue != null) {
            synchronized (mRetryQueue) {
                try {
                    for (Request request : mRetryQueue) {
                        if (request != null) {
                            request.setCancelled(true);
                        }
                    }
                } catch (Exception e) {
                }
                mRetryQueue.clear();
            }
        }
        if (mReUseQueue != null) {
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
     * True when the target key now maps to a different tag. Example: run stored tag A for a view,
     * then a later request stored B, so an earlier request whose generateTag gives A yields true.
     * No stored tag gives false; a null request or target gives true.
     */
    public boolean isTargetReused(Request request) {
        if (request != null && request.getTarget() != null) {
            String targetTag = null;
            try {
                targetTag = targetManager.getTag(request.getTarget().getKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return targetTag != null && !targetTag.equals(request.generateTag());
        }
        return true;
    }

    /**
     * Resubmits each retry whose target is not reused, that is not cancelled, that allows retry,
     * and whose max is negative (unlimited) or above its count. Example: with max 3, count 2
     * passes and becomes 3, and the next pass drops it. Every visited entry is removed, retried or
     * not, and a null entry stops the scan.
     */
    public final void dealRetryQueue() {
        if (mRetryQueue != null) {
            synchronized (mRetryQueue) {
                if (mRetryQueue.isEmpty()) {
                    return;
                }
                Iterator<Request> retryIt = mRetryQueue.iterator();
                while (retryIt.hasNext()) {
                    Request retryRequest = retryIt.next();
                    if (retryRequest == null) {
                        break;
                    }
                    if (!isTargetReused(retryRequest) && !retryRequest.isCancelled()
                            && retryRequest.isAllowRetry() && (retryRequest.getMaxRetryCount() < 0
                            || retryRequest.getRetryCount() < retryRequest.getMaxRetryCount())) {
                        retryRequest.setRetryCount(retryRequest.getRetryCount() + 1);
                        if (mQueue != null) {
                            mQueue.add(retryRequest);
                        }
                        if (retryRequest.getTarget() != null) {
                            mEngine.runRequest(RequestManager.this, retryRequest);
                        }
                        retryIt.remove();
                        Logger.d("RequestManager", "dealRetryQueue: retryQueue size=" + mRetryQueue.size());
                    } else {
                        retryIt.remove();
                    }
                }
            }
        }
    }
}
