/*
 * Loads a bitmap for one BitmapRequest level by level: the memory cache, then a processed result
 * file, then an original file or local content, and last a synchronous HTTP download. The fields
 * are shared state between these steps, so call order matters: loadFromMemory sets the memory key
 * that every later cache write needs. loadFromFile sets the result path that the onPost methods
 * write to. loadFromOriginalFile sets the level path that loadFromNet downloads into. Each onPost
 * overload resizes according to the request type, stores the result in memory, and then either
 * writes the result file or deletes the level file.
 */
package com.dw.btime.core.imageload.request.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.ImageCacheMgr;
import com.dw.btime.core.imageload.Logger;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.UriUtils;
import com.dw.btime.core.imageload.engine.AsyncRequestRunnable;
import com.dw.btime.core.imageload.interceptor.DefaultCacheInterceptor;
import com.dw.btime.core.imageload.interceptor.ICacheInterceptor;
import com.dw.btime.core.imageload.interceptor.IMemoryInterceptor;
import com.dw.btime.core.imageload.request.LoadStatus;
import com.dw.btime.core.imageload.request.Response;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.net.download.DownloadUtils;
import com.dw.btime.core.net.download.OnDownloadListener;
import com.dw.btime.core.utils.BitmapUtils;
import com.dw.btime.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class BitmapLoad {
    public BitmapRequest request;
    /**
     * Path of the unprocessed cache file. It is set by loadFromOriginalFile, used as the download
     * destination by loadFromNet, and deleted for remote URIs when file caching is disabled.
     */
    public String mLevelCacheFilename;
    /**
     * Path of the processed cache file. It is set by loadFromFile, and the onPost methods write
     * their result here unless it equals the level path.
     */
    public String mResultCacheFilename;
    /**
     * Key used by saveBitmapToMemory, which stores nothing while the key is empty, so
     * loadFromMemory must run before any bitmap can be cached.
     */
    public String mMemoryKey;
    /**
     * Kept only while a download is in progress so that cancelDownload can reach it from another
     * caller.
     */
    public DownloadItem mDownloadItem;

    public BitmapLoad(BitmapRequest request) {
        this.request = request;
    }

    /**
     * With interceptors, each non-null one supplies a key that is tried in turn. mMemoryKey ends
     * as the key that hit, or as the last interceptor's key if none hit. If every interceptor is
     * null, the generated key is kept.
     */
    public Bitmap loadFromMemory() {
        if(request == null || request.getUri() == null) return null;
        if(request != null && !request.isSkipMemory()){
            Bitmap targetBm = null;
            mMemoryKey = request.generateMemoryKey();
            List<IMemoryInterceptor> memoryInterceptors = request.getMemoryInterceptors();
            if(memoryInterceptors != null && !memoryInterceptors.isEmpty()) {
                for(IMemoryInterceptor interceptor: memoryInterceptors){
                    if(interceptor == null) continue;
                    mMemoryKey = interceptor.getMemoryKey(request);
                    targetBm = ImageCacheMgr.getInstance().getBitmap(mMemoryKey);
                    if(targetBm != null) break;
                }
            }else{
                targetBm = ImageCacheMgr.getInstance().getBitmap(mMemoryKey);
            }
            return targetBm;
        }else{
            // The key is still generated when memory is skipped, so that later steps can store
            // what they decode.
            if(request != null)
                mMemoryKey = request.generateMemoryKey();
            return null; //try to load from file
        }
    }

    /**
     * Tries each interceptor's result path in order; the first file that decodes is also put in
     * memory. When nothing hits, mResultCacheFilename is left at the last interceptor's path, or
     * at the default path if there are no interceptors.
     */
    public final Bitmap loadFromFile() {
        if(request == null || request.getUri() == null) return null;
        Bitmap targetBm = null;
        mResultCacheFilename = null;
        if(request != null && !request.isSkipFileCache()) {
            List<ICacheInterceptor> cacheInterceptors = request.getCacheInterceptors();
            if(cacheInterceptors != null && !cacheInterceptors.isEmpty()){
                for(ICacheInterceptor interceptor: cacheInterceptors){
                    if(interceptor == null) continue;
                    mResultCacheFilename = interceptor.getResultCacheFilePath(request);
                    targetBm = getBitmapFromFile(mResultCacheFilename);
                    if(targetBm != null){
                        saveBitmapToMemory(targetBm);
                        return targetBm;
                    }
                }
            }else{
                DefaultCacheInterceptor interceptor = new DefaultCacheInterceptor();
                mResultCacheFilename = interceptor.getResultCacheFilePath(request);
            }
            // Decodes the remaining path: the default path when there are no interceptors, or the
            // last interceptor's path read once more after the loop. Passing a null bitmap to
            // saveBitmapToMemory is ignored.
            targetBm = getBitmapFromFile(mResultCacheFilename);
            saveBitmapToMemory(targetBm);
        }else{
            // Skipping the file cache skips reading only: the default path is still set so that
            // onPost can write the processed result there.
            if(request != null){
                DefaultCacheInterceptor interceptor = new DefaultCacheInterceptor();
                mResultCacheFilename = interceptor.getResultCacheFilePath(request);
            }
        }
        return targetBm;
    }

    /**
     * Local URIs are read through the content resolver and then processed by onPost(Bitmap); on
     * IOException the result is null. Remote URIs try each interceptor's original path, taking the
     * fromOriginal branch of onPost. When file caching is skipped, only the default path is set
     * and null is returned, so the caller moves on to loadFromNet.
     */
    public final Bitmap loadFromOriginalFile() {
        if(request == null || request.getUri() == null) return null;
        if(request != null && UriUtils.isLocalUri(request.getUri())){
            //读取本地文件
            Bitmap targetBitmap = null;
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(SimpleImageLoader.getApplicationContext().getContentResolver(), request.getUri());
                targetBitmap = onPost(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return targetBitmap;
        }else{
            mLevelCacheFilename = null;
            if (request != null && !request.isSkipFileCache()) {
                List<ICacheInterceptor> cacheInterceptors = request.getCacheInterceptors();
                if(cacheInterceptors != null && !cacheInterceptors.isEmpty()){
                    for(ICacheInterceptor interceptor: cacheInterceptors){
                        if(interceptor == null) continue;;
                        mLevelCacheFilename = interceptor.getOriginalCacheFilePath(request);
                        if(!TextUtils.isEmpty(mLevelCacheFilename)) {
                            Bitmap targetBitmap = onPost(mLevelCacheFilename, true);
                            if (targetBitmap != null) return targetBitmap;
                        }
                    }
                }else{
                    DefaultCacheInterceptor defaultCacheInterceptor = new DefaultCacheInterceptor();
                    mLevelCacheFilename = defaultCacheInterceptor.getOriginalCacheFilePath(request);
                }
                // After a loop with no hit, this decodes the last interceptor's original path
                // without the fromOriginal step; with no interceptors it decodes the default path.
                return onPost(mLevelCacheFilename);
            } else {
                if(request != null){
                    DefaultCacheInterceptor defaultCacheInterceptor = new DefaultCacheInterceptor();
                    mLevelCacheFilename = defaultCacheInterceptor.getOriginalCacheFilePath(request);
                }
            }
        }
        return null;
    }

    /**
     * Returns null for an empty path, a missing path or a directory, and also when decoding throws
     * OutOfMemoryException.
     */
    public final Bitmap getBitmapFromFile(String filename){
        if(TextUtils.isEmpty(filename)) return null;
        Bitmap targetBm = null;
        File file = new File(filename);
        if (!file.exists() || !file.isFile())
            return null;
        try {
            targetBm = BitmapUtils.loadBitmap(filename);
        }catch (OutOfMemoryException e){
            e.printStackTrace();
        }
        return targetBm;
    }


    public void loadFromNet(final AsyncRequestRunnable.AsyncRequestListener asyncRequestListener) {
        loadFromNet(asyncRequestListener, false);
    }

    /**
     * Rejects a null URI or any scheme other than http or https by sending an error response.
     * Otherwise it downloads synchronously into mLevelCacheFilename, and the listener is answered
     * from the download callback.
     */
    public void loadFromNet(final AsyncRequestRunnable.AsyncRequestListener asyncRequestListener, final boolean isRetry) {
        Uri uri = request.getUri();
        if (uri == null) {
            onLoadError(asyncRequestListener, "bitmap url is invalid(null)");
            return;
        }
        if (!"http".equals(uri.getScheme())
                && !"https".equals(uri.getScheme())) {
            onLoadError(asyncRequestListener, "bitmap url is invalid(" + uri.toString() + ")");
            return;
        }
        mDownloadItem = new DownloadItem(uri.toString(), mLevelCacheFilename,
                                        false, new OnDownloadListener() {
            @Override
            public void onDownload(int status, boolean isImg, Bitmap bm, String filepath) {
                // Status -1 returns without sending any response and without clearing
                // mDownloadItem.
                if(status == -1) {
                    return;
                }
                if(status == 0) {
                    // Decoding through onPost also caches the bitmap in memory and writes the
                    // result file, so a download fills every cache level at once.
                    Bitmap targetBm = onPost(filepath);
                    if (targetBm != null){
                        Response response = request.getResponse();
                        response.setLoadStatus(LoadStatus.SUCCESS);
                        response.setRequestTag(request.getRequestTag());
                        response.setOnPreDrawListener(request.getOnPreDrawListener());
                        response.setTarget(request.getTarget());
                        response.setRetBody(targetBm);
                        if(asyncRequestListener != null) asyncRequestListener.onResponse(response);
                    }else{
                        onLoadError(asyncRequestListener, "decode File Error");
                    }
                }else if(status == 109 && !isRetry){
                    SystemClock.sleep(1000);
                    loadFromNet(asyncRequestListener, true);
                }else{
                    onLoadError(asyncRequestListener, "download Error:" + status);
                }
                mDownloadItem = null;
            }

            @Override
            public void onProgress(String url, int progress, int size) {

            }

            @Override
            public void onError(String url, String errorMessage) {
                // Only logs the failure; any error response comes from onDownload. Exceptions from
                // logging are swallowed.
                try{
                    Logger.e("SimpleImageLoader", request.getRequestTag() + " download Error:" + errorMessage);
                }catch (Exception e){

                }
            }
        });
        mDownloadItem.needALiLog = true;
        // Connect and read timeouts are each 12 s (12 * 1000 ms).
        mDownloadItem.setHttpConnectTimeOut(12 * 1000);
        mDownloadItem.setHttpReadTimeOut(12 * 1000);
        DownloadUtils.downloadSync(mDownloadItem);
    }

    public void cancelDownload(){
        if(mDownloadItem != null) mDownloadItem.cancel();
    }

    public final Bitmap onPost(String filepath){
        return onPost(filepath, false);
    }

    /**
     * fromOriginal is true only for files found through a cache interceptor's original path, and
     * it enables the extra sized copy written below.
     */
    public final Bitmap onPost(String filepath, boolean fromOriginal){
        Bitmap result = null;
        if (!TextUtils.isEmpty(filepath)) {
            File file = new File(filepath);
            if (!file.exists() || !file.isFile())
                return null;
            if (request != null) {
                try {
                    // LOAD_FITIN fits inside the width and height, LOAD_FITOUT fills them and
                    // crops to the rect, and LOAD_SCALE scales. Any other type decodes the file as
                    // it is.
                    switch (request.getType()) {
                        case BitmapRequest.LOAD_FITIN:
                            result = BitmapUtils.loadFitInBitmap(filepath, request.getWidth(), request.getHeight());
                            break;
                        case BitmapRequest.LOAD_FITOUT:
                            result = BitmapUtils.loadFitOutBitmap(filepath, request.getWidth(), request.getHeight(), true, request.getRect());
                            break;
                        case BitmapRequest.LOAD_SCALE:
                            result = BitmapUtils.doScale(filepath, request.getScale(), false);
                            break;
                        default:
                            result = getBitmapFromFile(filepath);
                            break;
                    }
                } catch (OutOfMemoryException e) {
                    try {
                        result = getBitmapFromFile(filepath);
                    } catch (OutOfMemoryError e2) {
                        e2.printStackTrace();
                    }
                }
            }
            saveBitmapToMemory(result);
            // With file caching disabled, only the downloaded copy of a remote image is removed; a
            // local source file is kept.
            if(request == null ||  request.isDisableFileCache()){
                if(request != null && request.isDisableFileCache() && !UriUtils.isLocalUri(request.getUri())){
                    FileUtils.deleteFileOrFolder(mLevelCacheFilename);
                }
            }else{
                if(fromOriginal){
                    //最后一个拦截器的原图缓存不存在时，按 size 生成一份存入
                    List<ICacheInterceptor> cacheInterceptors = request.getCacheInterceptors();
                    // The sized copy is made only when there are at least two interceptors, and
                    // only if the last interceptor's original file is missing and the request size
                    // is positive. For example, size 200 fits the image within a 200 by 200 box
                    // and saves it to that path.
                    if(cacheInterceptors != null && cacheInterceptors.size() > 1){
                        ICacheInterceptor cacheInterceptor = cacheInterceptors.get(cacheInterceptors.size() - 1);
                        String cacheFileName = cacheInterceptor.getOriginalCacheFilePath(request);
                        if(!FileUtils.isFileExist(cacheFileName)){
                            int size = request.getSize();
                            if(size > 0){
                                Bitmap bitmap = null;
                                try {
                                    bitmap = BitmapUtils.loadFitInBitmap(filepath, size, size);
                                } catch (OutOfMemoryException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if(bitmap != null) {
                                    FileUtils.saveBitmapToFile(bitmap, cacheFileName);
                                    // The temporary copy is offered to the reuse list and recycled
                                    // only if the list refuses it, so it is never used again after
                                    // this point.
                                    if(!bitmap.isRecycled() && !ImageCacheMgr.getInstance().addToReuseList(bitmap)){
                                        bitmap.recycle();
                                    }
                                }
                            }
                        }
                    }
                }
                // Skipped when the result path equals the level path, so the decoded file is not
                // overwritten by its own processed copy.
                if(result != null && !TextUtils.equals(mLevelCacheFilename, mResultCacheFilename)) {
                    //上次加载的为未做比例调整后的图片,不需要再刷缓存文件
                    FileUtils.saveBitmapToFile(result, mResultCacheFilename);
                }
            }
        }
        return result;
    }

    /**
     * Processes an already decoded bitmap the same way as a file; on OutOfMemoryException the
     * input is kept unchanged. The return value may be a different bitmap than bm.
     */
    public final Bitmap onPost(Bitmap bm) {
        Bitmap result = bm;
        if (bm != null) {
            if (request != null) {
                try {
                    switch (request.getType()) {
                        case BitmapRequest.LOAD_FITIN:
                            result = BitmapUtils.loadFitInBitmap(bm, request.getWidth(), request.getHeight());
                            break;
                        case BitmapRequest.LOAD_FITOUT:
                            result = BitmapUtils.getFitOutBitmap(bm, request.getWidth(), request.getHeight(), request.getRect());
                            break;
                        case BitmapRequest.LOAD_SCALE:
                            result = BitmapUtils.doScale(bm, request.getScale(), false);
                            break;
                        default:
                            break;
                    }
                } catch (OutOfMemoryException e) {
                    //失败时保留原图
                }
            }
            saveBitmapToMemory(result);
            if(request == null ||  request.isDisableFileCache()){
                if(request != null && request.isDisableFileCache() && !UriUtils.isLocalUri(request.getUri())){
                    //本地文件，disable缓存时，不删除源文件
                    FileUtils.deleteFileOrFolder(mLevelCacheFilename);
                }
            }else{
                if(result != null ) {
                    if(!TextUtils.equals(mLevelCacheFilename, mResultCacheFilename)) {
                        //上次加载的为未做比例调整后的图片,不需要再刷缓存文件
                        FileUtils.saveBitmapToFile(result, mResultCacheFilename);
                    }
                    // Recycles the input only when file caching is enabled and processing produced
                    // a new bitmap. Callers must therefore use only the returned bitmap.
                    if(result != bm){
                        bm.recycle();
                    }
                }
            }
        }
        return result;
    }

    public final void saveBitmapToMemory(Bitmap bm) {
        if (!TextUtils.isEmpty(mMemoryKey)
                && bm != null) {
            ImageCacheMgr.getInstance().setBitmap(mMemoryKey, bm);
        }
    }

    /**
     * Checks the result file first, then the original file, an order that ensures
     * mResultCacheFilename is set before onPost writes to it. A cancel seen after loadFromFile
     * returns null even when a bitmap was found, although that bitmap may already be in memory.
     */
    public Bitmap loadFromFileCache(){
        Bitmap filePic = loadFromFile();
        if(request != null && request.isCancelled()) return null;
        if(request == null) return null;
        if(filePic != null){
            Logger.d("RequestRunnable", request.getRequestTag() + " doLoadCache: loadFrom file:" + mResultCacheFilename);
        }else{
            filePic = loadFromOriginalFile();
            if(filePic != null){
                Logger.d("RequestRunnable", request.getRequestTag() + " doLoadCache: loadFrom original file:" + mLevelCacheFilename);
            }
        }
        return filePic;
    }

    /**
     * Does nothing, not even logging, when the listener is null. Otherwise it fills the request's
     * Response with FAIL status and the error drawable as the body.
     */
    public final void onLoadError(AsyncRequestRunnable.AsyncRequestListener asyncRequestListener, String errorMessage){
        if (asyncRequestListener != null) {
            Response response = request.getResponse();
            response.setLoadStatus(LoadStatus.FAIL);
            response.setTarget(request.getTarget());
            response.setRetBody(request.getErrorDrawable());
            response.setRequestTag(request.getRequestTag());
            response.setErrorMsg(errorMessage);
            asyncRequestListener.onResponse(response);
            Logger.w("BitmapLoad", request.getRequestTag() + " onLoadError:" + errorMessage);
        }
    }

    /**
     * Clears the per-load state so the next load starts without stale paths or key. It does not
     * cancel a running download; use cancelDownload for that.
     */
    public void unInit(){
        mLevelCacheFilename = null;
        mResultCacheFilename = null;
        mMemoryKey = null;
        mDownloadItem= null;
    }
}
