/*
 * Loads a GIF from a URL through the image loader's request pipeline, with no memory cache.
 * loadFromFile picks a cache path from the cache interceptors and decodes that file into a
 * GifDrawable if it exists; otherwise it returns a NET-status response. loadFromNet downloads the
 * http or https URL into that same path, so it needs loadFromFile to have set mCacheFile first. It
 * then reports success, a Bitmap fallback or failure to the listener. Cancelling also cancels any
 * download still held in mDownloadItem.
 */
package com.dw.edu.maths.baselibrary.qbb_fun.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.dw.core.imageloader.engine.AsyncRequestRunnable;
import com.dw.core.imageloader.interceptor.DefaultCacheInterceptor;
import com.dw.core.imageloader.interceptor.ICacheInterceptor;
import com.dw.core.imageloader.request.LoadStatus;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.Response;
import com.dw.core.imageloader.request.target.CustomTarget;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class GifRequest extends Request {


    public final RequestManager requestManager;
    public Uri uri;
    public String url;
    public String mCacheFile;
    /**
     * Held only while a download is pending, so setCancelled can stop it; it is cleared when the
     * download finishes or errors, except on status -1.
     */
    public DownloadItem mDownloadItem;

    public GifRequest(RequestManager requestManager, String url) {
        this.requestManager = requestManager;
        this.url = url;

        // uri stays null for a null or empty url, which makes loadFromFile return null and
        // loadFromNet report an invalid url.
        if (!TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
        }
    }

    @Override
    public Bitmap getMemoryCacheBitmap() {
        // Returning null here and from loadFromMemory gives the memory cache nothing to return for
        // this request.
        return null;
    }

    @Override
    public Response loadFromMemory() {
        return null;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public void into(ITarget iTarget) {
        // Reuses a CustomTarget from the manager when one is available and swaps in the new
        // ITarget, so the request always holds a CustomTarget wrapper.
        CustomTarget customTarget = requestManager.getReUseTarget(CustomTarget.class);
        if (customTarget == null) {
            customTarget = new CustomTarget(requestManager, iTarget);
        } else {
            customTarget.setTarget(iTarget);
        }
        mTarget = customTarget;
        requestManager.run(this);
    }

    @Override
    public Response loadFromFile() {
        if (isCancelled()) {
            return null;
        }
        if (getUri() != null) {
            List<ICacheInterceptor> cacheInterceptors
                    = getCacheInterceptors();
            // Tries each non-null interceptor in order and stops at the first whose original cache
            // file exists; if none exists, mCacheFile keeps the last interceptor's path, which
            // then becomes the download destination.
            if (cacheInterceptors != null && !cacheInterceptors.isEmpty()) {
                for (ICacheInterceptor iCacheInterceptor : cacheInterceptors) {
                    if (iCacheInterceptor != null) {
                        mCacheFile = iCacheInterceptor.getOriginalCacheFilePath(this);
                        File file = new File(mCacheFile);
                        if (file.exists() && file.isFile()) {
                            break;
                        }
                    }
                }
            } else {
                // With no interceptors, the default interceptor decides the path.
                mCacheFile = new DefaultCacheInterceptor().getOriginalCacheFilePath(this);
            }
            GifDrawable gifDrawable = readGifFromFile(mCacheFile);
            // Checked again after the file read, so a request cancelled in the meantime delivers
            // nothing.
            if (isCancelled()) return null;
            if (gifDrawable != null) {
                Response response = getResponse();
                response.setRequestTag(getRequestTag());
                response.setLoadStatus(LoadStatus.SUCCESS);
                response.setTarget(getTarget());
                response.setRetBody(gifDrawable);
                return response;
            } else {
                // A missing or undecodable file yields a NET status with no body or target set.
                Response response = getResponse();
                response.setLoadStatus(LoadStatus.NET);
                return response;
            }
        }
        return null;
    }

    /**
     * Returns null when the path is missing, is not a regular file, or GifDrawable throws
     * IOException while reading it.
     */
    public final GifDrawable readGifFromFile(String filePath) {
        GifDrawable gifDrawable = null;
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            try {
                gifDrawable = new GifDrawable(file);
            } catch (IOException e) {
                gifDrawable = null;
            }
        }
        return gifDrawable;
    }


    @Override
    public void loadFromNet(final AsyncRequestRunnable.AsyncRequestListener asyncRequestListener) {
        if (isCancelled()) {
            return;
        }
        Uri uri = getUri();
        if (uri != null) {
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                // Saves the download at mCacheFile, the path chosen in loadFromFile.
                mDownloadItem = new DownloadItem(uri.toString(), mCacheFile, false, new OnDownloadListener() {
                    @Override
                    public void onProgress(String url, int progress, int total) {

                    }

                    @Override
                    public void onDownload(int status, boolean isBitmap, Bitmap bitmap, String outputFile) {

                        // -1：直接返回，不清空mDownloadItem
                        if(status == -1){
                            return;
                        }
                        // Status 0 is success; any status other than 0 and -1 becomes a FAIL
                        // response carrying the status in its message.
                        if (status == 0) {
                            try {
                                Response response = getResponse();
                                response.setLoadStatus(LoadStatus.SUCCESS);
                                response.setRequestTag(getRequestTag());
                                response.setTarget(getTarget());
                                // GifDrawable throws IOException when the downloaded file cannot
                                // be read as a GIF, which sends control to the bitmap fallback
                                // below.
                                response.setRetBody(new GifDrawable(outputFile));
                                if (asyncRequestListener != null) {
                                    asyncRequestListener.onResponse(response);
                                }
                            } catch (IOException e) {
                                // 不是GIF时按普通图片解码
                                Bitmap imageBitmap = BitmapFactory.decodeFile(outputFile);
                                if (imageBitmap != null) {

                                    Response response = getResponse();
                                    response.setLoadStatus(LoadStatus.SUCCESS);
                                    response.setRequestTag(getRequestTag());
                                    response.setTarget(getTarget());
                                    response.setRetBody(imageBitmap);
                                    if (asyncRequestListener != null) {
                                        asyncRequestListener.onResponse(response);
                                    }
                                }else{
                                    // Only when both GIF and bitmap decoding fail does the
                                    // listener get a FAIL response.
                                    onLoadError(asyncRequestListener, "new GifDrawable error:"+e.getMessage());
                                }
                            }


                        } else {
                            onLoadError(asyncRequestListener, "download Error:" + status);
                        }
                        mDownloadItem = null;
                    }

                    @Override
                    public void onError(String url, String msg) {
                        mDownloadItem = null;
                    }

                });
                mDownloadItem.needALiLog = true;
                mDownloadItem.setHttpConnectTimeOut(12000);
                mDownloadItem.setHttpReadTimeOut(12000);
                DownloadUtils.downloadSync(mDownloadItem);


            } else {
                // Only http and https schemes are downloaded; any other scheme ends here as an
                // error that includes the URI.
                onLoadError(asyncRequestListener, "gif url is invalid(" + uri.toString() + ")");
            }

        } else {
            onLoadError(asyncRequestListener, "gif url is invalid(null)");
        }

    }

    /**
     * Does nothing without a listener; otherwise sends FAIL with the error drawable as the body
     * and msg as the error text.
     */
    public final void onLoadError(AsyncRequestRunnable.AsyncRequestListener asyncRequestListener, String msg) {
        if (asyncRequestListener != null) {
            Response response = getResponse();
            response.setLoadStatus(LoadStatus.FAIL);
            response.setTarget(getTarget());
            response.setRetBody(getErrorDrawable());
            response.setErrorMsg(msg);
            asyncRequestListener.onResponse(response);
        }
    }

    @Override
    public void setCancelled(boolean cancelled) {
        super.setCancelled(cancelled);
        // Stops an in-flight download; mDownloadItem is null when none is pending.
        if (mDownloadItem != null) {
            mDownloadItem.cancel();
        }
    }
    @Override
    public String generateTag() {
        // Includes hashCode, so two requests for the same url get separate tags.
        return hashCode()+"_"+url;
    }
}
