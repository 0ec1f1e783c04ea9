/*
 * Abstract base for a single load. It holds the options a runner reads: target, placeholders,
 * interceptors, retry limits, cache flags, size and tag. Subclasses supply the uri, the cache key
 * and the memory, file and network loading steps. Fluent setters return this for chaining.
 * Instances are pooled: unInit restores the defaults so an object can be reused.
 * generateRequestTag hands out process-wide tags from one shared counter under a lock.
 */
package com.dw.btime.core.imageload.request;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.dw.btime.core.imageload.Logger;
import com.dw.btime.core.imageload.engine.AsyncRequestRunnable;
import com.dw.btime.core.imageload.interceptor.ICacheInterceptor;
import com.dw.btime.core.imageload.interceptor.IMemoryInterceptor;
import com.dw.btime.core.imageload.listener.OnPreDrawListener;
import com.dw.btime.core.imageload.request.target.BaseTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class Request implements IRequest {

    public Drawable placeholderDrawable;
    public Drawable errorDrawable;
    public boolean isCancelled = false;
    public BaseTarget<?> mTarget;
    /**
     * Replaced by getResponse whenever the current one reports it cannot be reused.
     */
    public Response mResponse = new Response();
    public boolean mSkipMemory;
    public boolean mSkipFileCache;
    public boolean mDisableFileCache = false;
    public boolean isRunning = false;
    public boolean isIndependence = false;
    /**
     * Shared counter; 0xAAAA is both its start and the value generateRequestTag resets it to.
     */
    public static int requestNowTag = 0xAAAA;
    public static final Object tagLocker = new Object();
    /**
     * A value of 0 means unset; MultiRequest.append swaps 0 for a generated tag.
     */
    public int requestTag = 0;
    public boolean allowRetry = true;
    /**
     * Defaults to -1, which unInit restores.
     */
    public int maxRetryCount = -1;
    public int retryCount = 0;
    public boolean mOnlyCache = false;
    public boolean mOnlyMemory = false;
    public List<IMemoryInterceptor> mMemoryInterceptors;
    public List<ICacheInterceptor> mCacheInterceptors;
    public int mWidth;
    public int mHeight;
    public int mSize;
    public RectF rect;
    public OnPreDrawListener onPreDrawListener;

    public abstract void loadFromNet(AsyncRequestRunnable.AsyncRequestListener requestListener);

    public abstract Bitmap getMemoryCacheBitmap();

    public abstract Response loadFromMemory();

    public abstract Response loadFromFile();

    public abstract String generateTag();

    public abstract Uri getUri();

    public final boolean isCancelled() {
        return isCancelled;
    }

    public void setCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    public final Drawable getPlaceholderDrawable(){
        return this.placeholderDrawable;
    }

    public final void setPlaceholderDrawable(Drawable placeholderDrawable){
        this.placeholderDrawable = placeholderDrawable;
    }

    public Drawable getErrorDrawable(){
        return this.errorDrawable;
    }

    public void setErrorDrawable(Drawable errorDrawable){
        this.errorDrawable = errorDrawable;
    }

    public List<IMemoryInterceptor> getMemoryInterceptors() {
        return mMemoryInterceptors;
    }

    public List<ICacheInterceptor> getCacheInterceptors() {
        return mCacheInterceptors;
    }

    /**
     * The list is created even when the argument is null, so afterwards getCacheInterceptors
     * returns a non-null list, possibly empty.
     */
    public Request addCacheInterceptor(ICacheInterceptor cacheInterceptor) {
        if (mCacheInterceptors == null) {
            mCacheInterceptors = new ArrayList<ICacheInterceptor>();
        }
        if (cacheInterceptor != null) {
            mCacheInterceptors.add(cacheInterceptor);
        }
        return this;
    }

    /**
     * Empties the list but keeps it, whereas unInit sets the field to null.
     */
    public Request clearCacheInterceptors() {
        if (mCacheInterceptors != null) {
            mCacheInterceptors.clear();
        }
        return this;
    }

    /**
     * Same lazy creation as addCacheInterceptor; a null interceptor still leaves an empty list
     * behind.
     */
    public Request addMemoryInterceptor(IMemoryInterceptor memoryInterceptor) {
        if (mMemoryInterceptors == null) {
            mMemoryInterceptors = new ArrayList<IMemoryInterceptor>();
        }
        if (memoryInterceptor != null) {
            mMemoryInterceptors.add(memoryInterceptor);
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

    public Request setOnPreDrawListener(OnPreDrawListener listener) {
        this.onPreDrawListener = listener;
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
     * 跳过内存
     */
    public Request skipMemoryCache(){
        mSkipMemory = true;
        return this;
    }

    /**
     * 跳过文件缓存
     */
    public Request skipFileCache(){
        mSkipFileCache = true;
        return this;
    }

    /**
     * 不启用文件缓存
     */
    public Request disableFileCache(){
        mDisableFileCache = true;
        return this;
    }

    public boolean isOnlyCache() {
        return mOnlyCache;
    }

    public Request setOnlyCache(boolean mOnlyCache) {
        this.mOnlyCache = mOnlyCache;
        return this;
    }

    public boolean isOnlyMemory() {
        return mOnlyMemory;
    }

    public void setOnlyMemory(boolean mOnlyMemory) {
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

    public void setRetryCount(int retryCount) {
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

    public void setRequestTag(int requestTag) {
        this.requestTag = requestTag;
    }

    public void setTarget(BaseTarget<?> target){
        this.mTarget = target;
    }

    public BaseTarget<?> getTarget(){
        return this.mTarget;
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
     * Returns the held Response when its toReUse() allows it. Otherwise it stores a new Response
     * marked with setCanReuse(false) and returns that.
     */
    public Response getResponse(){
        if(mResponse != null && mResponse.toReUse()){
            Logger.d("Request", "reuse Response");
            return mResponse;
        }
        mResponse = new Response();
        mResponse.setCanReuse(false);
        return mResponse;
    }

    /**
     * The counter is pre-incremented under tagLocker, so concurrent callers get distinct values,
     * and the first call returns 0xAAAB. When the new value passes 0x7FFFFFF0, it is still
     * returned and the counter resets to 0xAAAA. With only this method changing the counter, tags
     * stay between 0xAAAB and 0x7FFFFFF1, never 0.
     */
    public static int generateRequestTag(){
        synchronized (tagLocker){
            int tag = ++requestNowTag;
            if (requestNowTag > 0x7FFFFFF0) {
                requestNowTag = 0xAAAA;
            }
            return tag;
        }
    }


    /**
     * Not reset here: mResponse, isIndependence and the subclass's uri.
     * A reused request keeps these unless an override clears them.
     */
    @Override
    public void unInit() {
        // Drops the target and drawables, so a pooled request holds no reference to them from its
        // last use. Interceptor lists become null and are recreated by the add methods.
        mTarget = null;
        isRunning = false;
        requestTag = 0;
        allowRetry = true;
        mOnlyCache = false;
        mOnlyMemory = false;
        maxRetryCount = -1;
        retryCount = 0;
        isCancelled = false;
        mSkipMemory = false;
        mSkipFileCache = false;
        mDisableFileCache = false;
        mWidth = 0;
        mHeight = 0;
        mCacheInterceptors = null;
        mMemoryInterceptors = null;

        placeholderDrawable = null;
        errorDrawable = null;
        rect = null;
        onPreDrawListener = null;
        mSize = 0;
    }

    @Override
    public String toString() {
        // Returns an empty string whenever logging is off, so the formatting runs only when logs
        // are enabled. Any exception during formatting also gives an empty string.
        if (!Logger.LOG_ENABLE) {
            return "";
        }
        try {
            return String.format(
                    Locale.getDefault(),
                    "Uri=%s\n" +
                            "RequestTag=%d\n" +
                            "AllowRetry=%b\n" +
                            "SkipMemory=%b\n" +
                            "SkipFileCache=%b\n" +
                            "DisableFileCache=%b\n" +
                            "Cancel=%b\n" +
                            "Running=%b\n",
                    getUri() == null ? "null" : getUri().toString(),
                    requestTag,
                    allowRetry,
                    mSkipMemory,
                    mSkipFileCache,
                    mDisableFileCache,
                    isCancelled,
                    isRunning
            );
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Target and uri are compared with !=, so only the same instances match, not equal ones. Size,
     * rect and the cache flags are not compared.
     */
    public boolean isEquals(Request request) {
        if (request == null) {
            return false;
        }
        if (getTarget() != request.getTarget()
                || getWidth() != request.getWidth()
                || getHeight() != request.getHeight()
                || getUri() != request.getUri()) {
            return false;
        }
        return true;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int mSize) {
        this.mSize = mSize;
    }

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }
}
