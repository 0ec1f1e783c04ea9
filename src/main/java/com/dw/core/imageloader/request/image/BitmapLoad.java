/*
 * Resolves a bitmap for one BitmapRequest through tiers: the memory cache, then a processed result
 * file, then an original file or local media URI, and last a network download. The tiers share
 * three fields. loadFromMemory sets mMemoryKey, loadFromFile sets mResultCacheFilename, and
 * loadFromOriginalFile sets mLevelCacheFilename. Later steps read those fields, so calls must
 * follow that order: loadFromNet downloads into mLevelCacheFilename, and the onPost overloads
 * write results to mResultCacheFilename and to memory under mMemoryKey. The onPost overloads also
 * apply the request type's resizing, and unInit clears the shared state.
 */
package com.dw.core.imageloader.request.image;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dw.core.imageloader.BitmapUtils;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.download.BitmapDownload;
import com.dw.core.imageloader.engine.AsyncRequestRunnable;
import com.dw.core.imageloader.interceptor.DefaultCacheInterceptor;
import com.dw.core.imageloader.interceptor.ICacheInterceptor;
import com.dw.core.imageloader.interceptor.IMemoryInterceptor;
import com.dw.core.imageloader.request.LoadStatus;
import com.dw.core.imageloader.request.Response;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.UriUtils;
import com.dw.core.utils.download.OnDownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

/*package*/ class BitmapLoad {

    /**
     * Path of the unprocessed (original or level) cache file, set by loadFromOriginalFile and
     * later used as the download destination and deletion target.
     */
    private String mLevelCacheFilename;
    /**
     * Path where the processed bitmap is cached, set by loadFromFile and written by both onPost
     * overloads.
     */
    private String mResultCacheFilename;
    /**
     * Key used by saveBitmapToMemory; until loadFromMemory sets it, nothing is put in memory.
     */
    private String mMemoryKey;
    /**
     * Every method guards request for null except loadFromNet, its callback and onLoadError, which
     * dereference it directly.
     */
    private BitmapRequest request;
    /**
     * The in-flight download; it is reset to null when onDownload finishes, after which
     * cancelDownload does nothing.
     */
    private BitmapDownload mDownloadItem;

    BitmapLoad(BitmapRequest request) {
        this.request = request;
    }

    /**
     * Returns null when the URI is null. Without interceptors it looks up generateMemoryKey();
     * with interceptors it tries each interceptor's key in order and stops at the first hit. On a
     * miss, mMemoryKey keeps the last key tried, and later saves use that key.
     */
    Bitmap loadFromMemory() {
        if (request != null && request.getUri() == null) {
            return null;
        }
        Bitmap bitmap = null;
        // 先从memory中去
        if (request != null && !request.isSkipMemory()) {
            mMemoryKey = request.generateMemoryKey();
            List<IMemoryInterceptor> memoryInterceptors = request.getMemoryInterceptors();
            if (null == memoryInterceptors || memoryInterceptors.isEmpty()) {
                bitmap = ImageCacheMgr.getInstance().getBitmap(mMemoryKey);
            } else {
                for (IMemoryInterceptor memoryInterceptor : memoryInterceptors) {
                    if (null == memoryInterceptor) {
                        continue;
                    }
                    mMemoryKey = memoryInterceptor.getMemoryKey(request);
                    bitmap = ImageCacheMgr.getInstance().getBitmap(mMemoryKey);
                    if (null != bitmap) {
                        break;
                    }
                }
            }
        } else if (request != null) {
            // Skipping memory reads still computes the key, so a bitmap loaded from file or
            // network is still cached under it.
            mMemoryKey = request.generateMemoryKey();
        }
        return bitmap;
    }

    /**
     * Clears mResultCacheFilename first, so a null request or URI leaves it null and no result
     * file is written later.
     */
    private Bitmap loadFromFile() {
        if (request != null && request.getUri() == null) {
            return null;
        }
        mResultCacheFilename = null;
        Bitmap bitmap = null;
        if (request != null && !request.isSkipFileCache()) { // 再从file中去
            List<ICacheInterceptor> cacheInterceptors = request.getCacheInterceptors();
            if (null == cacheInterceptors || cacheInterceptors.isEmpty()) {
                // The default path is both read here and kept for later writes. saveBitmapToMemory
                // ignores a null bitmap, so a miss caches nothing.
                bitmap = getBitmapFromFile(mResultCacheFilename = new DefaultCacheInterceptor().getResultCacheFilePath(request));
                saveBitmapToMemory(bitmap);
            } else {
                for (ICacheInterceptor cacheInterceptor : cacheInterceptors) {
                    if (null == cacheInterceptor) {
                        continue;
                    }
                    // After a full miss, mResultCacheFilename holds the last non-null
                    // interceptor's path, and that path becomes the write target for a processed
                    // result.
                    mResultCacheFilename = cacheInterceptor.getResultCacheFilePath(request);
                    bitmap = getBitmapFromFile(mResultCacheFilename);
                    if (null != bitmap) {
                        saveBitmapToMemory(bitmap);
                        break;
                    }
                }
                if (null == bitmap) {
                    // try the last interceptor's path once more
                    bitmap = getBitmapFromFile(mResultCacheFilename);
                    saveBitmapToMemory(bitmap);
                }
            }
        } else if (request != null) {
            // The path is still computed when file reads are skipped, so onPost can write the
            // result there.
            mResultCacheFilename = new DefaultCacheInterceptor().getResultCacheFilePath(request);
        }
        return bitmap;
    }

    /**
     * Local URIs are decoded through MediaStore and never reach the level-file logic below. Remote
     * URIs try each interceptor's original path, skipping empty paths. onPost(path, true) can also
     * write a level thumbnail. The default path goes through onPost(path), which does not write
     * one.
     */
    private Bitmap loadFromOriginalFile() {
        if (request != null && request.getUri() == null) {
            return null;
        }
        if (request != null && UriUtils.isLocalUri(request.getUri())) { // 本地图片
            Bitmap bitmap;
            try {
                ContentResolver localContentResolver = SimpleImageLoader.getApplicationContext().getContentResolver();
                bitmap = MediaStore.Images.Media.getBitmap(localContentResolver, request.getUri());
                Cursor localCursor = localContentResolver.query(request.getUri(), new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
                // Degree comes from the ORIENTATION column. It stays 0 when the cursor is null or
                // empty, so no rotation happens.
                int degree = 0;
                if (localCursor != null && localCursor.moveToFirst()) {
                    degree = localCursor.getInt(0);
                }
                if (localCursor != null) {
                    try {
                        localCursor.close();
                    } catch (Exception e) {
                        //ignore
                    }
                }
                if (degree != 0) {
                    try {
                        // If rotation runs out of memory, the unrotated bitmap is kept.
                        bitmap = BitmapUtils.rotate(bitmap, degree);
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                    }
                }
                // With isSaveFile true, the resized result is cached in memory and written to
                // mResultCacheFilename. The decoded bitmap is recycled if resizing produced a new
                // one.
                bitmap = onPost(bitmap, true);
            } catch (IOException e) {
                e.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }
        Bitmap bitmap = null;
        // Reset before the lookup so a stale path from an earlier call can't become the download
        // destination.
        mLevelCacheFilename = null;
        if (request != null && !request.isSkipFileCache()) { // 再从file中去
            List<ICacheInterceptor> cacheInterceptors = request.getCacheInterceptors();
            if (null == cacheInterceptors || cacheInterceptors.isEmpty()) {
                mLevelCacheFilename = new DefaultCacheInterceptor().getOriginalCacheFilePath(request);
                bitmap = onPost(mLevelCacheFilename);
            } else {
                for (ICacheInterceptor cacheInterceptor : cacheInterceptors) {
                    if (null == cacheInterceptor) {
                        continue;
                    }
                    mLevelCacheFilename = cacheInterceptor.getOriginalCacheFilePath(request);
                    if (TextUtils.isEmpty(mLevelCacheFilename)) {
                        continue;
                    }
                    bitmap = onPost(mLevelCacheFilename, true);
                    if (null != bitmap) {
                        break;
                    }
                }
                if (null == bitmap) {
                    // try the last interceptor's path once more
                    bitmap = onPost(mLevelCacheFilename);
                }
            }
        } else if (request != null) {
            // Still computed when file reads are skipped, because loadFromNet downloads into this
            // path.
            mLevelCacheFilename = new DefaultCacheInterceptor().getOriginalCacheFilePath(request);
        }
        return bitmap;

    }

    /**
     * Returns null for an empty path, a missing file, a directory, or a decode that throws
     * OutOfMemoryException. It puts nothing into any cache.
     */
    private Bitmap getBitmapFromFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.loadBitmap(filePath);
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    void loadFromNet(final AsyncRequestRunnable.AsyncRequestListener listener) {
        loadFromNet(listener, false);
    }

    /**
     * Accepts only http and https schemes; any other scheme or a null URI produces a FAIL
     * response. The download target is mLevelCacheFilename, so loadFromFileCache must run first,
     * or null is passed as the destination.
     */
    void loadFromNet(final AsyncRequestRunnable.AsyncRequestListener asyncRequestListener, final boolean isRetry) {
        Uri uri = request.getUri();
        if (null != uri) {
            if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                onLoadError(asyncRequestListener, "bitmap url is invalid(" + uri.toString() + ")");
                return;
            }
            mDownloadItem = new BitmapDownload(uri.toString(), mLevelCacheFilename, new OnDownloadListener() {
                @Override
                public void onDownload(int code, boolean hasBitmap, Bitmap data, String localCacheFile) {
                    // Code 0 means success. A bitmap delivered in memory is resized without
                    // writing a file (isSaveFile false). A file result goes through onPost(path),
                    // which resizes it, caches it in memory and may write the result file.
                    if (code == 0) {
                        Bitmap bitmap;
                        if (hasBitmap) {
                            bitmap = onPost(data, false);
                        } else {
                            bitmap = onPost(localCacheFile);
                        }
                        if (null != bitmap) {
                            // The request's own Response object is filled in and reused for the
                            // callback, not a new one.
                            Response response = request.getResponse();
                            response.setLoadStatus(LoadStatus.SUCCESS);
                            response.setRequestTag(request.getRequestTag());
                            response.setOnPreDrawListener(request.getOnPreDrawListener());
                            response.setTarget(request.getTarget());
                            response.setRetBody(bitmap);
                            if (null != asyncRequestListener) {
                                asyncRequestListener.onResponse(response);
                            }
                        } else {
                            onLoadError(asyncRequestListener, "decode File Error");
                        }
                    } else {
                        // retry once after a short pause on code 109
                        if (code == 109 && !isRetry) {
                            // The sleep blocks whatever thread runs this callback for 1000 ms.
                            // Passing isRetry true stops a second retry, so a repeated 109 ends in
                            // onLoadError.
                            SystemClock.sleep(1000L);
                            loadFromNet(asyncRequestListener, true);
                        } else {
                            onLoadError(asyncRequestListener, "download Error:" + code);
                        }
                    }
                    mDownloadItem = null;
                }

                @Override
                public void onError(String error, String msg) {
                    try {
                        Logger.e("SimpleImageLoader", request.getRequestTag() + " download Error:" + msg);
                    } catch (Exception e) {
                        //ignore
                    }
                }

                @Override
                public void onProgress(String filename, int current, int total) {
                    // ignore
                }
            });
            // Both timeouts are 12 * 1000 = 12000, set before download() starts.
            mDownloadItem.setHttpConnectTimeOut(12 * 1000);
            mDownloadItem.setHttpReadTimeOut(12 * 1000);
            mDownloadItem.download();
        } else {
            onLoadError(asyncRequestListener, "bitmap url is invalid(null)");
        }

    }

    public void cancelDownload() {
        if (null != mDownloadItem) mDownloadItem.cancel();
    }

    private Bitmap onPost(String filePath) {
        return onPost(filePath, false);
    }

    /**
     * Decodes the file according to the request type. It returns null, touching no cache, for an
     * empty path or a missing file. With a null request the result stays null, but file-cache
     * cleanup is skipped as well.
     */
    private Bitmap onPost(String filePath, boolean levelCacheFile) {
        Bitmap retBitmap = null;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (!file.exists() || !file.isFile()) {
                return null;
            }
            if (null != request) {
                try {
                    // LOAD_FITIN fits inside width by height, LOAD_FITOUT fits outside using the
                    // request rect, LOAD_SCALE scales by getScale(), and LOAD_FIT_TOP uses the
                    // fit-top loader. Any other type decodes the file at full size.
                    switch (request.getType()) {
                        case BitmapRequest.LOAD_FITIN:
                            retBitmap = BitmapUtils.loadFitInBitmap(filePath, request.getWidth(), request.getHeight());
                            break;
                        case BitmapRequest.LOAD_FITOUT:
                            retBitmap = BitmapUtils.loadFitOutBitmap(filePath, request.getWidth(), request.getHeight(), true, request.getRect());
                            break;
                        case BitmapRequest.LOAD_SCALE:
                            retBitmap = BitmapUtils.doScale(filePath, request.getScale(), false);
                            break;
                        case BitmapRequest.LOAD_FIT_TOP:
                            retBitmap = BitmapUtils.loadFitTopBitmap(filePath, request.getWidth(), request.getHeight());
                            break;
                        default:
                            retBitmap = getBitmapFromFile(filePath);
                    }
                } catch (OutOfMemoryException e) {
                    // The full-size fallback can itself run out of memory; that error is caught
                    // here and the result stays null.
                    try {
                        retBitmap = getBitmapFromFile(filePath);
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Memory is filled before any file writes, so a failure writing files does not affect
            // the returned bitmap.
            saveBitmapToMemory(retBitmap);
            if (null != request && !request.isDisableFileCache()) {
                if (levelCacheFile) {
                    //同时写入level1层文件缓存
                    List<ICacheInterceptor> cacheInterceptors = request.getCacheInterceptors();
                    // The level thumbnail is written only with two or more interceptors, into the
                    // last interceptor's original path, and only when that file is absent. For
                    // example, with size 200 the file is decoded to fit within 200x200 and saved
                    // there.
                    if (null != cacheInterceptors && cacheInterceptors.size() > 1) {//是否开启level1级缓存
                        ICacheInterceptor one_level = cacheInterceptors.get(cacheInterceptors.size() - 1);
                        String cacheFilePath = one_level.getOriginalCacheFilePath(request);
                        if (!FileUtils.isFileExist(cacheFilePath)) {//是否存在文件
                            int size = request.getSize();//小图的长度
                            if (size > 0) {
                                Bitmap levelBitmap = null;
                                try {
                                    levelBitmap = BitmapUtils.loadFitInBitmap(filePath, size, size);
                                } catch (OutOfMemoryException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (levelBitmap != null) {//写入level1缓存
                                    FileUtils.saveBitmapToFile(levelBitmap, cacheFilePath);
                                    // The thumbnail is offered to the reuse list; if the list
                                    // refuses it, it is recycled, since only this method holds it.
                                    if (!levelBitmap.isRecycled()) {//回收
                                        if (!ImageCacheMgr.getInstance().addToReuseList(levelBitmap))//放到回收list里
                                            levelBitmap.recycle();
                                    }
                                }
                            }
                        }
                    }
                }
                // Skipped when both paths are equal; otherwise the resized bitmap would overwrite
                // the original it came from.
                if (null != retBitmap && !TextUtils.equals(mLevelCacheFilename, mResultCacheFilename)) {
                    FileUtils.saveBitmapToFile(retBitmap, mResultCacheFilename);
                }
            } else if (null != request && request.isDisableFileCache() && !UriUtils.isLocalUri(request.getUri())) {
                //不缓存图片，且图片不是本地图片的
                FileUtils.deleteFileOrFolder(mLevelCacheFilename);//删除网络图片的原始文件缓存地址
            }
        }
        return retBitmap;
    }

    /**
     * Resizes an already decoded bitmap. On OutOfMemoryException the input is kept, and a null
     * input returns null with no side effects.
     */
    private Bitmap onPost(Bitmap bitmap, boolean isSaveFile) {
        Bitmap retBitmap = null;
        if (null != bitmap) {
            retBitmap = bitmap;
            if (null != request) {
                try {
                    // Any other type returns the input bitmap unchanged. A null from LOAD_FIT_TOP
                    // also keeps the input.
                    switch (request.getType()) {
                        case BitmapRequest.LOAD_FITOUT:
                            retBitmap = BitmapUtils.getFitOutBitmap(bitmap, request.getWidth(), request.getHeight(), request.getRect());
                            break;
                        case BitmapRequest.LOAD_FITIN:
                            retBitmap = BitmapUtils.loadFitInBitmap(bitmap, request.getWidth(), request.getHeight());
                            break;
                        case BitmapRequest.LOAD_SCALE:
                            retBitmap = BitmapUtils.doScale(bitmap, request.getScale(), false);
                            break;
                        case BitmapRequest.LOAD_FIT_TOP:
                            Bitmap fitTopBitmap = BitmapUtils.loadFitTopBitmap(bitmap, request.getWidth(), request.getHeight());
                            if (null != fitTopBitmap) {
                                retBitmap = fitTopBitmap;
                            }
                            break;
                    }
                } catch (OutOfMemoryException e) {
                    // keep the original bitmap
                }

            }
            saveBitmapToMemory(retBitmap);
            // The result file is written only when requested, caching is enabled, and loadFromFile
            // has set a non-empty path.
            if (isSaveFile && null != request && !request.isDisableFileCache()) {
                if (null != retBitmap && !TextUtils.isEmpty(mResultCacheFilename)) {
                    FileUtils.saveBitmapToFile(retBitmap, mResultCacheFilename);
                }
            }
            // When resizing produced a new bitmap, the input is recycled, so callers must use only
            // the returned bitmap afterwards.
            if (retBitmap != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return retBitmap;
    }

    /**
     * Does nothing for a null bitmap or an empty key, so caching depends on loadFromMemory having
     * run first.
     */
    private void saveBitmapToMemory(Bitmap bitmap) {
        if (!TextUtils.isEmpty(mMemoryKey) && null != bitmap) {
            ImageCacheMgr.getInstance().setBitmap(mMemoryKey, bitmap);
        }
    }

    /**
     * Tries the processed result file first, then the original file or local URI. A cancellation
     * seen after the first read returns null, although that read may already have filled the
     * memory cache.
     */
    Bitmap loadFromFileCache() {
        Bitmap bitmap = loadFromFile();
        if (null != request && request.isCancelled()) {
            return null;
        }
        if (null != request) {
            if (null != bitmap) {
                Logger.d("RequestRunnable", request.getRequestTag() + " doLoadCache: loadFrom file:" + mResultCacheFilename);
            } else {// 从 file cache
                bitmap = loadFromOriginalFile();
                if (null != bitmap) {
                    Logger.d("RequestRunnable", request.getRequestTag() + " doLoadCache: loadFrom original file:" + mLevelCacheFilename);
                }
            }
        }
        return bitmap;
    }

    /**
     * Does nothing, not even logging, when no listener is given; the response body is the
     * request's error drawable.
     */
    private void onLoadError(AsyncRequestRunnable.AsyncRequestListener asyncRequestListener, String msg) {
        if (null != asyncRequestListener) {
            Response response = request.getResponse();
            response.setLoadStatus(LoadStatus.FAIL);
            response.setTarget(request.getTarget());
            response.setRetBody(request.getErrorDrawable());
            response.setRequestTag(request.getRequestTag());
            response.setErrorMsg(msg);
            asyncRequestListener.onResponse(response);
            Logger.w("BitmapLoad", request.getRequestTag() + " onLoadError:" + msg);
        }
    }

    /**
     * Resets the shared paths and key so a later load starts clean. The download reference is
     * dropped without calling cancel.
     */
    public void unInit() {
        mLevelCacheFilename = null;
        mResultCacheFilename = null;
        mMemoryKey = null;
        mDownloadItem = null;
    }

    /**
     * Returns null when no download has started or the last one has finished.
     */
    public BitmapDownload getDownloadItem() {
        return mDownloadItem;
    }

}
