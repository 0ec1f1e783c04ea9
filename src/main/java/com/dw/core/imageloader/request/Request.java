/*
 * Holds the common state of a loader request: its target, cache-skip and cache-only flags, retry
 * limits, size hints, placeholder and error drawables, interceptors and a numeric tag. Subclasses
 * supply the source uri, the cache key, the memory, file and network load steps and the
 * memory-cached bitmap, while this base class adds chainable setters, a static tag generator
 * shared by all instances and unInit(), which resets the fields it owns so a pooled instance can
 * be reused.
 */
package com.dw.core.imageloader.request;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.engine.AsyncRequestRunnable;
import com.dw.core.imageloader.interceptor.ICacheInterceptor;
import com.dw.core.imageloader.interceptor.IMemoryInterceptor;
import com.dw.core.imageloader.listener.OnPreDrawListener;
import com.dw.core.imageloader.request.target.BaseTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class Request implements IRequest {

    protected BaseTarget<?> mTarget;

    /**
     * Created eagerly and replaced by getResponse() when it does not report reuse; unInit leaves
     * it in place.
     */
    private Response mResponse = new Response();

    private boolean isRunning = false;

    private boolean isIndependence = false;

    /**
     * 0 means no tag yet: unInit restores 0 and MultiRequest.append swaps a 0 for a generated tag.
     */
    private int requestTag = 0;

    //是否允许重试
    private boolean allowRetry = true;

    /**
     * -1 is both the initial value and the one unInit restores.
     */
    private int maxRetryCount = -1;

    //当前执行的重试次数
    private int retryCount = 0;

    private boolean isCancelled = false;

    //跳过内存缓存
    private boolean mSkipMemory;

    //跳过硬盘缓存
    private boolean mSkipFileCache;

    //只读硬盘缓存
    private boolean mDisableFileCache = false;

    //是否只缓存
    private boolean mOnlyCache = false;

    //只缓存到内存
    private boolean mOnlyMemory = false;

    /**
     * Size hints, 0 until set and again after unInit.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Both interceptor lists are created lazily on the first add and set back to null by unInit,
     * so their getters can return null.
     */
    private List<ICacheInterceptor> mCacheInterceptors;

    private List<IMemoryInterceptor> mMemoryInterceptors;

    private Drawable placeholderDrawable;

    private Drawable errorDrawable;

    private OnPreDrawListener onPreDrawListener;

    /**
     * image size
     */
    private int mSize;

    /**
     * 局部显示时的区域
     */
    private RectF rect;

    public final boolean isCancelled() {
        return isCancelled;
    }

    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }

    public final Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    public final void setPlaceholderDrawable(Drawable placeholderDrawable) {
        this.placeholderDrawable = placeholderDrawable;
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    public void setErrorDrawable(Drawable errorDrawable) {
        this.errorDrawable = errorDrawable;
    }

    public List<IMemoryInterceptor> getMemoryInterceptors() {
        return mMemoryInterceptors;
    }

    public List<ICacheInterceptor> getCacheInterceptors() {
        return mCacheInterceptors;
    }

    public Request addCacheInterceptor(ICacheInterceptor cacheInterceptor) {
        // The list is created even when the interceptor is null, in which case nothing is added.
        if (mCacheInterceptors == null) {
            mCacheInterceptors = new ArrayList<>();
        }
        if (cacheInterceptor != null) {
            this.mCacheInterceptors.add(cacheInterceptor);
        }
        return this;
    }

    public Request clearCacheInterceptors() {
        // Cleared in place, so a list reference taken earlier from the getter also becomes empty.
        if (mCacheInterceptors != null) {
            mCacheInterceptors.clear();
        }
        return this;
    }

    public Request addMemoryInterceptor(IMemoryInterceptor memoryInterceptor) {
        if (mMemoryInterceptors == null) {
            mMemoryInterceptors = new ArrayList<>();
        }

        if (memoryInterceptor != null) {
            this.mMemoryInterceptors.add(memoryInterceptor);
        }

        return this;
    }

    public Request clearMemoryInterceptor() {
        if (mMemoryInterceptors != null) {
            mMemoryInterceptors.clear();
        }
        return this;
    }

    public OnPreDrawListener getOnPreDrawListener() {
        return onPreDrawListener;
    }

    public Request setOnPreDrawListener(OnPreDrawListener onPreDrawListener) {
        this.onPreDrawListener = onPreDrawListener;
        return this;
    }

    public boolean isSkipMemory() {
        return mSkipMemory;
    }

    public boolean isSkipFileCache() {
        return mSkipFileCache;
    }

    public boolean isDisableFileCache() {
        return mDisableFileCache;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    /**
     * 跳过内存缓存
     *
     * @return
     */
    public Request skipMemoryCache() {
        // One-way switch, like skipFileCache and disableFileCache: there is no call to turn it off
        // except unInit.
        this.mSkipMemory = true;
        return this;
    }

    /**
     * 跳过文件缓存
     *
     * @return
     */
    public Request skipFileCache() {
        this.mSkipFileCache = true;
        return this;
    }

    /**
     * 不缓存 file
     *
     * @return
     */
    public Request disableFileCache() {
        this.mDisableFileCache = true;
        return this;
    }

    /**
     * 是否只缓存图片(memory and file)
     *
     * @return
     */
    public boolean isOnlyCache() {
        return mOnlyCache;
    }

    /**
     * 设置是否只缓存图片，memory和file都缓存
     *
     * @param onlyCache
     */
    public Request setOnlyCache(boolean onlyCache) {
        this.mOnlyCache = onlyCache;
        return this;
    }

    /**
     * 是否只缓存到内存中
     *
     * @return
     */
    public boolean isOnlyMemory() {
        return mOnlyMemory;
    }

    /**
     * 设置是否只缓存到内存
     *
     * @param mOnlyMemory
     */
    public void setOnlyMemory(boolean mOnlyMemory) {
        // Unlike setOnlyCache, returns void and cannot be chained.
        this.mOnlyMemory = mOnlyMemory;
    }

    public boolean isAllowRetry() {
        return allowRetry;
    }

    public Request setAllowRetry(boolean allowRetry) {
        this.allowRetry = allowRetry;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Package-private: only code in this package can change the retry count.
     */
    void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public Request setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
        return this;
    }

    public int getRequestTag() {
        return requestTag;
    }

    /**
     * Any int is accepted, 0 included; setting 0 lets MultiRequest.append assign a generated tag.
     */
    public void setRequestTag(int requestTag) {
        this.requestTag = requestTag;
    }

    /**
     * 设置链接地址支持下列写法：
     * <li>http://www.example.com/images/photo.png</li>
     * <li>file:///mnt/sdcard/image.png // Image on SD card</li>
     * <li>file:///mnt/sdcard/video.mp4 // Video thumbnail from SD card</li>
     * <li>content://media/external/images/media/13 // Image from Media Provider</li>
     * <li>content://media/external/video/media/13 // Video thumbnail from Media Provider</li>
     * <li>assets://image.png // Image from assets</li>
     * <li>drawable://" + R.drawable.image // Image from drawables (non-9patch images)</li>
     *
     * @return
     */
    public abstract Uri getUri();

    /**
     * The target is held by reference until unInit clears it; it is also compared by identity in
     * isEquals.
     */
    public void setTarget(BaseTarget<?> target) {
        this.mTarget = target;
    }

    public BaseTarget<?> getTarget() {
        return mTarget;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public boolean isIndependence() {
        return isIndependence;
    }

    public Request setIndependence(boolean independence) {
        isIndependence = independence;
        return this;
    }

    /**
     * Hands back the current Response while it reports toReUse(); otherwise a new one is created
     * and marked non-reusable with setCanReuse(false), and that object is returned instead.
     */
    public Response getResponse() {
        //复用Response
        if (mResponse != null && mResponse.toReUse()) {
            Logger.d("Request", "reuse Response");
            return mResponse;
        }
        mResponse = new Response();
        mResponse.setCanReuse(false);
        return mResponse;
    }

    /**
     * Shared across all instances; only touched under tagLocker.
     */
    private static int requestNowTag = 43690;

    private static final Object tagLocker = new Object();

    /**
     * genarate RequestTag
     *
     * @return
     */
    public final static int generateRequestTag() {
        // Pre-increments under the lock, so concurrent callers get distinct values and the first
        // tag is 43691. When the counter passes 2147483632, e.g. after returning 2147483633, it is
        // reset to 43690, so the sequence restarts at 43691 and earlier tags can repeat; the int
        // never overflows and a returned tag is never 0.
        int newTag;
        synchronized (tagLocker) {
            newTag = ++requestNowTag;
            if (requestNowTag > 2147483632) {
                requestNowTag = 43690;
            }
        }
        return newTag;
    }

    @Override
    public void unInit() {
        this.mTarget = null;
        this.isRunning = false;
        this.requestTag = 0;
        this.allowRetry = true;
        this.mOnlyCache = false;
        this.mOnlyMemory = false;
        this.maxRetryCount = -1;
        this.retryCount = 0;
        this.isCancelled = false;
        this.mSkipMemory = false;
        this.mSkipFileCache = false;
        mDisableFileCache = false;
        this.mWidth = 0;
        this.mHeight = 0;

        // The lists are dropped rather than cleared, so a list obtained from a getter earlier
        // keeps its contents but is no longer attached.
        this.mCacheInterceptors = null;
        this.mMemoryInterceptors = null;

        this.placeholderDrawable = null;
        this.errorDrawable = null;
        this.rect = null;
        this.onPreDrawListener = null;
        this.mSize = 0;
    }

    /**
     * generate memory cache tag
     *
     * @return the unique cache tag
     */
    public abstract String generateTag();

    /**
     * handler load down bitmap,
     *
     * @return
     */
    public abstract Response loadFromFile();

    /**
     * loadBitmap request image from memory,
     *
     * @return
     */
    public abstract Response loadFromMemory();

    /**
     * handler load down bitmap,
     *
     * @param listener
     */
    public abstract void loadFromNet(AsyncRequestRunnable.AsyncRequestListener listener);

    public abstract Bitmap getMemoryCacheBitmap();

    @Override
    public String toString() {
        // Returns an empty string when logging is disabled or formatting throws, so the text is
        // only available for logging.
        if (!Logger.LOG_ENABLE) return "";
        try {
            String info = String.format(Locale.getDefault(),
                    "Uri=%s\nRequestTag=%d\nAllowRetry=%b\nSkipMemory=%b\nSkipFileCache=%b\n" +
                            "DisableFileCache=%b\nCancel=%b\nRunning=%b\n",
                    getUri() == null ? "null" : getUri().toString(),
                    requestTag,
                    allowRetry,
                    this.mSkipMemory,
                    this.mSkipFileCache,
                    mDisableFileCache,
                    isCancelled,
                    this.isRunning
            );
            return info;
        } catch (Exception ignore) {
            return "";
        }
    }

    public boolean isEquals(Request other) {
        // A null other gives false; target and uri are compared with ==, and width and height must
        // match exactly.
        return other != null &&
                this.getTarget() == other.getTarget() &&
                this.getWidth() == other.getWidth() &&
                this.getHeight() == other.getHeight() &&
                this.getUri() == other.getUri();
    }

    /**
     * Image size stored alongside width and height; not part of isEquals or toString.
     */
    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        this.mSize = size;
    }

    public RectF getRect() {
        return rect;
    }

    /**
     * The region is held by reference; unInit drops it.
     */
    public void setRect(RectF rect) {
        this.rect = rect;
    }
}
