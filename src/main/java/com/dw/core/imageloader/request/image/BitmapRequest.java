/*
 * Builds and runs one bitmap load. Builder methods set placeholder and error drawables, cache
 * flags, interceptors and a sizing mode, and `into` binds a target and hands the request to its
 * `RequestManager`. The load stages `loadFromMemory`, `loadFromFile` and `loadFromNet` go through
 * a per-request `BitmapLoad`. Each stage either fills the shared `Response` from `getResponse()`
 * with a status, target, tag, pre-draw listener and body, or returns null. `loadFromFile` returns
 * status NET when only a network fetch is left, and `unInit` resets the per-load fields so the
 * object can be reused.
 */
package com.dw.core.imageloader.request.image;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.download.BitmapDownload;
import com.dw.core.imageloader.engine.AsyncRequestRunnable;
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
import com.dw.core.utils.UriUtils;

/**
 * Builder setters return this so calls chain before one of the `into` calls starts the load.
 */
public class BitmapRequest extends Request {

    /**
     * The sizing modes are stored in `type`, and `type` is part of both `generateTag` and
     * `generateMemoryKey`, so the same URI loaded in two modes gives two different keys.
     */
    public static final int LOAD_DEFAULT = 0;
    /**
     * 对大图的处理，选择宽和高是最小的然后缩放。
     */
    public static final int LOAD_FITIN = 1;
    /**
     * 选择宽和高是最大的然后截图。
     */
    public static final int LOAD_FITOUT = 2;
    /**
     * 对大图单纯缩放 。
     */
    public static final int LOAD_SCALE = 3;

    /**
     * 读取缩略图
     */
    public static final int LOAD_EXIF_THUMBNAIL = 4;
    /**
     * 上面部分+ 裁剪
     */
    public static final int LOAD_FIT_TOP = 5;

    /**
     * Each sizing method overwrites this, so the last one called wins; for example
     * `fitIn(200,100).fitOut(50,50)` leaves `LOAD_FITOUT` with a size of 50x50.
     */
    private int type = LOAD_DEFAULT;

    /**
     * Read here only for `LOAD_SCALE`, where it is appended to the memory key; `unInit` puts it
     * back to 1.0.
     */
    private float mScale = 1.0f;

    /**
     * 加载的图片的URI
     */
    private Uri mUri;

    /**
     * Final and checked in the constructor, so a request with a null manager is never built.
     */
    protected final RequestManager mRequestManager;

    /**
     * 网络或加载图片
     */
    private BitmapLoad mBitmapLoad;


    /**
     * `BitmapLoad` is created before the null check; a null manager throws `RuntimeException` and
     * the request object is discarded.
     */
    public BitmapRequest(RequestManager requestManager) {
        mRequestManager = requestManager;
        mBitmapLoad = new BitmapLoad(this);
        assertRequestManagerNull();
    }

    @Override
    public BitmapRequest addCacheInterceptor(ICacheInterceptor cacheInterceptor) {
        super.addCacheInterceptor(cacheInterceptor);
        return this;
    }

    @Override
    public BitmapRequest addMemoryInterceptor(IMemoryInterceptor memoryInterceptor) {
        super.addMemoryInterceptor(memoryInterceptor);
        return this;
    }

    /**
     * Returns `Request`, not `BitmapRequest`, so chaining a `BitmapRequest`-only method after this
     * call needs a cast.
     */
    @Override
    public Request clearCacheInterceptors() {
        super.clearCacheInterceptors();
        return this;
    }

    /**
     * Same as above: the declared return type is `Request`.
     */
    @Override
    public Request clearMemoryInterceptor() {
        super.clearMemoryInterceptor();
        return this;
    }

    public BitmapRequest placeholder(Bitmap defaultBitmap) {
        // The bitmap is wrapped without a `Resources`, so no display density is applied to it.
        setPlaceholderDrawable(new BitmapDrawable(defaultBitmap));
        return this;
    }

    public BitmapRequest placeholder(Drawable placeholder) {
        setPlaceholderDrawable(placeholder);
        return this;
    }

    public BitmapRequest placeholder(@DrawableRes int resId) {
        // API 21 and later take a theme argument; null means the drawable is loaded without any
        // theme. Older versions use the one-argument overload.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(resId, null));
        } else {
            setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(resId));
        }
        return this;
    }

    public BitmapRequest error(Bitmap error) {
        setErrorDrawable(new BitmapDrawable(error));
        return this;
    }

    public BitmapRequest error(Drawable error) {
        setErrorDrawable(error);
        return this;
    }

    public BitmapRequest error(@DrawableRes int error) {
        // Same version split as the placeholder resource overload, applied to the error drawable.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            setErrorDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(error, null));
        } else {
            setErrorDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(error));
        }
        return this;
    }


    @Override
    public BitmapRequest setOnPreDrawListener(OnPreDrawListener preDrawListener) {
        super.setOnPreDrawListener(preDrawListener);
        return this;
    }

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

    @Override
    public BitmapRequest disableFileCache() {
        super.disableFileCache();
        return this;
    }

    @Override
    public BitmapRequest skipFileCache() {
        super.skipFileCache();
        return this;
    }

    @Override
    public BitmapRequest skipMemoryCache() {
        super.skipMemoryCache();
        return this;
    }

    @Override
    public BitmapRequest setAllowRetry(boolean allowRetry) {
        super.setAllowRetry(allowRetry);
        return this;
    }

    @Override
    public BitmapRequest setMaxRetryCount(int maxRetryCount) {
        super.setMaxRetryCount(maxRetryCount);
        return this;
    }

    /**
     * Only the mode and the factor change here; any width and height set earlier stay and still go
     * into both keys.
     */
    public BitmapRequest scale(float scale) {
        type = LOAD_SCALE;
        mScale = scale;
        return this;
    }

    /**
     * The width and height given here are stored through the superclass setters and later become
     * part of the tag and the memory key.
     */
    public BitmapRequest fitIn(int width, int height) {
        type = LOAD_FITIN;
        setWidth(width);
        setHeight(height);
        return this;
    }

    public BitmapRequest fitOut(int width, int height) {
        type = LOAD_FITOUT;
        setWidth(width);
        setHeight(height);
        return this;
    }

    public BitmapRequest fitTop(int width, int height) {
        type = LOAD_FIT_TOP;
        setWidth(width);
        setHeight(height);
        return this;
    }


    /**
     * In `loadFromFile` this mode skips the file cache and the network. It reads the EXIF
     * thumbnail, and only from local URIs.
     */
    public BitmapRequest exif_thumbnail(int width, int height) {
        type = LOAD_EXIF_THUMBNAIL;
        setWidth(width);
        setHeight(height);
        return this;
    }


    /**
     * A spare `ImageViewTarget` from the manager is reused when one is there, or a new one is
     * created otherwise. `mTarget` must be set before `run`, since every response copies
     * `getTarget()`.
     */
    public void into(final ImageView imageView) {
        ImageViewTarget target = mRequestManager.getReUseTarget(ImageViewTarget.class);
        if (target == null) {
            target = new ImageViewTarget(mRequestManager, imageView);
        } else {
            target.setImageView(imageView);
        }
        mTarget = target;
        mRequestManager.run(this);
    }

    /**
     * Same reuse pattern, with the caller's `ITarget` wrapped in a `CustomTarget`.
     */
    public void into(final ITarget imageView) {
        CustomTarget target = mRequestManager.getReUseTarget(CustomTarget.class);
        if (target == null) {
            target = new CustomTarget(mRequestManager, imageView);
        } else {
            target.setTarget(imageView);
        }
        mTarget = target;
        mRequestManager.run(this);

    }

    @Override
    public Response loadFromMemory() {
        // A miss or a recycled bitmap returns null, which tells the caller to go on to the file
        // stage.
        Bitmap bitmap = mBitmapLoad.loadFromMemory();
        if (bitmap != null && !bitmap.isRecycled()) {
            Response response = getResponse();
            response.setLoadStatus(LoadStatus.SUCCESS);
            response.setTarget(getTarget());
            response.setRequestTag(getRequestTag());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setRetBody(bitmap);
            Logger.d("RequestRunnable", "doLoadCache: loadFrom memory");
            return response;
        }
        return null;
    }

    @Override
    public Response loadFromFile() {

        // 目标已被复用时放弃本次加载
        if (mRequestManager != null && mRequestManager.isTargetReused(this))
            return null;
        Uri uri = getUri();
        // Without a URI the load fails at once and the error drawable becomes the body, so nothing
        // is fetched.
        if (uri == null) {
            Response response = getResponse();
            response.setLoadStatus(LoadStatus.FAIL);
            response.setTarget(getTarget());
            response.setRequestTag(getRequestTag());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setRetBody(getErrorDrawable());
            return response;
        }

        // The EXIF path never returns NET, so no network fetch happens in this mode.
        if (getType() == LOAD_EXIF_THUMBNAIL) {
            if (UriUtils.isLocalUri(getUri())) {
                Bitmap thumbnail = BitmapUtils.getExifThumbnail(getUri().toString());
                if (thumbnail != null && !thumbnail.isRecycled()) {
                    Response response = getResponse();
                    response.setLoadStatus(LoadStatus.SUCCESS);
                    response.setTarget(getTarget());
                    response.setRequestTag(getRequestTag());
                    response.setOnPreDrawListener(getOnPreDrawListener());
                    response.setRetBody(thumbnail);
                    return response;

                } else {
                    Response response = getResponse();
                    response.setLoadStatus(LoadStatus.FAIL);
                    response.setTarget(getTarget());
                    response.setRequestTag(getRequestTag());
                    response.setOnPreDrawListener(getOnPreDrawListener());
                    response.setRetBody(getErrorDrawable());
                    return response;
                }
            } else {
                // This is the only failure in this method that sets an error message.
                Response response = getResponse();
                response.setLoadStatus(LoadStatus.FAIL);
                response.setTarget(getTarget());
                response.setErrorMsg("read ExifThumbnail failed for file is not local");
                response.setRequestTag(getRequestTag());
                response.setOnPreDrawListener(getOnPreDrawListener());
                response.setRetBody(getErrorDrawable());
                return response;
            }
        } else {
            // Every mode except `LOAD_EXIF_THUMBNAIL` checks the file cache first.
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
            // `&&` binds tighter than `||`, so this returns null when the target was reused or the
            // request was cancelled. The check is repeated after the file read because both can
            // change while that read runs.
            if (mRequestManager != null && mRequestManager.isTargetReused(this) || isCancelled()) {
                return null;
            }

            // A local URI that is missing from the file cache has nothing left to try, so it fails
            // instead of going to the network.
            if (UriUtils.isLocalUri(getUri())) {
                Response response = getResponse();
                response.setLoadStatus(LoadStatus.FAIL);
                response.setTarget(getTarget());
                response.setOnPreDrawListener(getOnPreDrawListener());
                response.setRequestTag(getRequestTag());
                response.setRetBody(getErrorDrawable());
                return response;
            }

            // Only the status is set here; NET tells the caller to go on to `loadFromNet`.
            Response response = getResponse();
            response.setLoadStatus(LoadStatus.NET);
            return response;
        }
    }

    @Override
    public void loadFromNet(AsyncRequestRunnable.AsyncRequestListener asyncRequestListener) {
        mBitmapLoad.loadFromNet(asyncRequestListener);
    }

    @Override
    public void setCancelled(boolean cancelled) {
        // Apart from the superclass call, this cancels the download whatever value is passed. Off
        // the main thread it cancels directly; on the main thread the cancel is handed to the
        // engine's `closeConnection` as a runnable.
        super.setCancelled(cancelled);
        if (mBitmapLoad != null) {
            if (Looper.getMainLooper() != Looper.myLooper()) {
                mBitmapLoad.cancelDownload();
            } else {
                if (mRequestManager != null) {
                    // The download item is read now, so the runnable cancels the item that was
                    // current at this moment; the runnable also copes with a null item.
                    mRequestManager.getEngine().closeConnection(new DownloadCloseRunnable(mBitmapLoad.getDownloadItem()));
                }
            }
        }
    }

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
        if (mUri == null) {
            return "";
        }

        return mUri.toString() + "_" + type + "_" + getWidth() + "_" + getHeight();
    }

    @Override
    public Bitmap getMemoryCacheBitmap() {
        // The bitmap is looked up in `ImageCacheMgr` under the same key that `generateMemoryKey`
        // builds.
        String memKey = generateMemoryKey();
        return ImageCacheMgr.getInstance().getBitmap(memKey);
    }

    private void assertRequestManagerNull() {
        if (mRequestManager == null) {
            throw new RuntimeException("RequestManager is null");
        }
    }

    /**
     * The key is `uri_type_width_height_rect`, and `_scale` is added to the rect part only for
     * `LOAD_SCALE`. For example, `scale(0.5f)` adds type 3 and a trailing `_0.5`. A null URI, or
     * an exception while building the string, uses the literal `null` as the prefix.
     */
    public String generateMemoryKey() {

        Uri uri = getUri();
        // The rect comes from the superclass, so two requests that differ only in rect get
        // different cache entries.
        String rectStr = BitmapUtils.getRectFStr(getRect());
        if (getType() == LOAD_SCALE) {
            rectStr = rectStr + "_" + mScale;
        }
        if (uri != null) {
            try {
                return uri.toString() + "_" + getType() + "_" + getWidth() + "_" + getHeight() + "_" + rectStr;
            } catch (Exception e) {
                return "null" + "_" + getType() + "_" + getWidth() + "_" + getHeight() + "_" + rectStr;
            }
        } else {
            return "null" + "_" + getType() + "_" + getWidth() + "_" + getHeight() + "_" + rectStr;
        }
    }

    /**
     * 添加Uri
     */
    public void setResId(final int resId) {
        try {
            Resources r = SimpleImageLoader.getApplicationContext().getResources();
            StringBuilder uri = new StringBuilder();
            uri.append(ContentResolver.SCHEME_ANDROID_RESOURCE);
            uri.append("://");
            uri.append(r.getResourcePackageName(resId));
            uri.append('/');
            uri.append(r.getResourceTypeName(resId));
            uri.append('/');
            uri.append(r.getResourceEntryName(resId));
            this.mUri = Uri.parse(uri.toString());
        } catch (Resources.NotFoundException e) {
            Logger.w("BitmapRequest", "Received invalid resource id: " + resId);
        }
    }

    /**
     * 添加Uri
     */
    public void setUri(Uri uri) {
        // A null URI is accepted here; it makes `loadFromFile` fail and makes `generateTag` return
        // an empty string.
        mUri = uri;
    }


    public int getType() {
        return type;
    }

    /**
     * The value is not checked. Any value other than `LOAD_EXIF_THUMBNAIL` takes the file-cache
     * and network path in `loadFromFile`.
     */
    public void setType(int type) {
        this.type = type;
    }

    public float getScale() {
        return mScale;
    }

    @Override
    public void unInit() {
        // The superclass state is reset first, then the loader. The manager and the `BitmapLoad`
        // instance are kept so a reused request can run again.
        super.unInit();

        if (mBitmapLoad != null) {
            mBitmapLoad.unInit();
        }
        mUri = null;
        type = LOAD_DEFAULT;
        mScale = 1.0f;
    }

    /**
     * Static, so it keeps only the download item and not the request.
     */
    private static class DownloadCloseRunnable implements Runnable {
        private final BitmapDownload mDownloadItem;

        DownloadCloseRunnable(BitmapDownload downloadItem) {
            this.mDownloadItem = downloadItem;
        }

        @Override
        public void run() {
            if (mDownloadItem != null) {
                mDownloadItem.cancel();
            }
        }
    }

}
