/*
 * Builds and runs one bitmap load. Fluent setters record the placeholder, the error drawable,
 * cache flags and the decode mode (default, fit-in, fit-out, scale or EXIF thumbnail) on the
 * request. into() then binds an ImageView or ITarget through a pooled target wrapper and hands the
 * request to the RequestManager. The load overrides form a cascade: memory first, then the file
 * cache or a local file, and finally a NET status when the image must be fetched through
 * loadFromNet. Each step delegates decoding to the BitmapLoad helper and wraps the result in a
 * Response. Keys built from the uri, mode and size identify cached bitmaps, and unInit resets the
 * fields so the object can be reused.
 */
package com.dw.btime.core.imageload.request.image;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.dw.btime.core.imageload.ImageCacheMgr;
import com.dw.btime.core.imageload.Logger;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.UriUtils;
import com.dw.btime.core.imageload.engine.AsyncRequestRunnable;
import com.dw.btime.core.imageload.interceptor.ICacheInterceptor;
import com.dw.btime.core.imageload.interceptor.IMemoryInterceptor;
import com.dw.btime.core.imageload.listener.OnPreDrawListener;
import com.dw.btime.core.imageload.request.LoadStatus;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.RequestManager;
import com.dw.btime.core.imageload.request.Response;
import com.dw.btime.core.imageload.request.target.BaseTarget;
import com.dw.btime.core.imageload.request.target.CustomTarget;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.ImageViewTarget;
import com.dw.btime.core.utils.BitmapUtils;

public class BitmapRequest extends Request {
    /**
     * Required owner, and the constructor throws if it is null. It supplies pooled targets and
     * runs the request. It is also asked whether the target was handed to another request.
     */
    public final RequestManager mRequestManager;

    /**
     * Per-request helper that performs the memory, file-cache and network loads. It is kept across
     * reuse and reset by unInit rather than recreated.
     */
    public BitmapLoad mBitmapLoad;

    /**
     * Decode modes stored in type. Each mode setter overwrites the previous one, so whichever of
     * scale, fitIn, fitOut or exif_thumbnail is called last wins.
     */
    public static final int LOAD_DEFAULT = 0;
    public static final int LOAD_FITIN = 1;
    public static final int LOAD_FITOUT = 2;
    public static final int LOAD_SCALE = 3; //缩放
    public static final int LOAD_EXIF_THUMBNAIL = 4;//取exif缩略图

    public Uri mUri;                 //图片下载url
    public int type = LOAD_DEFAULT;  //载入图片的方式  0：原图载入  1：适应宽高，与设置的宽高框等宽或等高，保持长宽比  2：载入时会对图片进行裁剪设置
    /**
     * Read only in LOAD_SCALE mode, where it also becomes part of the memory key. unInit resets it
     * to 1.
     */
    public float mScale = 1.0f;
    /**
     * Throws a RuntimeException when manager is null, because into() and the load steps all call
     * through it.
     */
    public BitmapRequest(RequestManager manager) {
        mRequestManager = manager;
        mBitmapLoad = new BitmapLoad(this);
        assertRequestManagerNull();
    }

///////////////////////////////////////////////////////General//////////////////////////////////////////////
    /**
     * Add Interceptor
     * @param interceptor cache interceptor
     * @return BitmapRequest
     */
    @Override
    public BitmapRequest addCacheInterceptor(ICacheInterceptor interceptor) {
        // Overridden only to narrow the return type to BitmapRequest, so chained calls keep access
        // to fitIn, scale and into.
        super.addCacheInterceptor(interceptor);
        return this;
    }

    /**
     * Add Interceptor
     * @param interceptor memory interceptor
     * @return BitmapRequest
     */
    @Override
    public BitmapRequest addMemoryInterceptor(IMemoryInterceptor interceptor) {
        super.addMemoryInterceptor(interceptor);
        return this;
    }

    /**
     * Clear only BitmapRequest cache listener
     */
    public Request clearCacheInterceptors() {
        // Returns Request rather than BitmapRequest, so a chain that continues after this call
        // loses the BitmapRequest-only setters.
        super.clearCacheInterceptors();
        return this;
    }

    /**
     * Clear only BitmapRequest memory listener
     */
    public Request clearMemoryInterceptor() {
        super.clearMemoryInterceptor();
        return this;
    }

    /**
     * set placeHolder bitmap
     * @param bitmap placeHolder
     */
    public BitmapRequest placeholder(Bitmap bitmap) {
        // Wraps the bitmap so bitmap placeholders go through the same Drawable path as the other
        // overloads.
        super.setPlaceholderDrawable(new BitmapDrawable(bitmap));
        return this;
    }

    /**
     * set placeHolder Drawable
     * @param drawable placeHolder
     */
    public BitmapRequest placeholder(Drawable drawable) {
        super.setPlaceholderDrawable(drawable);
        return this;
    }

    /**
     * add placeHolder drawable by res id
     * @param placeholderId placeHolder resource
     */
    public BitmapRequest placeholder(@DrawableRes int placeholderId) {
        // Resources.getDrawable(int, Theme) exists only from API 21, so older devices use the
        // single-argument form. A null theme resolves the drawable without theme attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(placeholderId, null));
        } else {
            super.setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(placeholderId));
        }
        return this;
    }

    /**
     * set error bitmap
     * @param bitmap error bitmap
     */

    public BitmapRequest error(Bitmap bitmap) {
        super.setErrorDrawable(new BitmapDrawable(bitmap));
        return this;
    }

    public BitmapRequest error(Drawable drawable) {
        super.setErrorDrawable(drawable);
        return this;
    }

    public BitmapRequest error(@DrawableRes int errorId) {
        // Same API-level split as placeholder(int).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.setErrorDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(errorId, null));
        } else {
            super.setErrorDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(errorId));
        }
        return this;
    }

    /**
     * set OnPreDrawListener, use ImageView call
     * @param listener OnPreDrawListener
     * @return BitmapRequest
     */
    @Override
    public BitmapRequest setOnPreDrawListener(OnPreDrawListener listener) {
        super.setOnPreDrawListener(listener);
        return this;
    }

    /**
     * set ignore cache, only get bitmap from cache
     * @param onlyCache boolean
     * @return BitmapRequest
     */
    @Override
    public BitmapRequest setOnlyCache(boolean onlyCache) {
        super.setOnlyCache(onlyCache);
        return this;
    }

    @Override
    public BitmapRequest setIndependence(boolean independence) {
        super.setIndependence(independence);
        return this;
    }

    /**
     * disable File Cache
     * @return BitmapRequest
     */
    @Override
    public BitmapRequest disableFileCache() {
        super.disableFileCache();
        return this;
    }

    /**
     * skip File Cache by me
     * @return BitmapRequest
     */
    @Override
    public BitmapRequest skipFileCache() {
        super.skipFileCache();
        return this;
    }

    /**
     * skip memory cache by me
     * @return BitmapRequest
     */
    @Override
    public BitmapRequest skipMemoryCache() {
        super.skipMemoryCache();
        return this;
    }

    /**
     * If failed, open retry to get
     * @param allowRetry boolean
     */
    @Override
    public BitmapRequest setAllowRetry(boolean allowRetry) {
        super.setAllowRetry(allowRetry);
        return this;
    }

    /**
     * Max times of retrying after get target failed
     * @param count max count
     */
    @Override
    public BitmapRequest setMaxRetryCount(int count) {
        super.setMaxRetryCount(count);
        return this;
    }

/////////////////////////////////////BitmapRequest///////////////////////////////////////////////////
    public BitmapRequest scale(float scale) {
        // Switches to LOAD_SCALE and leaves width and height as previously set. For scale(0.5f),
        // the memory key gets _0.5 appended after the rect part.
        this.type = LOAD_SCALE;
        this.mScale = scale;
        return this;
    }

    /**
     * ImageLoadHelper fitin the image with target!
     * But the image will not be scale, if original image is too small
     * @param width   target mWidth
     * @param height  target mHeight
     * @return        BitmapRequest
     */
    public BitmapRequest fitIn(int width, int height) {
        // Overwrites any earlier mode, including LOAD_SCALE. mScale keeps its value but no longer
        // enters the memory key.
        this.type = LOAD_FITIN;
        setWidth(width);
        setHeight(height);
        return this;
    }

    /**
     * ImageLoadHelper fitin the image with target
     * If original image is too small, the image will be scaled.
     * Any part of the image outside the bounds of the view will be clipped.
     * @param width   target mWidth
     * @param height  target mHeight
     * @return        BitmapRequest
     */
    public BitmapRequest fitOut(int width, int height) {
        this.type = LOAD_FITOUT;
        setWidth(width);
        setHeight(height);
        return this;
    }

    public BitmapRequest exif_thumbnail(int width, int height){
        // Works only for local uris: loadFromFile fails a remote uri in this mode without touching
        // the file cache. In the shown code, width and height only feed the tag and the memory
        // key.
        this.type = LOAD_EXIF_THUMBNAIL;
        setWidth(width);
        setHeight(height);
        return this;
    }

/////////////////////////////////////ImageViewLoader/////////////////////////////////////////
    /**
     * ImageLoadHelper set into target
     * @param imageView target
     */
    public void into(ImageView imageView) {
        // A target released earlier is taken from the manager's pool and rebound to this view. A
        // new wrapper is created only when none of that class is pooled.
        ImageViewTarget target = mRequestManager.getReUseTarget(ImageViewTarget.class);
        if (target == null) {
            target = new ImageViewTarget(mRequestManager, imageView);
        } else {
            target.setImageView(imageView);
        }
        // The target is assigned before run, because every load step reads it through getTarget()
        // when filling the Response.
        mTarget = target;
        mRequestManager.run(this);
    }

/////////////////////////////////////ImageLoader/////////////////////////////////////////
    /**
     * ImageLoadHelper set into target
     * @param target target
     */
    public void into(ITarget target) {
        // Same pooling as the ImageView overload, but for CustomTarget wrappers around a
        // caller-supplied ITarget.
        CustomTarget this_target = mRequestManager.getReUseTarget(CustomTarget.class);
        if (this_target == null) {
            this_target = new CustomTarget(mRequestManager, target);
        } else {
            this_target.setTarget(target);
        }
        mTarget = this_target;
        mRequestManager.run(this);
    }

///////////////////////////////////////Request//////////////////////////////////////////////////
    @Override
    public Response loadFromMemory() {
        // A missing or recycled bitmap returns null, meaning no memory hit. A hit is wrapped as
        // SUCCESS, with the target, tag and pre-draw listener copied into the response.
        Bitmap bitmap = mBitmapLoad.loadFromMemory();
        if (bitmap == null || bitmap.isRecycled()) return null;
        Response response = getResponse();
        response.setLoadStatus(LoadStatus.SUCCESS);
        response.setTarget(getTarget());
        response.setRequestTag(getRequestTag());
        response.setOnPreDrawListener(getOnPreDrawListener());
        response.setRetBody(bitmap);
        Logger.d("RequestRunnable", "doLoadCache: loadFrom memory");
        return response;
    }

    @Override
    public Response loadFromFile() {
        // If the manager reports this request's target as reused, null is returned and nothing is
        // loaded for a view that now belongs to another request.
        if (mRequestManager != null && mRequestManager.isTargetReused(this)) {
            return null;
        }
        // A null uri fails at once, with the error drawable as the body.
        if (getUri() == null) {
            Response response = getResponse();
            response.setLoadStatus(LoadStatus.FAIL);
            response.setTarget(getTarget());
            response.setRequestTag(getRequestTag());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setRetBody(getErrorDrawable());
            return response;
        }
        // EXIF mode bypasses the file cache entirely. It reads the thumbnail straight from the
        // local file and returns SUCCESS or FAIL with the error drawable.
        if(getType() == LOAD_EXIF_THUMBNAIL){
            if(!UriUtils.isLocalUri(getUri())) {
                Response response = getResponse();
                response.setLoadStatus(LoadStatus.FAIL);
                response.setTarget(getTarget());
                response.setErrorMsg("read ExifThumbnail failed for file is not local");
                response.setRequestTag(getRequestTag());
                response.setOnPreDrawListener(getOnPreDrawListener());
                response.setRetBody(getErrorDrawable());
                return response;
            }
            Bitmap bitmap = BitmapUtils.getExifThumbnail(getUri().toString());
            if (bitmap == null || bitmap.isRecycled()) {
                Response response = getResponse();
                response.setLoadStatus(LoadStatus.FAIL);
                response.setTarget(getTarget());
                response.setRequestTag(getRequestTag());
                response.setOnPreDrawListener(getOnPreDrawListener());
                response.setRetBody(getErrorDrawable());
                return response;
            }
            Response response = getResponse();
            response.setLoadStatus(LoadStatus.SUCCESS);
            response.setTarget(getTarget());
            response.setRequestTag(getRequestTag());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setRetBody(bitmap);
            return response;
        }
        // Non-EXIF modes first try the file cache through BitmapLoad. A usable bitmap ends the
        // cascade here with SUCCESS.
        Bitmap bitmap = mBitmapLoad.loadFromFileCache();
        if (bitmap != null && !bitmap.isRecycled()) {
            Response response = getResponse();
            response.setLoadStatus(LoadStatus.SUCCESS);
            response.setTarget(getTarget());
            response.setRequestTag(getRequestTag());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setRetBody(bitmap);
            return response;
        }

        // Checked again after the cache read, since the target may have been rebound or the
        // request cancelled during it. Either case yields null.
        if ((mRequestManager != null && mRequestManager.isTargetReused(this)) || isCancelled()) {
            return null;
        }

        // A local uri that missed the cache has nothing to download, so it fails. A remote uri
        // gets a bare NET status, with no target or tag set, which leads on to loadFromNet.
        if (UriUtils.isLocalUri(getUri())) {
            Response response = getResponse();
            response.setLoadStatus(LoadStatus.FAIL);
            response.setTarget(getTarget());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setRequestTag(getRequestTag());
            response.setRetBody(getErrorDrawable());
            return response;
        } else {
            Response response = getResponse();
            response.setLoadStatus(LoadStatus.NET);
            return response;
        }
    }

    @Override
    public void loadFromNet(AsyncRequestRunnable.AsyncRequestListener listener) {
        // Returns nothing; BitmapLoad delivers the outcome through the given listener.
        mBitmapLoad.loadFromNet(listener);
    }

    @Override
    public void setCancelled(boolean cancelled) {
        // Besides setting the flag, any download running in BitmapLoad is asked to stop.
        super.setCancelled(cancelled);
        if (mBitmapLoad != null) {
            mBitmapLoad.cancelDownload();
        }
    }

////////////////////////////////////////Get/////////////////////////////////////////////////////

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public BaseTarget<?> getTarget() {
        return mTarget;
    }

    @Override
    public String generateTag() {
        // an empty tag is returned when no uri is set
        if (mUri == null) return "";
        // Joins the uri, mode, width and height with underscores. For example, fitIn(200, 100)
        // gives the uri string followed by _1_200_100. Unlike the memory key, the tag leaves out
        // the rect and the scale.
        return mUri.toString()+ "_" + type  + "_" + getWidth() + "_" + getHeight();
    }

    @Override
    public Bitmap getMemoryCacheBitmap() {
        // Looks up the shared ImageCacheMgr with the memory key, so a bitmap decoded for another
        // size, mode, rect or scale is not returned.
        String key = generateMemoryKey();
        Bitmap bitmap = ImageCacheMgr.getInstance().getBitmap(key);
        return bitmap;
    }
/////////////////////////////////////其他方法///////////////////////////////////////////////////////

    public final void assertRequestManagerNull() {
        if (mRequestManager == null) {
            throw new RuntimeException("RequestManager is null");
        }
    }

    /**
     * Memory key is uri_type_width_height_rect, and in LOAD_SCALE mode the scale is appended as
     * well, so scale(2f) adds _2.0. A null uri is written as the literal null, so such keys still
     * differ by mode and size.
     */
    public String generateMemoryKey() {
        Uri targetUri = getUri();
        String rectStr = BitmapUtils.getRectFStr(getRect());
        if (getType() == LOAD_SCALE) {
            rectStr = rectStr + "_" + mScale;
        }
        if(targetUri != null) {
            try {
                return targetUri.toString() + "_" + getType() + "_" + getWidth() + "_" + getHeight() + "_" + rectStr;
            } catch (Exception e) {
                return "null_" + getType() + "_" + getWidth() + "_" + getHeight() + "_" + rectStr;
            }
        } else {
            return "null_" + getType() + "_" + getWidth() + "_" + getHeight() + "_" + rectStr;
        }
    }

    public void setResId(int resId){
        try {
            Resources res = SimpleImageLoader.getApplicationContext().getResources();
            mUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    res.getResourcePackageName(resId) + '/' +
                    res.getResourceTypeName(resId) + '/' +
                    res.getResourceEntryName(resId) );
        } catch (Resources.NotFoundException e) {
            Logger.w("BitmapRequest", "Received invalid resource id: " + resId);
        }
    }

    public void setUri(Uri uri){
        mUri = uri;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getScale() {
        return mScale;
    }

    @Override
    public void unInit() {
        // Puts the request back to its defaults (type LOAD_DEFAULT, scale 1) so the object
        // can be reused by a later load.
        super.unInit();
        // The helper is reset together with the request because the same instance is kept for the
        // next use.
        if(mBitmapLoad != null){
            mBitmapLoad.unInit();
        }
        mUri = null;
        type = LOAD_DEFAULT;
        mScale = 1.0f;
    }
}
