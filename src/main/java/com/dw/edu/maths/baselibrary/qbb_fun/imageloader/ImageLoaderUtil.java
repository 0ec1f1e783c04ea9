/*
 * Static helpers that turn a FileItem, a JSON string or a plain URL into image, GIF or
 * video-thumbnail requests on SimpleImageLoader, and send the result into an ImageView or an
 * ITarget. Most FileItem paths share one resolution step: a url starting with "{" is moved into
 * gsonData, fileData is built from gsonData when absent, and mImageUrl.getFitInImageUrl turns a
 * FileData into a String array whose slots give the request URL, the cache file and an optional
 * existing or smaller file. The resolved paths and a fresh request tag are written back into the
 * FileItem, so these calls change their argument and later calls see the rewritten fields.
 * Context, View and Fragment overloads only find an Activity or RequestManager, fill in defaults
 * and forward to a core method; most core methods return early when mImageUrl or their target is
 * null.
 */
package com.dw.edu.maths.baselibrary.qbb_fun.imageloader;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.OnPreDrawListener;
import com.dw.core.imageloader.request.MultiRequest;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.image.BitmapRequest;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.video.VideoThumbnailRequest;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.FileUtils;
import com.dw.edu.maths.baselibrary.engine.LocalFileData;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.FileDataUtils;
import com.dw.edu.maths.edubean.file.FileData;
import com.dw.ffwrapper.TMediaInfo;

import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

//图片加载工具类
public class ImageLoaderUtil {

    /**
     * One shared ColorDrawable instance serves as the placeholder and error drawable for many
     * requests here, and some methods also set it directly on an ImageView. It is public, static
     * and not final, so replacing or mutating it changes the look of every later load that uses
     * it.
     */
    public static ColorDrawable default_placeholder_error = new ColorDrawable(0xffe0e0e0);
    /**
     * Source of the fit-in URL arrays read throughout this class. Most loading methods return
     * early, or return null, when it is null, so assigning null turns those calls into no-ops;
     * dealWithFileItem calls it without that check.
     */
    public static IImageUrl mImageUrl = ImageUrlImpl.getInstance();

    /**
     * Resolves itemData's url, cachedFile and existedFile in place without starting any load.
     * Because url is overwritten with the resolved value, a second call on the same item takes the
     * non-empty url branch and resets cachedFile and existedFile to null.
     */
    public static void dealWithFileItem(FileItem itemData) {
        //itemData.url是gson数据
        if (!TextUtils.isEmpty(itemData.url) && itemData.url.trim().startsWith("{")) {
            itemData.gsonData = itemData.url;
            itemData.url = null;
        }

        String url = null;
        String cacheFile = null;
        String existedFile = null;
        // A plain url is kept as it is; in that case cacheFile and existedFile stay null and are
        // written back as null at the end.
        if (!TextUtils.isEmpty(itemData.url)) {
            url = itemData.url;
        } else {
            // fileData is built from gsonData only when it is absent, as a LocalFileData for local
            // items and as a FileData otherwise. An existing fileData is reused even if gsonData
            // has changed since it was built.
            if (itemData.local) {
                if (itemData.fileData == null) {
                    itemData.fileData = FileDataUtils.createLocalFileData(itemData.gsonData);
                }
            } else if (itemData.fileData == null) {
                itemData.fileData = FileDataUtils.createFileData(itemData.gsonData);
            }
            // When the factory returned null, the else branch below uses gsonData itself as both
            // the URL and the cache path.
            if (itemData.fileData != null) {
                if (itemData.fileData instanceof FileData) {
                    FileData fileData = (FileData) itemData.fileData;
                    // Here the fifth argument is itemData.isSquare; the load methods below pass
                    // true when isSquare is set and their onlyCache flag otherwise. Slot 0 of the
                    // result becomes the URL and slot 1 the cache file; a null array leaves both
                    // null.
                    String[] fitInUrl = mImageUrl.getFitInImageUrl(fileData,
                            itemData.displayWidth, itemData.displayHeight, true, itemData.isSquare);
                    if (fitInUrl != null) {
                        url = fitInUrl[0];
                        cacheFile = fitInUrl[1];
                        // Only the "larger" marker in slot 2 makes slot 4 the existing file; any
                        // other marker leaves existedFile null.
                        if ("larger".equals(fitInUrl[2])) {
                            existedFile = fitInUrl[4];
                            Integer.parseInt(fitInUrl[5]);
                        }
                    }
                } else if (itemData.fileData instanceof LocalFileData) {
                    url = ((LocalFileData) itemData.fileData).getExistFilePath();
                    cacheFile = url;
                    itemData.local = true;
                } else {
                    // Any other fileData type leaves the URL null.
                    url = null;
                }
            } else {
                url = itemData.gsonData;
                cacheFile = url;
            }
        }
        // All three results are written back, replacing whatever the item held before, null values
        // included.
        itemData.url = url;
        itemData.cachedFile = cacheFile;
        itemData.existedFile = existedFile;
    }
    /**
     * Context overload: the Context is used when it is an Activity, else the base context of a
     * ContextWrapper when that is an Activity, else the activity stays null. No pre-cache file and
     * a displayType of 0 are passed on.
     */
    public static void loadImage(Context context, String gsonData, String srcImageFile, int fitType, int width, int height, ITarget imageView, int requestTag) {
        Activity activity = null;
        if (context instanceof Activity){
            activity = (Activity)context;
        }else if (context instanceof ContextWrapper){
            // getBaseContext is unwrapped only once, so a wrapper around another wrapper yields a
            // null activity.
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity){
                activity =  (Activity)activityContext;
            }
        }
        loadImage(activity,gsonData,null,srcImageFile,fitType,width,height,0,imageView,requestTag);
    }

    /**
     * Activity form with no pre-cache file and a displayType of 0.
     */
    public static void loadImage(Activity activity, String gsonData, String srcImageFile, int fitType, int width, int height, ITarget imageView, int requestTag) {
        loadImage(activity,gsonData,null,srcImageFile,fitType,width,height,0,imageView,requestTag);
    }

    /**
     * Same Activity lookup as the shorter Context overload, but the caller's preCacheFile and
     * displayType are kept.
     */
    public static void loadImage(Context context, String gsonData, String preCacheFile, String srcImageFile, int fitType, int width, int height,int displayType, ITarget imageView, int requestTag) {
        Activity activity = null;
        if (context instanceof Activity){
            activity = (Activity)context;
        }else if (context instanceof ContextWrapper){
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity){
                activity =  (Activity)activityContext;
            }
        }
        loadImage(activity,gsonData,preCacheFile,srcImageFile,fitType,width,height,displayType,imageView,requestTag);
    }

    public static void loadImage(Activity activity, String gsonData, String preCacheFile, String srcImageFile, int fitType, int width, int height,int displayType, ITarget imageView, int requestTag) {
        // The RequestManager comes from the Activity as given, null included; the core overload
        // returns without loading if the manager is null.
        RequestManager requestManager = SimpleImageLoader.with(activity);
        loadImage(requestManager, gsonData, preCacheFile, srcImageFile,fitType, width, height, displayType, imageView, requestTag);
    }

    /**
     * Fragment form with no pre-cache file and a displayType of 0.
     */
    public static void loadImage(Fragment fragment, String gsonData, String srcImageFile, int fitType, int width, int height, ITarget imageView, int requestTag) {
        loadImage(fragment,gsonData,null,srcImageFile,fitType,width,height,0,imageView,requestTag);
    }

    public static void loadImage(Fragment fragment, String gsonData, String preCacheFile, String srcImageFile, int fitType, int width, int height,int displayType,ITarget imageView, int requestTag) {
        // The manager is scoped to the Fragment rather than to an Activity.
        RequestManager requestManager = SimpleImageLoader.with(fragment);
        loadImage(requestManager, gsonData, preCacheFile, srcImageFile,fitType, width, height,displayType, imageView, requestTag);
    }
    /**
     * RequestManager form with no pre-cache file and a displayType of 0.
     */
    public static void loadImage(RequestManager requestManager, String gsonData, String srcImageFile, int fitType, int width, int height, ITarget imageView, int requestTag) {
        loadImage(requestManager,gsonData,null,srcImageFile,fitType,width,height,0,imageView,requestTag);
    }

    /**
     * Core loader for a JSON string or URL into a generic target. A null gsonData is replaced by
     * the empty string so that isGIF and load both receive a non-null value.
     */
    public static void loadImage(RequestManager requestManager, String gsonData, String preCacheFile, String srcImageFile, int fitType,int width, int height, int displayType,ITarget imageView, int requestTag) {
        if (requestManager == null || mImageUrl == null) {
            return;
        }
        if (gsonData == null){
            gsonData = "";
        }

        // GIF data goes to a GifRequest whose only cache interceptor wraps srcImageFile;
        // preCacheFile, requestTag, fitType, the sizes and displayType are all ignored on this
        // path.
        if (FileDataUtils.isGIF(gsonData)) {
            GifRequest request = new GifRequest(requestManager, gsonData);
            request.addCacheInterceptor(new CustomOriginalCacheInterceptor(srcImageFile));
            request.into(imageView);

        } else {
            // Bitmap path: the caller's tag is set, displayType is passed to setSize, and the
            // interceptors are chained with the pre-cache file first and the source file second;
            // interceptor1 stays null when preCacheFile is null.
            BitmapRequest request = requestManager.load(gsonData);
            request.setRequestTag(requestTag);
            request.setSize(displayType);
            CustomOriginalCacheInterceptor interceptor1 = null;
            if (preCacheFile != null) {
                interceptor1 = new CustomOriginalCacheInterceptor(preCacheFile);
            }
            CustomOriginalCacheInterceptor interceptor = null;
            if (!FileDataUtils.isGIF(gsonData)) {
                interceptor = new CustomOriginalCacheInterceptor(srcImageFile);
            }
            // The shared drawable becomes the placeholder; no error drawable is set on this path.
            request.addCacheInterceptor(interceptor1).addCacheInterceptor(interceptor).placeholder(default_placeholder_error);
            // Sizing needs both dimensions to be positive: fitType 1 selects fitIn, 2 selects
            // fitOut, and any other value, or a zero side, leaves the request unsized. For example
            // width 200 and height 0 skip sizing even with fitType 1.
            if (width > 0 && height > 0) {
                if (fitType == 1) {
                    request.fitIn(width, height);
                } else if (fitType == 2) {
                    request.fitOut(width, height);
                }
            }

            request.into(imageView);
        }
    }
    /**
     * Same flow as the core loader, but with no placeholder and no setSize, with the memory cache
     * skipped, and with interceptors that report no result cache path.
     */
    public static void loadImageWithLevelFile(RequestManager requestManager, String gsonData, String preCacheFile, String srcImageFile,
                                              int fitType, int width, int height, ITarget imageView, int requestTag) {
        if (requestManager == null || mImageUrl == null) {
            return;
        }
        if (gsonData == null){
            gsonData = "";
        }
        // The GIF path matches the core loader: only srcImageFile is intercepted and no tag is
        // set.
        if (FileDataUtils.isGIF(gsonData)) {
            GifRequest request = new GifRequest(requestManager, gsonData);
            request.addCacheInterceptor(new CustomOriginalCacheInterceptor(srcImageFile));
            request.into(imageView);

        } else {
            BitmapRequest request = requestManager.load(gsonData);
            request.setRequestTag(requestTag);
            CustomOriginalCacheInterceptor interceptor1 = null;
            if (preCacheFile != null) {
                // The anonymous subclass overrides only getResultCacheFilePath and returns null
                // for every request; the file given to the constructor is still passed to the
                // superclass.
                interceptor1 = new CustomOriginalCacheInterceptor(preCacheFile){
                    @Nullable
                    @Override
                    public String getResultCacheFilePath(Request request) {
                        return null;
                    }
                };
            }
            CustomOriginalCacheInterceptor interceptor = null;
            if (!FileDataUtils.isGIF(gsonData)) {
                interceptor = new CustomOriginalCacheInterceptor(srcImageFile){
                    @Nullable
                    @Override
                    public String getResultCacheFilePath(Request request) {
                        return null;
                    }
                };
            }
            // Pre-cache interceptor first, source-file interceptor second; either one may be null.
            request.addCacheInterceptor(interceptor1).addCacheInterceptor(interceptor);
            // The memory cache is skipped here, unlike in the core loader above.
            request.skipMemoryCache();
            // Same sizing rule as the core loader: both sides positive, fitType 1 for fitIn, 2 for
            // fitOut.
            if (width > 0 && height > 0) {
                if (fitType == 1) {
                    request.fitIn(width, height);
                } else if (fitType == 2) {
                    request.fitOut(width, height);
                }
            }

            request.into(imageView);
        }
    }
    /**
     * Bitmap-target variant with a caller-given drawable used as both placeholder and error on the
     * bitmap path. The GIF path ignores defDrawable but, unlike the other GIF branches in this
     * class, does set the request tag.
     */
    public static void loadImage(RequestManager requestManager, String gsonData, String cacheFile, Drawable defDrawable,int fitType, int width, int height, ITarget<Bitmap> imageView, int requestTag) {
        if (requestManager == null || mImageUrl == null) {
            return;
        }
        if (gsonData == null){
            gsonData = "";
        }

        if (FileDataUtils.isGIF(gsonData)) {
            GifRequest request = new GifRequest(requestManager, gsonData);
            request.addCacheInterceptor(new CustomOriginalCacheInterceptor(cacheFile));
            request.setRequestTag(requestTag);
            request.into(imageView);

        } else {
            BitmapRequest request = requestManager.load(gsonData);
            request.setPlaceholderDrawable(defDrawable);
            request.setErrorDrawable(defDrawable);
            request.skipMemoryCache();
            request.setRequestTag(requestTag);
            // A single interceptor for cacheFile, created even when cacheFile is null, that
            // reports no result cache path; together with skipMemoryCache above this request uses
            // neither the memory cache nor a result cache path.
            CustomOriginalCacheInterceptor interceptor = new CustomOriginalCacheInterceptor(cacheFile){
                @Nullable
                @Override
                public String getResultCacheFilePath(Request request) {
                    return null;
                }
            };
            request.addCacheInterceptor(interceptor);
            // Sizing follows the same rule as the other loaders: both sides positive, then fitType
            // 1 or 2.
            if (width > 0 && height > 0) {
                if (fitType == 1) {
                    request.fitIn(width, height);
                } else if (fitType == 2) {
                    request.fitOut(width, height);
                }
            }

            request.into(imageView);
        }
    }

    //下载图片
    public static void downloadImage(RequestManager requestManager, String fileUrl, String cacheFile, int fitType, int width, int height, ITarget<Bitmap> imageView) {
        // Returns early on a null manager or a null mImageUrl, although the URL below is not
        // passed through mImageUrl.
        if (requestManager == null || mImageUrl == null) {
            return;
        }
        // fileUrl is loaded as given, with no JSON check, no GIF check and no null replacement.
        BitmapRequest request = requestManager.load(fileUrl);
        // Retry is switched off for this request.
        request.setAllowRetry(false);
        CustomOriginalCacheInterceptor interceptor = new CustomOriginalCacheInterceptor(cacheFile);
        // The single cacheFile interceptor is added and the request is marked independent.
        request.addCacheInterceptor(interceptor).setIndependence(true);
        // Same sizing rule: both sides positive, fitType 1 for fitIn, 2 for fitOut.
        if (width > 0 && height > 0) {
            if (fitType == 1) {
                request.fitIn(width, height);
            } else if (fitType == 2) {
                request.fitOut(width, height);
            }
        }
        request.into(imageView);

    }

    /**
     * ImageView overloads take no request tag; they resolve the Activity the same way as the
     * ITarget forms and end in the ImageView core loader, which generates its own tag.
     */
    public static void loadImage(Context context, String gsonData, String srcImageFile, int fitType, int width, int height, ImageView imageView) {
        Activity activity = null;
        if (context instanceof Activity){
            activity = (Activity)context;
        }else if (context instanceof ContextWrapper){
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity){
                activity =  (Activity)activityContext;
            }
        }
        loadImage(activity, gsonData, srcImageFile, fitType, width, height, imageView);
    }

    /**
     * No pre-cache file is passed on.
     */
    public static void loadImage(Activity activity, String gsonData, String srcImageFile, int fitType, int width, int height, ImageView imageView) {
        RequestManager requestManager = SimpleImageLoader.with(activity);
        loadImage(requestManager, gsonData, null, srcImageFile,fitType, width, height, imageView);

    }

    /**
     * Keeps the caller's preCacheFile; the Activity is found as in the other Context overloads.
     */
    public static void loadImage(Context context, String gsonData, String preCacheFile, String srcImageFile, int fitType, int width, int height, ImageView imageView) {
        Activity activity = null;
        if (context instanceof Activity){
            activity = (Activity)context;
        }else if (context instanceof ContextWrapper){
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity){
                activity =  (Activity)activityContext;
            }
        }
        loadImage(activity,gsonData,preCacheFile,srcImageFile,fitType, width, height,imageView);
    }

    /**
     * The manager is taken from the Activity, null included, and the core returns if it is null.
     */
    public static void loadImage(Activity activity, String gsonData, String preCacheFile, String srcImageFile, int fitType, int width, int height, ImageView imageView) {
        RequestManager requestManager = SimpleImageLoader.with(activity);
        loadImage(requestManager, gsonData, preCacheFile, srcImageFile,fitType, width, height, imageView);
    }

    /**
     * Fragment-scoped manager with no pre-cache file.
     */
    public static void loadImage(Fragment fragment, String gsonData, String srcImageFile, int fitType, int width, int height, ImageView imageView) {
        RequestManager requestManager = SimpleImageLoader.with(fragment);
        loadImage(requestManager, gsonData, null, srcImageFile,fitType, width, height, imageView);

    }

    /**
     * Fragment-scoped manager that keeps the caller's preCacheFile.
     */
    public static void loadImage(Fragment fragment, String gsonData, String preCacheFile, String srcImageFile, int fitType, int width, int height, ImageView imageView) {
        RequestManager requestManager = SimpleImageLoader.with(fragment);
        loadImage(requestManager, gsonData, preCacheFile, srcImageFile,fitType, width, height, imageView);

    }

    /**
     * Core ImageView loader. Unlike the ITarget core it has no GIF branch: GIF data is loaded as a
     * bitmap request and only loses its source-file interceptor.
     */
    public static void loadImage(RequestManager requestManager, String gsonData, String preCacheFile, String srcImageFile, int fitType, int width, int height, ImageView imageView) {
        if (requestManager == null || mImageUrl == null) {
            return;
        }
        if (gsonData == null){
            gsonData = "";
        }
        BitmapRequest request = requestManager.load(gsonData);
        // A newly generated tag is used because the ImageView overloads take no tag from the
        // caller.
        request.setRequestTag(Request.generateRequestTag());
        CustomOriginalCacheInterceptor interceptor1 = null;
        if (preCacheFile != null) {
            interceptor1 = new CustomOriginalCacheInterceptor(preCacheFile);
        }
        CustomOriginalCacheInterceptor interceptor = null;
        // GIF data gets no srcImageFile interceptor; the pre-cache interceptor is still added when
        // a pre-cache file is given.
        if (!FileDataUtils.isGIF(gsonData)) {
            interceptor = new CustomOriginalCacheInterceptor(srcImageFile);
        }
        request.addCacheInterceptor(interceptor1).addCacheInterceptor(interceptor).placeholder(default_placeholder_error);
        // Same sizing rule: both sides positive, fitType 1 for fitIn, 2 for fitOut.
        if (width > 0 && height > 0) {
            if (fitType == 1) {
                request.fitIn(width, height);
            } else if (fitType == 2) {
                request.fitOut(width, height);
            }
        }

        request.into(imageView);
    }

    /**
     * Context form: finds the Activity the same way, and a null result makes loadGif return
     * without loading.
     */
    public static void loadGif(Context context, FileItem itemData, ITarget imageView) {
        Activity activity = null;
        if (context instanceof Activity){
            activity = (Activity)context;
        }else if (context instanceof ContextWrapper){
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity){
                activity =  (Activity)activityContext;
            }
        }
        loadGif(activity,itemData,imageView);

    }

    /**
     * Resolves a FileItem much like dealWithFileItem, but through getFitinImageUrl with false as
     * its last argument, reading only slots 0 and 1. It writes cachedFile and requestTag back,
     * while itemData.url and existedFile are left as they were apart from the JSON move.
     */
    public static void loadGif(Activity activity, FileItem itemData, ITarget imageView) {
        if (activity == null || mImageUrl == null) {
            return;
        }
        // loadState is set to 2 before resolution starts, whatever the outcome.
        itemData.loadState = 2;
        //itemData.url是gson数据
        if (!TextUtils.isEmpty(itemData.url) && itemData.url.trim().startsWith("{")) {
            itemData.gsonData = itemData.url;
            itemData.url = null;
        }

        String url = null;
        String cacheFile = null;
        if (!TextUtils.isEmpty(itemData.url)) {
            url = itemData.url;
        } else {
            if (itemData.local) {
                if (itemData.fileData == null) {
                    itemData.fileData = FileDataUtils.createLocalFileData(itemData.gsonData);
                }
            } else if (itemData.fileData == null) {
                itemData.fileData = FileDataUtils.createFileData(itemData.gsonData);
            }
            if (itemData.fileData != null) {
                if (itemData.fileData instanceof FileData) {
                    FileData fileData = (FileData) itemData.fileData;
                    // This four-argument lookup takes no isSquare or onlyCache flag.
                    String[] fitInUrl = mImageUrl.getFitinImageUrl(fileData, itemData.displayWidth, itemData.displayHeight, false);
                    if (fitInUrl != null) {
                        url = fitInUrl[0];
                        cacheFile = fitInUrl[1];
                    }
                } else if (itemData.fileData instanceof LocalFileData) {
                    // local is set before reading the path, so later loads of the item take the
                    // local branches.
                    itemData.local = true;
                    url = ((LocalFileData) itemData.fileData).getExistFilePath();
                    cacheFile = url;
                }
            } else {
                // With no fileData, gsonData serves as both the URL and the cache path.
                url = itemData.gsonData;
                cacheFile = url;
            }
        }
        itemData.cachedFile = cacheFile;
        // The manager is taken from the Activity checked non-null above; the item keeps the new
        // tag so a later result can be matched to it.
        GifRequest request = new GifRequest(SimpleImageLoader.with(activity), url);
        itemData.requestTag = Request.generateRequestTag();
        request.setRequestTag(itemData.requestTag);
        request.addCacheInterceptor(new CustomOriginalCacheInterceptor(cacheFile));
        // This single-item GIF request is always marked independent.
        request.setIndependence(true);
        request.into(imageView);
    }

    /**
     * Activity form that always marks the GIF request independent.
     */
    public static void loadGif(Activity activity, String url, String cacheFile, ITarget<GifDrawable> imageView, int requestTag) {
        RequestManager requestManager = SimpleImageLoader.with(activity);
        loadGif(requestManager, url, cacheFile, imageView, requestTag, true);
    }

    /**
     * Fragment form that always marks the GIF request independent.
     */
    public static void loadGif(Fragment fragment, String url, String cacheFile, ITarget<GifDrawable> imageView, int requestTag) {
        RequestManager requestManager = SimpleImageLoader.with(fragment);
        loadGif(requestManager, url, cacheFile, imageView, requestTag, true);
    }

    /**
     * Core GIF loader for a plain URL with a single cacheFile interceptor. An independence of
     * false only leaves the request's default in place; it never calls setIndependence(false).
     */
    public static void loadGif(RequestManager requestManager, String url, String cacheFile, ITarget<GifDrawable> imageView, int requestTag, boolean independence) {
        if (requestManager == null || mImageUrl == null) {
            return;
        }
        GifRequest request = new GifRequest(requestManager, url);
        request.setRequestTag(requestTag);
        request.addCacheInterceptor(new CustomOriginalCacheInterceptor(cacheFile));
        if (independence) {
            request.setIndependence(true);
        }
        request.into(imageView);

    }

    /**
     * Activity form that always passes independence true.
     */
    public static void loadVideoThumbnail(Activity activity, String videoUrl, int width, int height, int frame, ITarget<Bitmap> imageView, int requestTag) {
        RequestManager requestManager = SimpleImageLoader.with(activity);
        loadVideoThumbnail(requestManager, videoUrl, width, height, frame, imageView, requestTag, true);
    }

    /**
     * Returns without a request when the manager or videoUrl is null; frame goes to frameAtTime as
     * given and independence is passed through in both states, unlike loadGif.
     */
    public static void loadVideoThumbnail(RequestManager requestManager, String videoUrl, int width, int height, int frame, ITarget<Bitmap> imageView, int requestTag, boolean independence) {
        if (requestManager == null || videoUrl == null) {
            return;
        }
        VideoThumbnailRequest request = requestManager.thumbnail(videoUrl);
        request.setRequestTag(requestTag);
        request.frameAtTime(frame).setIndependence(independence).into(imageView);
    }

    /**
     * Context form of the multi-item loader; if no Activity is found, loadImages falls back to the
     * target when the target is a View.
     */
    public static void loadImages(Context context, List<FileItem> itemDataArr, ITarget lockableImageView) {
        Activity activity = null;
        if (context instanceof Activity){
            activity = (Activity)context;
        }else if (context instanceof ContextWrapper){
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity){
                activity =  (Activity)activityContext;
            }
        }
        loadImages(activity,itemDataArr,lockableImageView,false);
    }

    /**
     * onlyCache defaults to false.
     */
    public static void loadImages(Activity activity, List<FileItem> itemDataArr, ITarget lockableImageView) {
        loadImages(activity, itemDataArr, lockableImageView, false);

    }

    /**
     * Picks the manager from the Activity, else from the target when it is a View. With neither,
     * requestManager stays null and doLoadImages returns without loading. A null or empty list is
     * not rejected here; doLoadImages returns on a null list, and an empty one still sends an
     * empty multi request to the target.
     */
    public static void loadImages(Activity activity, List<FileItem> itemDataArr, ITarget lockableImageView, boolean onlyCache) {
        if (lockableImageView == null) {
            return;
        }
        RequestManager requestManager = null;
        if (activity == null && lockableImageView instanceof View) {
            requestManager = SimpleImageLoader.with((View) lockableImageView);
        } else if (activity != null){
            requestManager = SimpleImageLoader.with(activity);
        }
        doLoadImages(requestManager,itemDataArr,lockableImageView,onlyCache);

    }

    /**
     * onlyCache defaults to false.
     */
    public static void loadImages(Fragment fragment, List<FileItem> itemDataArr, ITarget lockableImageView) {
        loadImages(fragment, itemDataArr, lockableImageView, false);

    }

    /**
     * The Fragment form also returns early for a null or empty list, unlike the Activity form.
     */
    public static void loadImages(Fragment fragment, List<FileItem> itemDataArr, ITarget lockableImageView, boolean onlyCache) {
        if (lockableImageView == null || itemDataArr == null || itemDataArr.isEmpty()) {
            return;
        }
        RequestManager requestManager = null;
        if (fragment == null && lockableImageView instanceof View) {
            requestManager = SimpleImageLoader.with((View) lockableImageView);
        } else if (fragment != null) {
            requestManager = SimpleImageLoader.with(fragment);
        }
        doLoadImages(requestManager, itemDataArr, lockableImageView, onlyCache);
    }

    /**
     * Builds one MultiRequest for all items and sends it to the shared target once at the end.
     * Each item with a positive display size adds a bitmap or video-thumbnail sub-request under
     * its own new tag, so the target can tell the results apart by tag.
     */
    public static void doLoadImages(RequestManager requestManager, List<FileItem> itemDataArr, ITarget lockableImageView, boolean onlyCache) {
        if (itemDataArr == null || mImageUrl == null || requestManager == null) {
            return;
        }
        MultiRequest request = requestManager.buildMulti();
        String url;
        String cacheFile;
        String smallerCacheFile;
        String existedFile;
        boolean srcImage;
        int size;
        // A null item is reported by loading the empty string into the same target, and the loop
        // moves on; the other items still join the multi request.
        for (FileItem itemData : itemDataArr) {
            if (assertFileItemNull(requestManager, itemData, lockableImageView)) {
                continue;
            }
            // Every non-null item gets loadState 2, including items later left out for lack of a
            // display size.
            itemData.loadState = 2;
            // The locals are declared outside the loop, so they are reset at the top of each pass;
            // without this an item would inherit the previous item's URL and files.
            url = null;
            cacheFile = null;
            smallerCacheFile = null;
            existedFile = null;
            srcImage = false;
            size = 0;
            // Items without a positive width and height are left out of the multi request
            // entirely, and their cachedFile, existedFile and requestTag are not updated.
            if (itemData.displayWidth > 0 && itemData.displayHeight > 0) {
                //itemData.url是gson数据
                if (!TextUtils.isEmpty(itemData.url) && itemData.url.trim().startsWith("{")) {
                    itemData.gsonData = itemData.url;
                    itemData.url = null;
                }

                if (!TextUtils.isEmpty(itemData.url)) {
                    url = itemData.url;
                } else {
                    if (itemData.local) {
                        if (itemData.fileData == null) {
                            itemData.fileData = FileDataUtils.createLocalFileData(itemData.gsonData);
                        }
                    } else if (itemData.fileData == null) {
                        itemData.fileData = FileDataUtils.createFileData(itemData.gsonData);
                    }
                    if (itemData.fileData != null) {
                        if (itemData.fileData instanceof FileData) {
                            // Long-image detection runs only for FileData here; in this loop local
                            // files never count as long images, unlike in the single-item loaders.
                            srcImage = FileDataUtils.isLongImage((FileData) itemData.fileData);
                            FileData fileData = (FileData) itemData.fileData;
                            String[] fitInUrl;
                            // A square item always passes true as the fifth argument; otherwise
                            // onlyCache is passed.
                            if (itemData.isSquare) {
                                fitInUrl = mImageUrl.getFitInImageUrl(fileData, itemData.displayWidth, itemData.displayHeight, true, true);
                            } else {
                                fitInUrl = mImageUrl.getFitInImageUrl(fileData, itemData.displayWidth, itemData.displayHeight, true, onlyCache);
                            }

                            if (fitInUrl != null) {
                                url = fitInUrl[0];
                                cacheFile = fitInUrl[1];
                                // Slot 2 decides what slot 4 means: "larger" makes it an existing
                                // file and slot 5 its size, read with Integer.parseInt, which
                                // throws NumberFormatException if slot 5 is not numeric; "smaller"
                                // makes it a smaller cache file. Any other marker leaves both null
                                // and size 0.
                                if ("larger".equals(fitInUrl[2])) {
                                    existedFile = fitInUrl[4];
                                    size = Integer.parseInt(fitInUrl[5]);
                                } else if ("smaller".equals(fitInUrl[2])) {
                                    smallerCacheFile = fitInUrl[4];
                                }
                            }
                        } else if (itemData.fileData instanceof LocalFileData) {
                            // local is set so the video check below can apply to this item.
                            itemData.local = true;
                            url = ((LocalFileData) itemData.fileData).getExistFilePath();
                            cacheFile = url;
                        }
                    } else {
                        // With no fileData, gsonData serves as both the URL and the cache path.
                        url = itemData.gsonData;
                        cacheFile = url;
                    }
                }

                // The existing-file interceptor, present only after a "larger" result, is chained
                // ahead of the cache-file one.
                CustomOriginalCacheInterceptor interceptor = null;
                if (existedFile != null) {
                    interceptor = new CustomOriginalCacheInterceptor(existedFile);
                }
                CustomOriginalCacheInterceptor interceptor2 = null;
                // The cache-file interceptor is left out for GIF URLs.
                if (!FileDataUtils.isGIF(url)) {
                    interceptor2 = new CustomOriginalCacheInterceptor(cacheFile);
                }
                // All three file fields are written back, replacing earlier values with null where
                // nothing was found.
                itemData.smallerCacheFile = smallerCacheFile;
                itemData.cachedFile = cacheFile;
                itemData.existedFile = existedFile;
                // Each load gets a fresh tag stored on the item; sub-requests and direct
                // loadResult calls are keyed by it.
                itemData.requestTag = Request.generateRequestTag();

                // Local videos get a thumbnail sub-request instead of a bitmap: startPos 0 or
                // below selects the first frame, anything else frameAtTime(startPos). The
                // interceptors built above are not attached to it.
                if (itemData.local && itemData.isVideo) {
                    VideoThumbnailRequest videoThumbnailRequest = request.loadVideoThumbnail(url, itemData.requestTag);
                    videoThumbnailRequest.placeholder(default_placeholder_error);
                    videoThumbnailRequest.error(default_placeholder_error);
                    if (itemData.startPos <= 0) {
                        videoThumbnailRequest.first();
                    } else {
                        videoThumbnailRequest.frameAtTime(itemData.startPos);
                    }
                    continue;
                }
                // For needOri items that are not long images, an EXIF thumbnail of existedFile,
                // which is null unless the lookup said "larger", goes straight to the target under
                // the item's tag and the item skips the multi request. If loadResult throws, the
                // exception is printed and the item is still skipped.
                if (itemData.needOri && !srcImage) {
                    Bitmap bitmap = BitmapUtils.getExifThumbnail(itemData.existedFile);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        try {
                            lockableImageView.loadResult(bitmap, itemData.requestTag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    } else {
                        // With no usable thumbnail, fitType is set to 2 on the item itself, so
                        // this load and every later load of the item use fitOut.
                        itemData.fitType = 2;
                    }
                }
                // The sub-request is registered under the item's tag; placeholder and error are
                // both the shared drawable.
                BitmapRequest bitmapRequest = request.loadBitmap(url, itemData.requestTag);
                bitmapRequest.placeholder(default_placeholder_error);
                bitmapRequest.error(default_placeholder_error);
                // Independence comes from the item, and size is the parsed slot 5 value or 0.
                bitmapRequest.setIndependence(itemData.isIndependence);
                bitmapRequest.setSize(size);
                // fitType 2 or a long image uses fitOut; every other value, fitType 0 included,
                // uses fitIn here, whereas the single-item Activity loaders leave fitType 0
                // unsized. Both sides are already known to be positive on this path.
                if (itemData.fitType == 2 || srcImage) {
                    if (itemData.displayWidth != 0 && itemData.displayHeight != 0) {
                        bitmapRequest.fitOut(itemData.displayWidth, itemData.displayHeight);
                    }
                } else {
                    if (itemData.displayWidth != 0 && itemData.displayHeight != 0) {
                        bitmapRequest.fitIn(itemData.displayWidth, itemData.displayHeight);
                    }
                }
                // Existing-file interceptor first, cache-file interceptor second; either may be
                // null.
                bitmapRequest.addCacheInterceptor(interceptor).addCacheInterceptor(interceptor2);
            }
        }
        // The whole batch is sent in one call after the loop, so items handled directly above
        // reach the target before the multi request is sent.
        if (lockableImageView != null) {
            request.into(lockableImageView);
        }
    }

    /**
     * Fragment overloads for an ImageView fill in square false, placeholder id 0 (the shared
     * drawable), onlyCache false and no listener unless given.
     */
    public static void loadImage(Fragment fragment, FileItem itemData, ImageView imageView) {
        loadImage(fragment, itemData, false, imageView, 0, false, null);
    }

    /**
     * Only onlyCache is taken from the caller.
     */
    public static void loadImage(Fragment fragment, FileItem itemData, ImageView imageView, boolean onlyCache) {
        loadImage(fragment, itemData, false, imageView, 0, onlyCache, null);
    }
    /**
     * Only the pre-draw listener is taken from the caller.
     */
    public static void loadImage(Fragment fragment, FileItem itemData, ImageView imageView, OnPreDrawListener listener) {
        loadImage(fragment, itemData, false, imageView, 0, false, listener);
    }
    /**
     * A placeholder id of 0 or below falls back to the shared drawable in the core.
     */
    public static void loadImage(Fragment fragment, FileItem itemData, ImageView imageView, int placeDrawableId) {
        loadImage(fragment, itemData, false, imageView, placeDrawableId, false, null);
    }
    public static void loadImage(Fragment fragment, FileItem itemData, ImageView imageView, int placeDrawableId, boolean onlyCache) {
        loadImage(fragment, itemData, false, imageView, placeDrawableId, onlyCache, null);
    }
    /**
     * Fragment core for an ImageView. This core does not set loadState, and its long-image flag
     * only affects the EXIF check, not the choice between fitIn and fitOut.
     */
    public static void loadImage(Fragment fragment, FileItem itemData, boolean square, ImageView imageView, int placeDrawableId, boolean onlyCache, OnPreDrawListener listener) {
        if (imageView == null || mImageUrl == null) {
            return;
        }
        // With a null item the empty string is loaded into the view through the Fragment's manager
        // and nothing else happens.
        if (assertFileItemNull(fragment, itemData, imageView)) {
            return;
        }
        // The placeholder is put on the ImageView at once, before resolution: the shared drawable
        // for an id of 0 or below, else the resource.
        if (placeDrawableId <= 0){
            imageView.setImageDrawable(default_placeholder_error);
        } else {
            imageView.setImageResource(placeDrawableId);
        }
        //itemData.url是gson数据
        if (!TextUtils.isEmpty(itemData.url) && itemData.url.trim().startsWith("{")) {
            itemData.gsonData = itemData.url;
            itemData.url = null;
        }

        String url = null;
        String cacheFile = null;
        String existedFile = null;
        boolean srcImage = false;
        int size = 0;
        if (!TextUtils.isEmpty(itemData.url)) {
            url = itemData.url;
        } else {
            if (itemData.local) {
                if (itemData.fileData == null) {
                    itemData.fileData = FileDataUtils.createLocalFileData(itemData.gsonData);
                }
            } else if (itemData.fileData == null) {
                itemData.fileData = FileDataUtils.createFileData(itemData.gsonData);
            }
            if (itemData.fileData != null) {
                FileData fileData;
                if (itemData.fileData instanceof FileData) {
                    fileData = (FileData) itemData.fileData;
                    String[] fitInUrl;
                    // A square item always passes true as the fifth argument; otherwise onlyCache
                    // is passed.
                    if (itemData.isSquare) {
                        fitInUrl = mImageUrl.getFitInImageUrl(fileData, itemData.displayWidth, itemData.displayHeight, true, true);
                    } else {
                        fitInUrl = mImageUrl.getFitInImageUrl(fileData, itemData.displayWidth, itemData.displayHeight, true, onlyCache);
                    }

                    if (fitInUrl != null) {
                        url = fitInUrl[0];
                        cacheFile = fitInUrl[1];
                        // Only a "larger" result sets existedFile and the size from slot 5; a
                        // "smaller" result is not recorded here.
                        if ("larger".equals(fitInUrl[2])) {
                            existedFile = fitInUrl[4];
                            size = Integer.parseInt(fitInUrl[5]);
                        }
                    }
                    // Long-image detection runs for both FileData and LocalFileData here.
                    srcImage = FileDataUtils.isLongImage((FileData) itemData.fileData);
                } else if (itemData.fileData instanceof LocalFileData) {
                    itemData.local = true;
                    url = ((LocalFileData) itemData.fileData).getExistFilePath();
                    cacheFile = url;
                    srcImage = FileDataUtils.isLongImage((LocalFileData) itemData.fileData);
                }
            } else {
                url = itemData.gsonData;
                cacheFile = url;
            }
        }

        // The files and a new tag are stored before any branch, so the video and EXIF paths also
        // record them.
        itemData.cachedFile = cacheFile;
        itemData.existedFile = existedFile;
        itemData.requestTag = Request.generateRequestTag();
        RequestManager requestManager = null;
        // Without a Fragment, the manager is scoped to the ImageView itself.
        if (fragment == null) {
            requestManager = SimpleImageLoader.with(imageView);
        } else {
            requestManager = SimpleImageLoader.with(fragment);
        }

        // Existing-file interceptor only after a "larger" result; the cache-file one is left out
        // for GIF URLs.
        CustomOriginalCacheInterceptor interceptor = null;
        if (existedFile != null) {
            interceptor = new CustomOriginalCacheInterceptor(existedFile);
        }
        CustomOriginalCacheInterceptor interceptor2 = null;
        if (!FileDataUtils.isGIF(url)) {
            interceptor2 = new CustomOriginalCacheInterceptor(cacheFile);
        }

        // Local video: the first frame when startPos is exactly 0, otherwise
        // frameAtTime(startPos), negative values included. setOnlyCache receives the square
        // argument on both paths, so onlyCache only affects the fit-in URL lookup.
        if (itemData.local && itemData.isVideo) {
            VideoThumbnailRequest videoThumbnailRequest = requestManager.thumbnail(url);
            videoThumbnailRequest.setOnPreDrawListener(listener);
            videoThumbnailRequest.setRequestTag(itemData.requestTag);
            videoThumbnailRequest.placeholder(default_placeholder_error);
            videoThumbnailRequest.error(default_placeholder_error);
            if (itemData.startPos == 0) {
                videoThumbnailRequest.first();
            } else {
                videoThumbnailRequest.frameAtTime(itemData.startPos);
            }
            videoThumbnailRequest.setOnlyCache(square);
            videoThumbnailRequest.into(imageView);
            return;
        }
        // A usable EXIF thumbnail is set on the ImageView directly and no request is made, so the
        // generated tag is never used by a request.
        if (itemData.needOri && !srcImage) {
            Bitmap bitmap = BitmapUtils.getExifThumbnail(itemData.existedFile);
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
                return;
            } else {
                // fitType is changed on the item itself, so later loads of the item also use
                // fitOut.
                itemData.fitType = 2;
            }
        }
        // Bitmap request with the parsed size, the item's tag and the shared drawable as both
        // placeholder and error.
        BitmapRequest request = requestManager.load(url);
        request.setSize(size);
        request.setOnPreDrawListener(listener);
        request.setRequestTag(itemData.requestTag);
        request.placeholder(default_placeholder_error);
        request.error(default_placeholder_error);
        request.addCacheInterceptor(interceptor).addCacheInterceptor(interceptor2);
        // fitType 1 selects fitIn and any other value selects fitOut, when both display sides are
        // non-zero; a long image does not change this choice here.
        if (itemData.fitType == 1) {
            if (itemData.displayWidth != 0 && itemData.displayHeight != 0) {
                request.fitIn(itemData.displayWidth, itemData.displayHeight);
            }
        } else {
            if (itemData.displayWidth != 0 && itemData.displayHeight != 0) {
                request.fitOut(itemData.displayWidth, itemData.displayHeight);
            }
        }
        // As on the video path, setOnlyCache is given the square argument.
        request.setOnlyCache(square);
        request.into(imageView);
    }

    /**
     * Fragment overloads for an ITarget fill in square false, placeholder 0, onlyCache false and
     * no listener unless given.
     */
    public static void loadImage(Fragment fragment, FileItem itemData, ITarget lockableImageView) {
        loadImage(fragment, itemData, false, lockableImageView, 0, false, null);
    }
    /**
     * Only square is taken from the caller.
     */
    public static void loadImage(Fragment fragment, FileItem itemData, boolean square, ITarget lockableImageView) {
        loadImage(fragment, itemData, square, lockableImageView, 0, false, null);
    }
    public static void loadImage(Fragment fragment, FileItem itemData, ITarget lockableImageView, boolean onlyCache) {
        loadImage(fragment, itemData, false, lockableImageView, 0, onlyCache, null);
    }
    /**
     * square and onlyCache are taken from the caller.
     */
    public static void loadImage(Fragment fragment, FileItem itemData, boolean square, ITarget lockableImageView, boolean onlyCache) {
        loadImage(fragment, itemData, square, lockableImageView, 0, onlyCache, null);
    }
    public static void loadImage(Fragment fragment, FileItem itemData, ITarget lockableImageView, OnPreDrawListener listener) {
        loadImage(fragment, itemData, false, lockableImageView, 0, false, listener);
    }
    /**
     * square and the listener are taken from the caller.
     */
    public static void loadImage(Fragment fragment, FileItem itemData, boolean square, ITarget lockableImageView, OnPreDrawListener listener) {
        loadImage(fragment, itemData, square, lockableImageView, 0, false, listener);
    }
    public static void loadImage(Fragment fragment, FileItem itemData, ITarget lockableImageView, int placeDrawableId) {
        loadImage(fragment, itemData, false, lockableImageView, placeDrawableId, false, null);
    }
    /**
     * The placeholder id and onlyCache are taken from the caller.
     */
    public static void loadImage(Fragment fragment, FileItem itemData, ITarget lockableImageView, int placeDrawableId, boolean onlyCache) {
        loadImage(fragment, itemData, false, lockableImageView, placeDrawableId, onlyCache, null);
    }
    public static void loadImage(Fragment fragment, FileItem itemData, boolean square, ITarget lockableImageView, int placeDrawableId, boolean onlyCache) {
        loadImage(fragment, itemData, square, lockableImageView, placeDrawableId, onlyCache, null);
    }
    /**
     * Fragment core for an ITarget. It sets loadState 2, leaves the placeholder to the request
     * instead of setting it on the target, and picks the manager from the Fragment, then from the
     * target when it is a View, then from a null Fragment.
     */
    public static void loadImage(Fragment fragment, FileItem itemData, boolean square, ITarget lockableImageView, int placeDrawableId, boolean onlyCache, OnPreDrawListener listener) {
        if (lockableImageView == null || mImageUrl == null) {
            return;
        }
        // A null item is reported by loading the empty string into the target through the
        // Fragment's manager.
        if (assertFileItemNull(fragment, itemData, lockableImageView)) {
            return;
        }
        itemData.loadState = 2;
        //itemData.url是gson数据
        if (!TextUtils.isEmpty(itemData.url) && itemData.url.trim().startsWith("{")) {
            itemData.gsonData = itemData.url;
            itemData.url = null;
        }

        String url = null;
        String cacheFile = null;
        String existedFile = null;
        boolean longImage = false;
        int size = 0;
        if (!TextUtils.isEmpty(itemData.url)) {
            url = itemData.url;
        } else {
            if (itemData.local) {
                if (itemData.fileData == null) {
                    itemData.fileData = FileDataUtils.createLocalFileData(itemData.gsonData);
                }
            } else if (itemData.fileData == null) {
                itemData.fileData = FileDataUtils.createFileData(itemData.gsonData);
            }
            if (itemData.fileData != null) {
                FileData fileData;
                if (itemData.fileData instanceof FileData) {
                    fileData = (FileData) itemData.fileData;
                    String[] fitInUrl;
                    // A square item always passes true as the fifth argument; otherwise onlyCache
                    // is passed.
                    if (itemData.isSquare) {
                        fitInUrl = mImageUrl.getFitInImageUrl(fileData, itemData.displayWidth, itemData.displayHeight, true, true);
                    } else {
                        fitInUrl = mImageUrl.getFitInImageUrl(fileData, itemData.displayWidth, itemData.displayHeight, true, onlyCache);
                    }

                    if (fitInUrl != null) {
                        url = fitInUrl[0];
                        cacheFile = fitInUrl[1];
                        // Only the "larger" marker sets existedFile and size; slot 5 must parse as
                        // an int.
                        if ("larger".equals(fitInUrl[2])) {
                            existedFile = fitInUrl[4];
                            size = Integer.parseInt(fitInUrl[5]);
                        }
                    }
                    // Long-image detection for a FileData; the LocalFileData branch checks it too.
                    longImage = FileDataUtils.isLongImage((FileData) itemData.fileData);
                } else if (itemData.fileData instanceof LocalFileData) {
                    itemData.local = true;
                    url = ((LocalFileData) itemData.fileData).getExistFilePath();
                    cacheFile = url;
                    longImage = FileDataUtils.isLongImage((LocalFileData) itemData.fileData);
                }
            } else {
                url = itemData.gsonData;
                cacheFile = url;
            }
        }

        RequestManager requestManager;
        if (fragment != null){
            requestManager = SimpleImageLoader.with(fragment);
        } else  if (lockableImageView instanceof View){
            requestManager = SimpleImageLoader.with((View) lockableImageView);
        }else {
            // The cast selects the Fragment overload of with for the null value.
            requestManager = SimpleImageLoader.with((Fragment)null);
        }
        CustomOriginalCacheInterceptor interceptor = null;
        if (existedFile != null) {
            interceptor = new CustomOriginalCacheInterceptor(existedFile);
        }
        CustomOriginalCacheInterceptor interceptor2 = null;
        // The cache-file interceptor is left out for GIF URLs.
        if (!FileDataUtils.isGIF(url)) {
            interceptor2 = new CustomOriginalCacheInterceptor(cacheFile);
        }

        // Files and a new tag are stored before either early-return branch, so the video and EXIF
        // paths also record them.
        itemData.cachedFile = cacheFile;
        itemData.existedFile = existedFile;
        itemData.requestTag = Request.generateRequestTag();
        // Local video uses the caller's placeholder id when it is positive and the shared drawable
        // otherwise; the first frame is used only for a startPos of exactly 0.
        if (itemData.local && itemData.isVideo) {
            VideoThumbnailRequest videoThumbnailRequest = requestManager.thumbnail(url);
            videoThumbnailRequest.setOnPreDrawListener(listener);
            videoThumbnailRequest.setRequestTag(itemData.requestTag);
            if (placeDrawableId <= 0){
                videoThumbnailRequest.placeholder(default_placeholder_error);
            } else {
                videoThumbnailRequest.placeholder(placeDrawableId);
            }
            videoThumbnailRequest.error(default_placeholder_error);
            if (itemData.startPos == 0) {
                videoThumbnailRequest.first();
            } else {
                videoThumbnailRequest.frameAtTime(itemData.startPos);
            }
            videoThumbnailRequest.setOnlyCache(square);
            videoThumbnailRequest.into(lockableImageView);
            return;
        }
        // EXIF path: if loadResult throws, the error is printed and the method goes on to a normal
        // bitmap request, because the return sits inside the try.
        if (itemData.needOri && !longImage) {
            Bitmap bitmap = BitmapUtils.getExifThumbnail(itemData.existedFile);
            if (bitmap != null && !bitmap.isRecycled()) {
                try {
                    lockableImageView.loadResult(bitmap, itemData.requestTag);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The item's fitType becomes 2, which later selects fitOut for this and every
                // later load of the item.
                itemData.fitType = 2;
            }
        }
        // Bitmap request with the parsed size, the listener and the item's tag.
        BitmapRequest request = requestManager.load(url);
        request.setSize(size);
        request.setOnPreDrawListener(listener);
        request.setRequestTag(itemData.requestTag);
        if (placeDrawableId <= 0){
            request.placeholder(default_placeholder_error);
        } else {
            request.placeholder(placeDrawableId);
        }
        request.error(default_placeholder_error);
        request.addCacheInterceptor(interceptor).addCacheInterceptor(interceptor2);
        // fitType 1 selects fitIn and any other value selects fitOut, when both sides are
        // non-zero; the long-image flag is not used here.
        if (itemData.fitType == 1) {
            if (itemData.displayWidth != 0 && itemData.displayHeight != 0) {
                request.fitIn(itemData.displayWidth, itemData.displayHeight);
            }
        } else {
            if (itemData.displayWidth != 0 && itemData.displayHeight != 0) {
                request.fitOut(itemData.displayWidth, itemData.displayHeight);
            }
        }
        // setOnlyCache receives the square argument, as on the video path.
        request.setOnlyCache(square);
        request.into(lockableImageView);
    }

    /**
     * ImageView overloads without a Context take the Activity from the view's own context; a null
     * view returns at once.
     */
    public static void loadImage(FileItem itemData, ImageView imageView) {
        if (imageView == null){
            return;
        }
        Activity activity = null;
        Context context = imageView.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity) {
                activity = (Activity) activityContext;
            }
        }
        // Defaults: not square, placeholder 0, onlyCache false, no listener.
        loadImage(activity, itemData, false, imageView, 0, false, null);
    }

    /**
     * Context form; a Context that yields no Activity makes the core scope the manager to the
     * ImageView.
     */
    public static void loadImage(Context context, FileItem itemData, ImageView imageView) {
        Activity activity = null;
        if (context instanceof Activity){
            activity = (Activity)context;
        }else if (context instanceof ContextWrapper){
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity){
                activity =  (Activity)activityContext;
            }
        }
        loadImage(activity, itemData, false, imageView, 0, false, null);
    }
    /**
     * Activity form with all optional arguments at their defaults.
     */
    public static void loadImage(Activity activity, FileItem itemData, ImageView imageView) {
        loadImage(activity, itemData, false, imageView, 0, false, null);
    }

    /**
     * Only square is taken from the caller; the Activity comes from the view's context.
     */
    public static void loadImage(FileItem itemData, boolean square, ImageView imageView) {
        if (imageView == null){
            return;
        }
        Activity activity = null;
        Context context = imageView.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity) {
                activity = (Activity) activityContext;
            }
        }
        loadImage(activity, itemData, square, imageView, 0, false, null);
    }
    /**
     * Activity form taking square from the caller.
     */
    public static void loadImage(Activity activity, FileItem itemData, boolean square, ImageView imageView) {
        loadImage(activity, itemData, square, imageView, 0, false, null);
    }

    /**
     * Only onlyCache is taken from the caller; the Activity comes from the view's context.
     */
    public static void loadImage(FileItem itemData, ImageView imageView, boolean onlyCache) {
        if (imageView == null){
            return;
        }
        Activity activity = null;
        Context context = imageView.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity) {
                activity = (Activity) activityContext;
            }
        }
        loadImage(activity, itemData, false, imageView, 0, onlyCache, null);
    }

    /**
     * Context form taking onlyCache from the caller.
     */
    public static void loadImage(Context context, FileItem itemData, ImageView imageView, boolean onlyCache) {
        Activity activity = null;
        if (context instanceof Activity){
            activity = (Activity)context;
        }else if (context instanceof ContextWrapper){
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity){
                activity =  (Activity)activityContext;
            }
        }
        loadImage(activity, itemData, false, imageView, 0, onlyCache, null);
    }
    /**
     * Activity form taking onlyCache from the caller.
     */
    public static void loadImage(Activity activity, FileItem itemData, ImageView imageView, boolean onlyCache) {
        loadImage(activity, itemData, false, imageView, 0, onlyCache, null);
    }
    /**
     * square and onlyCache from the caller, the Activity from the view's context.
     */
    public static void loadImage(FileItem itemData, boolean square, ImageView imageView, boolean onlyCache) {
        if (imageView == null){
            return;
        }
        Activity activity = null;
        Context context = imageView.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity) {
                activity = (Activity) activityContext;
            }
        }
        loadImage(activity, itemData, square, imageView, 0, onlyCache, null);
    }
    /**
     * Activity form taking square and onlyCache from the caller.
     */
    public static void loadImage(Activity activity, FileItem itemData, boolean square, ImageView imageView, boolean onlyCache) {
        loadImage(activity, itemData, square, imageView, 0, onlyCache, null);
    }

    /**
     * Only the pre-draw listener is taken from the caller.
     */
    public static void loadImage(FileItem itemData, ImageView imageView, OnPreDrawListener listener) {
        if (imageView == null){
            return;
        }
        Activity activity = null;
        Context context = imageView.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity) {
                activity = (Activity) activityContext;
            }
        }
        loadImage(activity, itemData, false, imageView, 0, false, listener);
    }
    /**
     * Activity form taking the listener from the caller.
     */
    public static void loadImage(Activity activity, FileItem itemData, ImageView imageView, OnPreDrawListener listener) {
        loadImage(activity, itemData, false, imageView, 0, false, listener);
    }

    /**
     * Only the placeholder id is taken from the caller; 0 or below means the shared drawable.
     */
    public static void loadImage(FileItem itemData, ImageView imageView, int placeDrawableId) {
        if (imageView == null){
            return;
        }
        Activity activity = null;
        Context context = imageView.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity) {
                activity = (Activity) activityContext;
            }
        }
        loadImage(activity, itemData, false, imageView, placeDrawableId, false, null);
    }

    /**
     * Activity form taking the placeholder id from the caller.
     */
    public static void loadImage(Activity activity, FileItem itemData, ImageView imageView, int placeDrawableId) {
        loadImage(activity, itemData, false, imageView, placeDrawableId, false, null);
    }

    /**
     * Placeholder id and onlyCache from the caller, the Activity from the view's context.
     */
    public static void loadImage(FileItem itemData, ImageView imageView, int placeDrawableId, boolean onlyCache) {
        if (imageView == null){
            return;
        }
        Activity activity = null;
        Context context = imageView.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity) {
                activity = (Activity) activityContext;
            }
        }
        loadImage(activity, itemData, false, imageView, placeDrawableId, onlyCache, null);
    }
    /**
     * Activity form taking the placeholder id and onlyCache from the caller.
     */
    public static void loadImage(Activity activity, FileItem itemData, ImageView imageView, int placeDrawableId, boolean onlyCache) {
        loadImage(activity, itemData, false, imageView, placeDrawableId, onlyCache, null);
    }
    /**
     * The fullest view-context overload; every optional argument is taken from the caller.
     */
    public static void loadImage(FileItem itemData, boolean square, ImageView imageView, int placeDrawableId, boolean onlyCache, OnPreDrawListener listener) {
        if (imageView == null){
            return;
        }
        Activity activity = null;
        Context context = imageView.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity) {
                activity = (Activity) activityContext;
            }
        }
        loadImage(activity, itemData, square, imageView, placeDrawableId, onlyCache, listener);
    }

    /**
     * Activity core for an ImageView. Unlike the Fragment ImageView core, it sets loadState and
     * lets a long image force fitOut.
     */
    public static void loadImage(Activity activity, FileItem itemData, boolean square, ImageView imageView, int placeDrawableId, boolean onlyCache, OnPreDrawListener listener) {
        if (imageView == null || mImageUrl == null) {
            return;
        }
        // With a null item the empty string is loaded into the view through the Activity's manager
        // and the method stops.
        if (assertFileItemNull(activity, itemData, imageView)) {
            return;
        }
        // The shared drawable goes on the view at once whatever placeDrawableId is; a positive id
        // is only applied later as the request placeholder.
        imageView.setImageDrawable(default_placeholder_error);
        // loadState is set to 2 before resolution, including for items that later take the video
        // or EXIF path.
        itemData.loadState = 2;
        //itemData.url是gson数据
        if (!TextUtils.isEmpty(itemData.url) && itemData.url.trim().startsWith("{")) {
            itemData.gsonData = itemData.url;
            itemData.url = null;
        }

        String url = null;
        String cacheFile = null;
        String existedFile = null;
        boolean srcImage = false;
        int size = 0;
        if (!TextUtils.isEmpty(itemData.url)) {
            url = itemData.url;
        } else {
            if (itemData.local) {
                if (itemData.fileData == null) {
                    itemData.fileData = FileDataUtils.createLocalFileData(itemData.gsonData);
                }
            } else if (itemData.fileData == null) {
                itemData.fileData = FileDataUtils.createFileData(itemData.gsonData);
            }
            if (itemData.fileData != null) {
                FileData fileData;
                if (itemData.fileData instanceof FileData) {
                    fileData = (FileData) itemData.fileData;
                    String[] fitInUrl;
                    // A square item always passes true as the fifth argument; otherwise onlyCache
                    // is passed.
                    if (itemData.isSquare) {
                        fitInUrl = mImageUrl.getFitInImageUrl(fileData, itemData.displayWidth, itemData.displayHeight, true, true);
                    } else {
                        fitInUrl = mImageUrl.getFitInImageUrl(fileData, itemData.displayWidth, itemData.displayHeight, true, onlyCache);
                    }

                    if (fitInUrl != null) {
                        url = fitInUrl[0];
                        cacheFile = fitInUrl[1];
                        // Only the "larger" marker sets existedFile and size; slot 5 must parse as
                        // an int.
                        if ("larger".equals(fitInUrl[2])) {
                            existedFile = fitInUrl[4];
                            size = Integer.parseInt(fitInUrl[5]);
                        }
                    }
                    srcImage = FileDataUtils.isLongImage((FileData) itemData.fileData);
                } else if (itemData.fileData instanceof LocalFileData) {
                    url = ((LocalFileData) itemData.fileData).getExistFilePath();
                    cacheFile = url;
                    srcImage = FileDataUtils.isLongImage((LocalFileData) itemData.fileData);
                    // local is set so the video check below can apply.
                    itemData.local = true;
                }
            } else {
                url = itemData.gsonData;
                cacheFile = url;
            }
        }

        RequestManager requestManager;
        // A null Activity makes the ImageView the manager's scope.
        if (activity == null){
            requestManager = SimpleImageLoader.with(imageView);
        } else {
            requestManager = SimpleImageLoader.with(activity);
        }
        // The files and a new tag are stored before any branch, so every path records them.
        itemData.cachedFile = cacheFile;
        itemData.existedFile = existedFile;
        itemData.requestTag = Request.generateRequestTag();

        CustomOriginalCacheInterceptor interceptor = null;
        if (existedFile != null) {
            interceptor = new CustomOriginalCacheInterceptor(existedFile);
        }
        CustomOriginalCacheInterceptor interceptor2 = null;
        // The cache-file interceptor is left out for GIF URLs.
        if (!FileDataUtils.isGIF(url)) {
            interceptor2 = new CustomOriginalCacheInterceptor(cacheFile);
        }

        // Local video: the first frame for a startPos of exactly 0, otherwise
        // frameAtTime(startPos); the placeholder id applies when positive, and setOnlyCache
        // receives the square argument.
        if (itemData.local && itemData.isVideo) {
            VideoThumbnailRequest videoThumbnailRequest = requestManager.thumbnail(url);
            videoThumbnailRequest.setRequestTag(itemData.requestTag);
            videoThumbnailRequest.setOnPreDrawListener(listener);
            if (placeDrawableId <= 0){
                videoThumbnailRequest.placeholder(default_placeholder_error);
            } else {
                videoThumbnailRequest.placeholder(placeDrawableId);
            }
            videoThumbnailRequest.error(default_placeholder_error);
            if (itemData.startPos == 0) {
                videoThumbnailRequest.first();
            } else {
                videoThumbnailRequest.frameAtTime(itemData.startPos);
            }
            videoThumbnailRequest.setOnlyCache(square);
            videoThumbnailRequest.into(imageView);
            return;
        }
        // A usable EXIF thumbnail of existedFile is set on the view directly and no request is
        // made; otherwise the item's fitType becomes 2.
        if (itemData.needOri && !srcImage) {
            Bitmap bitmap = BitmapUtils.getExifThumbnail(itemData.existedFile);
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
                return;
            } else {
                itemData.fitType = 2;
            }
        }
        // Bitmap request with the parsed size, the item's tag and the listener; the shared
        // drawable is always the error drawable.
        BitmapRequest request = requestManager.load(url);
        request.setSize(size);
        request.setRequestTag(itemData.requestTag);
        request.setOnPreDrawListener(listener);
        if (placeDrawableId <= 0){
            request.placeholder(default_placeholder_error);
        } else {
            request.placeholder(placeDrawableId);
        }
        request.error(default_placeholder_error);
        request.addCacheInterceptor(interceptor).addCacheInterceptor(interceptor2);
        // fitType 2 or a long image selects fitOut, fitType 1 selects fitIn, and other values
        // leave the bitmap unsized. A long image with fitType 1 gets fitOut because that test
        // comes first.
        if (itemData.fitType == 2 || srcImage) {
            if (itemData.displayWidth != 0 && itemData.displayHeight != 0) {
                request.fitOut(itemData.displayWidth, itemData.displayHeight);
            }
        } else if (itemData.fitType == 1) {
            if (itemData.displayWidth != 0 && itemData.displayHeight != 0) {
                request.fitIn(itemData.displayWidth, itemData.displayHeight);
            }
        }
        // setOnlyCache receives the square argument.
        request.setOnlyCache(square);
        request.into(imageView);
    }

    /**
     * The View only serves as a source of context for finding an Activity; loading goes to
     * lockableImageView, which may be a different object. A null view returns at once.
     */
    public static void loadImage(View view, FileItem itemData, ITarget lockableImageView) {
        if (view == null){
            return;
        }
        Activity activity = null;
        Context context = view.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity) {
                activity = (Activity) activityContext;
            }
        }
        // Defaults: not square, placeholder 0, onlyCache false, no listener.
        loadImage(activity, itemData, false, lockableImageView, 0, false, null);
    }

    /**
     * Context form; a Context that yields no Activity makes the core fall back to the target when
     * it is a View.
     */
    public static void loadImage(Context context, FileItem itemData, ITarget lockableImageView) {
        Activity activity = null;
        if (context instanceof Activity){
            activity = (Activity)context;
        }else if (context instanceof ContextWrapper){
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity){
                activity =  (Activity)activityContext;
            }
        }
        loadImage(activity, itemData, false, lockableImageView, 0, false, null);

    }
    /**
     * Activity form with all optional arguments at their defaults.
     */
    public static void loadImage(Activity activity, FileItem itemData, ITarget lockableImageView) {
        loadImage(activity, itemData, false, lockableImageView, 0, false, null);

    }
    /**
     * Only square is taken from the caller; the Activity comes from the view's context.
     */
    public static void loadImage(View view, FileItem itemData, boolean square, ITarget lockableImageView) {
        if (view == null){
            return;
        }
        Activity activity = null;
        Context context = view.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity) {
                activity = (Activity) activityContext;
            }
        }
        loadImage(activity, itemData, square, lockableImageView, 0, false, null);
    }

    /**
     * Activity form taking square from the caller.
     */
    public static void loadImage(Activity activity, FileItem itemData, boolean square, ITarget lockableImageView) {
        loadImage(activity, itemData, square, lockableImageView, 0, false, null);

    }


    /**
     * Only onlyCache is taken from the caller; the Activity comes from the view's context.
     */
    public static void loadImage(View view, FileItem itemData, ITarget lockableImageView, boolean onlyCache) {
        if (view == null){
            return;
        }
        Activity activity = null;
        Context context = view.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity) {
                activity = (Activity) activityContext;
            }
        }
        loadImage(activity, itemData, false, lockableImageView, 0, onlyCache, null);
    }

    /**
     * Context form taking onlyCache from the caller.
     */
    public static void loadImage(Context context, FileItem itemData, ITarget lockableImageView, boolean onlyCache) {
        Activity activity = null;
        if (context instanceof Activity){
            activity = (Activity)context;
        }else if (context instanceof ContextWrapper){
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity){
                activity =  (Activity)activityContext;
            }
        }
        loadImage(activity, itemData, false, lockableImageView, 0, onlyCache, null);
    }
    /**
     * Activity form taking onlyCache from the caller.
     */
    public static void loadImage(Activity activity, FileItem itemData, ITarget lockableImageView, boolean onlyCache) {
        loadImage(activity, itemData, false, lockableImageView, 0, onlyCache, null);
    }

    /**
     * square and onlyCache from the caller, the Activity from the view's context.
     */
    public static void loadImage(View view, FileItem itemData, boolean square, ITarget lockableImageView, boolean onlyCache) {
        if (view == null){
            return;
        }
        Activity activity = null;
        Context context = view.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity) {
                activity = (Activity) activityContext;
            }
        }
        loadImage(activity, itemData, square, lockableImageView, 0, onlyCache, null);
    }
    /**
     * Activity form taking square and onlyCache from the caller.
     */
    public static void loadImage(Activity activity, FileItem itemData, boolean square, ITarget lockableImageView, boolean onlyCache) {
        loadImage(activity, itemData, square, lockableImageView, 0, onlyCache, null);
    }

    /**
     * Only the pre-draw listener is taken from the caller.
     */
    public static void loadImage(View view, FileItem itemData, ITarget lockableImageView, OnPreDrawListener listener) {
        if (view == null){
            return;
        }
        Activity activity = null;
        Context context = view.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity) {
                activity = (Activity) activityContext;
            }
        }
        loadImage(activity, itemData, false, lockableImageView, 0, false, listener);
    }
    /**
     * Activity form taking the listener from the caller.
     */
    public static void loadImage(Activity activity, FileItem itemData, ITarget lockableImageView, OnPreDrawListener listener) {
        loadImage(activity, itemData, false, lockableImageView, 0, false, listener);

    }

    /**
     * Only the placeholder id is taken from the caller; 0 or below means the shared drawable.
     */
    public static void loadImage(View view, FileItem itemData, ITarget lockableImageView, int placeDrawableId) {
        if (view == null){
            return;
        }
        Activity activity = null;
        Context context = view.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity) {
                activity = (Activity) activityContext;
            }
        }
        loadImage(activity, itemData, false, lockableImageView, placeDrawableId, false, null);
    }

    /**
     * Context form taking the placeholder id from the caller.
     */
    public static void loadImage(Context context, FileItem itemData, ITarget lockableImageView, int placeDrawableId) {
        Activity activity = null;
        if (context instanceof Activity){
            activity = (Activity)context;
        }else if (context instanceof ContextWrapper){
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity){
                activity =  (Activity)activityContext;
            }
        }
        loadImage(activity, itemData, false, lockableImageView, placeDrawableId, false, null);
    }
    /**
     * Activity form taking the placeholder id from the caller.
     */
    public static void loadImage(Activity activity, FileItem itemData, ITarget lockableImageView, int placeDrawableId) {
        loadImage(activity, itemData, false, lockableImageView, placeDrawableId, false, null);
    }

    /**
     * Placeholder id and onlyCache from the caller, the Activity from the view's context.
     */
    public static void loadImage(View view, FileItem itemData, ITarget lockableImageView, int placeDrawableId, boolean onlyCache) {
        if (view == null){
            return;
        }
        Activity activity = null;
        Context context = view.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity) {
                activity = (Activity) activityContext;
            }
        }
        loadImage(activity, itemData, false, lockableImageView, placeDrawableId, onlyCache, null);
    }

    /**
     * Activity form taking the placeholder id and onlyCache from the caller.
     */
    public static void loadImage(Activity activity, FileItem itemData, ITarget lockableImageView, int placeDrawableId, boolean onlyCache) {
        loadImage(activity, itemData, false, lockableImageView, placeDrawableId, onlyCache, null);
    }
    /**
     * The fullest View overload; every optional argument is taken from the caller.
     */
    public static void loadImage(View view, FileItem itemData, boolean square, ITarget lockableImageView, int placeDrawableId, boolean onlyCache, OnPreDrawListener listener) {
        if (view == null){
            return;
        }
        Activity activity = null;
        Context context = view.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context activityContext = ((ContextWrapper) context).getBaseContext();
            if (activityContext instanceof Activity) {
                activity = (Activity) activityContext;
            }
        }
        loadImage(activity, itemData, square, lockableImageView, placeDrawableId, onlyCache, listener);
    }
    /**
     * Activity core for an ITarget. It differs from the other cores in keeping a cachedFile
     * already stored on an item with a plain url when that file's type is an accepted bitmap
     * extension, and in recording smallerCacheFile.
     */
    public static void loadImage(Activity activity, FileItem itemData, boolean square, ITarget lockableImageView, int placeDrawableId, boolean onlyCache, OnPreDrawListener listener) {
        if (lockableImageView == null || mImageUrl == null) {
            return;
        }
        // A null item is reported by loading the empty string into the target through the
        // Activity's manager.
        if (assertFileItemNull(activity, itemData, lockableImageView)) {
            return;
        }
        // loadState is set to 2 before resolution, whatever path the item takes.
        itemData.loadState = 2;
        //itemData.url是gson数据
        if (!TextUtils.isEmpty(itemData.url) && itemData.url.trim().startsWith("{")) {
            itemData.gsonData = itemData.url;
            itemData.url = null;
        }

        String url = null;
        String cacheFile = null;
        String smallerCacheFile = null;
        String existedFile = null;
        int size = 0;
        boolean srcImage = false;
        if (!TextUtils.isEmpty(itemData.url)) {
            url = itemData.url;
            // FileUtils.getFileType is compared with dotted extensions, ignoring case; for any
            // other result, or no cachedFile, cacheFile stays null and the old cachedFile is
            // cleared when the fields are written back below.
            if (!TextUtils.isEmpty(itemData.cachedFile)) {
                String fileType = FileUtils.getFileType(itemData.cachedFile);
                if (".bmp".equalsIgnoreCase(fileType) || ".jpeg".equalsIgnoreCase(fileType)
                        || ".jpg".equalsIgnoreCase(fileType) || ".png".equalsIgnoreCase(fileType)) {
                    cacheFile = itemData.cachedFile;
                }
            }
        } else {
            if (itemData.local) {
                if (itemData.fileData == null) {
                    itemData.fileData = FileDataUtils.createLocalFileData(itemData.gsonData);
                }
            } else if (itemData.fileData == null) {
                itemData.fileData = FileDataUtils.createFileData(itemData.gsonData);
            }
            if (itemData.fileData != null) {
                FileData fileData;
                if (itemData.fileData instanceof FileData) {
                    fileData = (FileData) itemData.fileData;
                    String[] fitInUrl;
                    // A square item always passes true as the fifth argument; otherwise onlyCache
                    // is passed.
                    if (itemData.isSquare) {
                        fitInUrl = mImageUrl.getFitInImageUrl(fileData, itemData.displayWidth, itemData.displayHeight, true, true);
                    } else {
                        fitInUrl = mImageUrl.getFitInImageUrl(fileData, itemData.displayWidth, itemData.displayHeight, true, onlyCache);
                    }
                    if (fitInUrl != null) {
                        url = fitInUrl[0];
                        cacheFile = fitInUrl[1];
                        // "larger" makes slot 4 the existing file and slot 5 its size; "smaller"
                        // makes slot 4 the smaller cache file; other markers leave both null and
                        // size 0.
                        if ("larger".equals(fitInUrl[2])) {
                            existedFile = fitInUrl[4];
                            size = Integer.parseInt(fitInUrl[5]);
                        } else if ("smaller".equals(fitInUrl[2])) {
                            smallerCacheFile = fitInUrl[4];
                        }
                    }
                    srcImage = FileDataUtils.isLongImage((FileData) itemData.fileData);
                } else if (itemData.fileData instanceof LocalFileData) {
                    url = ((LocalFileData) itemData.fileData).getExistFilePath();
                    cacheFile = url;
                    srcImage = FileDataUtils.isLongImage((LocalFileData) itemData.fileData);
                    // local is set so the video check below can apply.
                    itemData.local = true;
                }
            } else {
                url = itemData.gsonData;
                cacheFile = url;
            }
        }

        // All four fields are written before the manager is chosen, so they are updated even on
        // the video and EXIF paths that return early.
        itemData.smallerCacheFile = smallerCacheFile;
        itemData.existedFile = existedFile;
        itemData.requestTag = Request.generateRequestTag();
        itemData.cachedFile = cacheFile;
        RequestManager requestManager;
        // Fallback order is the Activity, then the target as a View, then a null Activity; the
        // cast selects the Activity overload of with.
        if (activity != null) {
            requestManager = SimpleImageLoader.with(activity);
        } else if (lockableImageView instanceof View){
            requestManager = SimpleImageLoader.with((View) lockableImageView);
        } else {
            requestManager = SimpleImageLoader.with((Activity)null);
        }

        CustomOriginalCacheInterceptor interceptor = null;
        // Existing-file interceptor only after a "larger" result; the cache-file one is left out
        // for GIF URLs.
        if (existedFile != null) {
            interceptor = new CustomOriginalCacheInterceptor(existedFile);
        }
        CustomOriginalCacheInterceptor interceptor2 = null;
        if (!FileDataUtils.isGIF(url)) {
            interceptor2 = new CustomOriginalCacheInterceptor(cacheFile);
        }

        // Local video: the first frame for a startPos of exactly 0, otherwise
        // frameAtTime(startPos); the placeholder id applies when positive, and setOnlyCache
        // receives the square argument.
        if (itemData.local && itemData.isVideo) {
            VideoThumbnailRequest videoThumbnailRequest = requestManager.thumbnail(url);
            videoThumbnailRequest.setOnPreDrawListener(listener);
            videoThumbnailRequest.setRequestTag(itemData.requestTag);
            if (placeDrawableId <= 0){
                videoThumbnailRequest.placeholder(default_placeholder_error);
            } else {
                videoThumbnailRequest.placeholder(placeDrawableId);
            }
            videoThumbnailRequest.error(default_placeholder_error);
            if (itemData.startPos == 0) {
                videoThumbnailRequest.first();
            } else {
                videoThumbnailRequest.frameAtTime(itemData.startPos);
            }
            videoThumbnailRequest.setOnlyCache(square);
            videoThumbnailRequest.into(lockableImageView);
            return;
        }
        // EXIF path: if loadResult throws, the error is printed and the method goes on to a normal
        // bitmap request, because the return is inside the try; with no usable thumbnail the
        // item's fitType becomes 2.
        if (itemData.needOri && !srcImage) {
            Bitmap bitmap = BitmapUtils.getExifThumbnail(itemData.existedFile);
            if (bitmap != null && !bitmap.isRecycled()) {
                try {
                    lockableImageView.loadResult(bitmap, itemData.requestTag);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                itemData.fitType = 2;
            }
        }
        // Bitmap request with the parsed size, the listener and the item's tag; interceptors are
        // chained existing file first, cache file second.
        BitmapRequest request = requestManager.load(url);
        request.setSize(size);
        request.setOnPreDrawListener(listener);
        request.setRequestTag(itemData.requestTag);
        request.error(default_placeholder_error);
        request.addCacheInterceptor(interceptor).addCacheInterceptor(interceptor2);
        if (placeDrawableId <= 0){
            request.placeholder(default_placeholder_error);
        } else {
            request.placeholder(placeDrawableId);
        }
        // fitType 2 or a long image selects fitOut, fitType 1 selects fitIn, and other values
        // leave the bitmap unsized; the fitOut test comes first.
        if (itemData.fitType == 2 || srcImage) {
            if (itemData.displayWidth != 0 && itemData.displayHeight != 0) {
                request.fitOut(itemData.displayWidth, itemData.displayHeight);
            }
        } else if (itemData.fitType == 1) {
            if (itemData.displayWidth != 0 && itemData.displayHeight != 0) {
                request.fitIn(itemData.displayWidth, itemData.displayHeight);
            }
        }
        // setOnlyCache receives the square argument.
        request.setOnlyCache(square);
        request.into(lockableImageView);
    }

    /**
     * Looks up, without loading, the memory-cached bitmap for what the loaders would show for
     * itemData: it resolves the item the same way, then builds a request that is never sent, with
     * the same URL, size and fit, and asks it for its memory-cache bitmap. It still changes the
     * item (loadState, url, fileData and the file fields) but not requestTag. manager is not
     * checked for null.
     */
    public static Bitmap getCacheBitmapInMemory(RequestManager manager, FileItem itemData, boolean onlyCache) {
        if (itemData == null || mImageUrl == null) {
            return null;
        }
        itemData.loadState = 2;
        //itemData.url是gson数据
        if (!TextUtils.isEmpty(itemData.url) && itemData.url.trim().startsWith("{")) {
            // JSON in url is moved into gsonData, as in the loaders, so the lookup resolves the
            // same URL.
            itemData.gsonData = itemData.url;
            itemData.url = null;
        }

        String url = null;
        String cacheFile = null;
        String smallerCacheFile = null;
        String existedFile = null;
        int size = 0;
        boolean srcImage = false;
        if (!TextUtils.isEmpty(itemData.url)) {
            url = itemData.url;
            // A plain URL has no cache file here, whatever cachedFile held, and cachedFile is
            // cleared below.
            cacheFile = null;
        } else {
            if (itemData.local) {
                if (itemData.fileData == null) {
                    itemData.fileData = FileDataUtils.createLocalFileData(itemData.gsonData);
                }
            } else if (itemData.fileData == null) {
                itemData.fileData = FileDataUtils.createFileData(itemData.gsonData);
            }
            if (itemData.fileData != null) {
                FileData fileData;
                if (itemData.fileData instanceof FileData) {
                    fileData = (FileData) itemData.fileData;
                    String[] fitInUrl;
                    // A square item always passes true as the fifth argument; otherwise onlyCache
                    // is passed, matching the loaders.
                    if (itemData.isSquare) {
                        fitInUrl = mImageUrl.getFitInImageUrl(fileData, itemData.displayWidth, itemData.displayHeight, true, true);
                    } else {
                        fitInUrl = mImageUrl.getFitInImageUrl(fileData, itemData.displayWidth, itemData.displayHeight, true, onlyCache);
                    }
                    if (fitInUrl != null) {
                        url = fitInUrl[0];
                        cacheFile = fitInUrl[1];
                        // "larger" sets existedFile and size, "smaller" sets smallerCacheFile;
                        // slot 5 must parse as an int.
                        if ("larger".equals(fitInUrl[2])) {
                            existedFile = fitInUrl[4];
                            size = Integer.parseInt(fitInUrl[5]);
                        } else if ("smaller".equals(fitInUrl[2])) {
                            smallerCacheFile = fitInUrl[4];
                        }
                    }
                    srcImage = FileDataUtils.isLongImage((FileData) itemData.fileData);
                } else if (itemData.fileData instanceof LocalFileData) {
                    url = ((LocalFileData) itemData.fileData).getExistFilePath();
                    cacheFile = url;
                    srcImage = FileDataUtils.isLongImage((LocalFileData) itemData.fileData);
                    itemData.local = true;
                }
            } else {
                url = itemData.gsonData;
                cacheFile = url;
            }
        }

        // The file fields are written back before any early return, as the loaders do.
        itemData.smallerCacheFile = smallerCacheFile;
        itemData.existedFile = existedFile;
        itemData.cachedFile = cacheFile;
        // For a local video only the URL and the frame choice are set before asking for the cached
        // thumbnail; a startPos of exactly 0 selects the first frame.
        if (itemData.local && itemData.isVideo) {
            VideoThumbnailRequest videoThumbnailRequest = new VideoThumbnailRequest(manager);
            videoThumbnailRequest.thumbnail(url);
            if (itemData.startPos == 0) {
                videoThumbnailRequest.first();
            } else {
                videoThumbnailRequest.frameAtTime(itemData.startPos);
            }
            return  videoThumbnailRequest.getMemoryCacheBitmap();
        }
        // needOri items that are not long images return the EXIF thumbnail of existedFile,
        // possibly null, without trying the memory cache.
        if (itemData.needOri && !srcImage) {
            return BitmapUtils.getExifThumbnail(itemData.existedFile);
        }
        BitmapRequest request = new BitmapRequest(manager);
        // An empty or null URL returns null before setUri, so Uri.parse never receives it.
        if (TextUtils.isEmpty(url)){
            return null;
        }
        request.setSize(size);
        request.setUri(Uri.parse(url));
        // The fit choice follows the Activity cores: fitType 2 or a long image selects fitOut,
        // fitType 1 selects fitIn, other values leave the lookup unsized.
        if (itemData.fitType == 2 || srcImage) {
            if (itemData.displayWidth != 0 && itemData.displayHeight != 0) {
                request.fitOut(itemData.displayWidth, itemData.displayHeight);
            }
        } else if (itemData.fitType == 1) {
            if (itemData.displayWidth != 0 && itemData.displayHeight != 0) {
                request.fitIn(itemData.displayWidth, itemData.displayHeight);
            }
        }
        return request.getMemoryCacheBitmap();
    }

    /**
     * Looks up an unscaled, unsized entry through a manager obtained from a null Activity; the
     * cast selects the Activity overload.
     */
    public static Bitmap getCacheBitmap(String url) {
        return getCacheBitmap(SimpleImageLoader.with((Activity)null), url, 0, 0, 0, 0);
    }

    /**
     * factor divides both sides before the lookup, with truncation: width 300, height 200 and
     * factor 1.5 give 200 and 133. A factor of 0 or below leaves them as given. Unlike the
     * loaders, fitting here does not require positive sides, and an empty URL returns null.
     */
    public static Bitmap getCacheBitmap(RequestManager manager, String url, int width, int height, float factor, int fitType) {
        if (factor > 0) {
            width = (int) (width / factor);
            height = (int) (height / factor);
        }
        BitmapRequest request = new BitmapRequest(manager);
        if (TextUtils.isEmpty(url)){
            return null;
        }
        request.setUri(Uri.parse(url));

        if (fitType == 2) {
            request.fitOut(width, height);
        } else if (fitType == 1) {
            request.fitIn(width, height);
        }
        return request.getMemoryCacheBitmap();
    }

    /**
     * On a null item, loads the empty string into the target through the given manager and returns
     * true so the caller stops; otherwise it returns false and does nothing.
     */
    public static boolean assertFileItemNull(RequestManager manager, FileItem itemData, ITarget imageView) {
        if (itemData == null) {
            manager.load("").into(imageView);
            return true;
        }
        return false;
    }

    /**
     * Same contract for an ImageView, with the manager taken from the Activity.
     */
    public static boolean assertFileItemNull(Activity activity, FileItem itemData, ImageView imageView) {
        if (itemData == null) {
            SimpleImageLoader.with(activity).load("").into(imageView);
            return true;
        }
        return false;
    }
    /**
     * Same contract for an ImageView, with the manager taken from the Fragment.
     */
    public static boolean assertFileItemNull(Fragment fragment, FileItem itemData, ImageView imageView) {
        if (itemData == null) {
            SimpleImageLoader.with(fragment).load("").into(imageView);
            return true;
        }
        return false;
    }

    /**
     * Same contract for an ITarget, with the manager taken from the Activity.
     */
    public static boolean assertFileItemNull(Activity activity, FileItem itemData, ITarget imageView) {
        if (itemData == null) {
            SimpleImageLoader.with(activity).load("").into(imageView);
            return true;
        }
        return false;
    }

    /**
     * Same contract for an ITarget, with the manager taken from the Fragment.
     */
    public static boolean assertFileItemNull(Fragment fragment, FileItem itemData, ITarget imageView) {
        if (itemData == null) {
            SimpleImageLoader.with(fragment).load("").into(imageView);
            return true;
        }
        return false;
    }

    /** Duration, size and rotation of a video file (see TMediaInfo); null when unreadable. */
    public static TMediaInfo getMediaInfo(String path) {
        return TMediaInfo.getMediaInfo(path);
    }

}
