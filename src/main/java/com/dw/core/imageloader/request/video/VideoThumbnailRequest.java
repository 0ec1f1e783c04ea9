/*
 * Builds a video-thumbnail load through a fluent chain: thumbnail sets the source URI, first,
 * keyFrame and frameAtTime pick the frame, the placeholder, error and cache calls set options on
 * the base Request, and into wraps the view or callback as a target and passes the request to the
 * RequestManager. Loading tries memory, then file. loadFromMemory builds mMemoryKey and looks it
 * up in ImageCacheMgr. loadFromFile reads a cached thumbnail file or extracts a frame with
 * BTThumbnailUtils, then stores the bitmap in memory and, when newly extracted, on disk.
 * loadFromFile stores under the mMemoryKey left by loadFromMemory, so the memory step is expected
 * to run first.
 */
package com.dw.core.imageloader.request.video;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.BTThumbnailUtils;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.engine.AsyncRequestRunnable;
import com.dw.core.imageloader.interceptor.DefaultCacheInterceptor;
import com.dw.core.imageloader.interceptor.ICacheInterceptor;
import com.dw.core.imageloader.interceptor.IMemoryInterceptor;
import com.dw.core.imageloader.listener.OnPreDrawListener;
import com.dw.core.imageloader.request.LoadStatus;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.Response;
import com.dw.core.imageloader.request.target.BaseTarget;
import com.dw.core.imageloader.request.target.CustomTarget;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.ImageViewTarget;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.FileUtils;

import java.io.File;
import java.util.List;

public class VideoThumbnailRequest extends Request {
    public Uri mUri;

    public long mTime;

    /**
     * 0: default (key frame)
     * 1: first frame
     * 2: key frame
     * 3: frame at mTime
     */
    public int mThumbType = 0;


    /**
     * Fixed at construction; into uses it to run the request, and loadFromFile asks it whether the
     * target has moved on to another request.
     */
    public final RequestManager mRequestManager;
    /**
     * Set by loadFromMemory and reused by loadFromFile as the key under which a loaded bitmap is
     * put into the memory cache.
     */
    public String mMemoryKey;
    /**
     * Path of the cached thumbnail file, read on lookup and written after a fresh extraction.
     */
    public String mCacheFilename;

    public VideoThumbnailRequest(RequestManager requestManager) {
        mRequestManager = requestManager;
    }

    /**
     * A null or empty string leaves any earlier URI in place.
     */
    public VideoThumbnailRequest thumbnail(String uri){
        if(!TextUtils.isEmpty(uri))
        mUri = Uri.parse(uri);
        return this;
    }

    public VideoThumbnailRequest thumbnail(Uri uri){
        // A null uri leaves any earlier URI in place, as for the String form.
        if(uri != null)
        mUri = uri;
        return this;
    }

    public VideoThumbnailRequest first(){
        mThumbType = 1;
        return this;
    }

    public VideoThumbnailRequest keyFrame(){
        mThumbType = 2;
        return this;
    }

    /**
     * The time is passed unchanged to BTThumbnailUtils.createVideoThumbnail when the thumbnail is
     * extracted.
     */
    public VideoThumbnailRequest frameAtTime(long time){
        mThumbType = 3;
        mTime = time;
        return this;
    }

    /**
     * Replaces any earlier target and hands the request to the manager at once, so this call ends
     * the chain.
     */
    public void into(ImageView imageView){
        mTarget = new ImageViewTarget(mRequestManager,imageView);
        mRequestManager.run(this);
    }

    public void into(ITarget target){
        mTarget = new CustomTarget(mRequestManager, target);
        mRequestManager.run(this);
    }

    public VideoThumbnailRequest placeholder(Bitmap bitmap) {
        setPlaceholderDrawable(new BitmapDrawable(bitmap));
        return this;
    }

    public VideoThumbnailRequest placeholder(Drawable placeholder) {
        setPlaceholderDrawable(placeholder);
        return this;
    }

    /**
     * From API 21 the two-argument getDrawable is used with no theme; older releases use the
     * one-argument form.
     */
    public VideoThumbnailRequest placeholder(@DrawableRes int resId) {
        if (Build.VERSION.SDK_INT >= 21) {
            setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(resId,null));
        } else {
            setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(resId));
        }
        return this;
    }

    public VideoThumbnailRequest error(Bitmap bitmap) {
        setErrorDrawable(new BitmapDrawable(bitmap));
        return this;
    }

    public VideoThumbnailRequest error(Drawable drawable) {
        setErrorDrawable(drawable);
        return this;
    }

    public VideoThumbnailRequest error(@DrawableRes int resId) {
        if (Build.VERSION.SDK_INT >= 21) {
            setErrorDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(resId,null));
        } else {
            setErrorDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(resId));
        }
        return this;
    }
    public VideoThumbnailRequest setOnPreDrawListener(OnPreDrawListener onPreDrawListener) {
        super.setOnPreDrawListener(onPreDrawListener);
        return this;
    }

    public VideoThumbnailRequest setOnlyCache(boolean onlyCache) {
        super.setOnlyCache(onlyCache);
        return this;
    }

    public VideoThumbnailRequest skipMemoryCache(){
        super.skipMemoryCache();
        return this;
    }

    public VideoThumbnailRequest setAllowRetry(boolean allowRetry) {
        super.setAllowRetry(allowRetry);
        return this;
    }

    public VideoThumbnailRequest setMaxRetryCount(int maxRetryCount) {
        super.setMaxRetryCount(maxRetryCount);
        return this;
    }

    public VideoThumbnailRequest setIndependence(boolean independence) {
        super.setIndependence(independence);
        return this;
    }
    // load memory.
    public Response loadFromMemory(){
        if(getUri() == null) return null;
        mMemoryKey = getUri().toString()+ getThumbType() + getTime();

        Logger.d("VideoThumbnailRequest","loadFromMemory: "+mMemoryKey);
        Bitmap bitmap = null;
        if(!isSkipMemory()){
            List<IMemoryInterceptor> memoryInterceptors = getMemoryInterceptors();

            if(memoryInterceptors != null && !memoryInterceptors.isEmpty()){
                // Each interceptor replaces the key and the lookup result, so the last non-null
                // interceptor decides the key and the bitmap, and an earlier hit is overwritten.
                for(IMemoryInterceptor interceptor : memoryInterceptors) {
                    if(interceptor == null) continue;
                    mMemoryKey = interceptor.getMemoryKey(this);
                    bitmap = ImageCacheMgr.getInstance().getBitmap(mMemoryKey);
                }
            } else {
                bitmap = ImageCacheMgr.getInstance().getBitmap(mMemoryKey);
            }

            // A recycled bitmap counts as a miss, so loading falls through to the file step.
            if (bitmap != null && !bitmap.isRecycled()) {
                Log.d("RequestRunnable", "doLoadCache: loadFrom memory");
                Response response = getResponse();
                response.setRetBody(bitmap);
                response.setLoadStatus(LoadStatus.SUCCESS);
                response.setRequestTag(getRequestTag());
                response.setOnPreDrawListener(getOnPreDrawListener());
                response.setTarget(getTarget());
                return response;
            }
        }
        return null;
    }

    public Response loadFromFile(){

        // Returns null with no response when the manager reports the target reused, so a stale
        // load is not delivered.
        if (mRequestManager!=null && mRequestManager.isTargetReused(this)) {
            return null;
        }

        // With no URI, a FAIL response carrying the error drawable is returned without touching
        // the caches.
        if(getUri() == null ){
            Response response = getResponse();
            response.setErrorMsg("generate  Video thumbnail failed: Uri is null");
            response.setLoadStatus(LoadStatus.FAIL);
            response.setRequestTag(getRequestTag());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setRetBody(getErrorDrawable());
            response.setTarget(getTarget());
            return response;
        }

        Bitmap bitmap = null;
        // The default path is computed first so it is still set for saving when the file cache is
        // skipped or no interceptor is registered.
        mCacheFilename = new DefaultCacheInterceptor().getResultCacheFilePath(this);
        if(!isSkipFileCache()){
            List<ICacheInterceptor> cacheInterceptors = getCacheInterceptors();
            //得到自定义的缓存策略
            if(cacheInterceptors != null && !cacheInterceptors.isEmpty()){
                // As in the memory step, the last non-null interceptor sets both the path and the
                // bitmap.
                for(ICacheInterceptor interceptor : cacheInterceptors) {
                    if(interceptor == null) continue;
                    mCacheFilename = interceptor.getResultCacheFilePath(this);
                    bitmap = getBitmapFromFile(mCacheFilename);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        Logger.d("VideoRequest", "doLoadCache: loadFrom file");
                    }
                }
            } else {
                bitmap = getBitmapFromFile(mCacheFilename);
                if (bitmap != null && !bitmap.isRecycled()) {
                    Logger.d("VideoRequest", "doLoadCache: loadFrom file");
                }
            }
        }

        // true while the bitmap came from the file cache, so it need not be saved again
        boolean fromFileCache = true;
        if(bitmap == null || bitmap.isRecycled()){
            // Type 1 passes 1L, type 3 passes mTime, and 0, 2 or any other value passes -1L; e.g.
            // frameAtTime(2000) extracts with time 2000.
            switch (mThumbType) {
                case 1: {
                    bitmap = BTThumbnailUtils.createVideoThumbnail(getUri().toString(), 1L);
                }
                break;
                case 3: {
                    bitmap = BTThumbnailUtils.createVideoThumbnail(getUri().toString(), mTime);
                }
                break;
                case 0:
                case 2:
                default: {
                    bitmap = BTThumbnailUtils.createVideoThumbnail(getUri().toString(), -1L);
                }
                break;
            }
            // Cleared even when extraction returns null; it only matters in the success branch
            // below.
            fromFileCache = false;
            if (bitmap != null) {
                Logger.d("VideoRequest", "doLoadCache: loadFrom original file");
            }
        }

        if(bitmap != null && !bitmap.isRecycled()){
            Logger.d("VideoThumbnailRequest","loadFromFile: "+mMemoryKey);
            Response response = getResponse();
            response.setRetBody(bitmap);
            response.setRequestTag(getRequestTag());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setLoadStatus(LoadStatus.SUCCESS);
            response.setTarget(getTarget());
            // Stored under the key from loadFromMemory, so a later memory lookup for the same URI,
            // type and time hits.
            ImageCacheMgr.getInstance().setBitmap(mMemoryKey,bitmap);
            // Only a freshly extracted bitmap is written, so a bitmap read from the cache file is
            // never saved back over it.
            if (!isDisableFileCache() && !fromFileCache)
                FileUtils.saveBitmapToFile(bitmap,mCacheFilename);
            return response;
        }

        Response response = getResponse();
        // The URI is known to be non-null here because the null case returned above.
        response.setErrorMsg("generate  Video thumbnail failed:"+getUri().toString());
        response.setLoadStatus(LoadStatus.FAIL);
        response.setRequestTag(getRequestTag());
        response.setOnPreDrawListener(getOnPreDrawListener());
        response.setRetBody(getErrorDrawable());
        response.setTarget(getTarget());
        return response;
    }

    public void loadFromNet(AsyncRequestRunnable.AsyncRequestListener asyncRequestListener){

    }

    public Uri getUri(){
        return mUri;
    }

    public BaseTarget<?> getTarget() {
        return mTarget;
    }

    public String generateTag() {
        if(mUri == null) return "";
        return mUri.toString()+"_"
                +mThumbType+"_"+mTime;
    }

    /**
     * Looks up with generateKey, which equals the key loadFromMemory builds when no memory
     * interceptor replaces it.
     */
    public Bitmap getMemoryCacheBitmap() {

        String key = generateKey();
        return ImageCacheMgr.getInstance().getBitmap(key);
    }
    /**
     * Returns null for an empty path, a missing file or a directory; an OutOfMemoryException while
     * decoding is printed and also yields null.
     */
    public final Bitmap getBitmapFromFile(String cacheFilename){
        if(TextUtils.isEmpty(cacheFilename)) return null;
        File cacheFile ;
        cacheFile = new File(cacheFilename);
        if (cacheFile.exists() && cacheFile.isFile()) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapUtils.loadBitmap(cacheFilename);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        return null;
    }

    public String generateKey() {
        Uri uri = getUri();
        // A missing URI still yields a key, e.g. type 0 and time 0 give "null00"; the catch branch
        // yields the same form.
        if(uri == null) return "null"+getThumbType()+getTime();
        try {
            return uri.toString()+getThumbType()+getTime();
        } catch (Exception ex) {
            return "null"+getThumbType()+getTime();
        }
    }

    public long getTime() {
        return mTime;
    }

    public int getThumbType() {
        return mThumbType;
    }

    /**
     * Parses unconditionally, without the empty-string check that thumbnail(String) applies.
     */
    public void setUri(String uri) {
        this.mUri = Uri.parse(uri);
    }

    /**
     * Returns type, URI, time and both derived keys to their defaults after the base request is
     * reset.
     */
    public void unInit(){
        super.unInit();
        mThumbType = 0;
        mUri = null;
        mTime = 0;
        mMemoryKey = null;
        mCacheFilename = null;
    }
}
