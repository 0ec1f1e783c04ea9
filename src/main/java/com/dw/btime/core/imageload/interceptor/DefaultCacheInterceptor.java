/*
 * Maps an image request to cache file paths in an "ImageCache" directory: an original path for the
 * source file and a result path for a sized variant of it. Names are the MD5 of the URI string
 * plus an extension; video thumbnails hash the URI together with thumb type and time.
 * getOriginalCacheFilePath stores its answer in mOriginalCacheFile, and getResultCacheFilePath
 * builds on that field when it is set. The two calls should therefore be made for the same request
 * in that order, because the field is instance state shared across calls.
 */
package com.dw.btime.core.imageload.interceptor;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.UriUtils;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.image.BitmapRequest;
import com.dw.btime.core.imageload.request.video.VideoThumbnailRequest;
import com.dw.btime.core.utils.BitmapUtils;
import com.dw.btime.core.utils.FileUtils;
import com.dw.btime.core.utils.MD5Digest;

import java.io.File;

public class DefaultCacheInterceptor implements ICacheInterceptor {

    /**
     * The last original path computed. It is null after a missing URI, a file URI or an exception.
     */
    public String mOriginalCacheFile;

    public DefaultCacheInterceptor() {

    }

    @Nullable
    @Override
    public String getOriginalCacheFilePath(Request request) {
        // Reset first so that an early return or exception cannot leave an earlier request's path
        // for getResultCacheFilePath to use.
        mOriginalCacheFile = null;

        if (request == null || request.getUri() == null) {
            return null;
        }

        Context context = SimpleImageLoader.getApplicationContext();
        if (request instanceof BitmapRequest) {
            // A local file serves as its own original. The URI string is returned, but the field
            // stays null, so the result path is then built from the hash.
            if (UriUtils.isFileUri(request.getUri())) {
                return request.getUri().toString();
            }

            File cacheDir = getDefaultCacheDir(context);
            try {
                String type = FileUtils.getFileType(request.getUri().toString());
                // For bitmaps the extension from getFileType is used unchanged.
                String name = new MD5Digest().md5crypt(request.getUri().toString()) + type;
                File file = new File(cacheDir, name);
                mOriginalCacheFile = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (request instanceof VideoThumbnailRequest) {
            File cacheDir = getDefaultCacheDir(context);
            try {
                VideoThumbnailRequest r = (VideoThumbnailRequest) request;
                // Thumb type and time are part of the hash, so different frames or thumb types of
                // one video map to different files, always ending in .jpg.
                String name = new MD5Digest().md5crypt(request.getUri().toString()
                        + "_" + r.getThumbType() + "_" + r.getTime()) + ".jpg";
                File file = new File(cacheDir, name);
                mOriginalCacheFile = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            File cacheDir = getDefaultCacheDir(context);
            try {
                String type = FileUtils.getFileType(request.getUri().toString());
                // Only a .png extension survives, in its original case; ".PNG" stays ".PNG". Any
                // other extension, or none, becomes ".jpg".
                if (TextUtils.isEmpty(type) || !".png".equals(type.toLowerCase())) {
                    type = ".jpg";
                }
                String name = new MD5Digest().md5crypt(request.getUri().toString()) + type;
                File file = new File(cacheDir, name);
                mOriginalCacheFile = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mOriginalCacheFile;
    }

    @Nullable
    @Override
    public String getResultCacheFilePath(Request request) {

        if (request == null || request.getUri() == null) {
            return null;
        }

        Context context = SimpleImageLoader.getApplicationContext();
        if (request instanceof BitmapRequest) {
            File cacheDir = getDefaultCacheDir(context);
            try {
                // Without an original path the name is hash, type, width and height, then the
                // extension, then the rect string after it. For example, width 200 and height 100
                // give "<hash>_<type>_200_100.jpg<rect>".
                if (TextUtils.isEmpty(mOriginalCacheFile)) {
                    String type = FileUtils.getFileType(request.getUri().toString());
                    String rectStr = BitmapUtils.getRectFStr(request.getRect());
                    String name = new MD5Digest().md5crypt(request.getUri().toString())
                            + "_" + ((BitmapRequest) request).getType()
                            + "_" + request.getWidth() + "_" + request.getHeight()
                            + type + rectStr;
                    File file = new File(cacheDir, name);
                    return file.getAbsolutePath();
                } else {
                    // The original path's extension is cut off and type and size are appended,
                    // with no rect string. For example, ".../X.gif" at 200x100 becomes
                    // ".../X_<type>_200_100.jpg". A path with no dot gives index -1, which makes
                    // substring throw, and the catch below turns that into null.
                    int index = mOriginalCacheFile.lastIndexOf('.');
                    String type = null;
                    if (index >= 0) {
                        type = mOriginalCacheFile.substring(index);
                    }
                    if (TextUtils.isEmpty(type) || !".png".equals(type.toLowerCase())) {
                        type = ".jpg";
                    }

                    String name = mOriginalCacheFile.substring(0, index)
                            + "_" + ((BitmapRequest) request).getType()
                            + "_" + request.getWidth() + "_" + request.getHeight() + type;
                    File file = new File(name);
                    return file.getAbsolutePath();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } else if (request instanceof VideoThumbnailRequest) {
            // Original and result are the same file for thumbnails. This call also resets and
            // refills mOriginalCacheFile.
            return getOriginalCacheFilePath(request);
        } else {
            File cacheDir = getDefaultCacheDir(context);
            try {
                // Same scheme as the bitmap case but without the type segment or the rect string.
                if (TextUtils.isEmpty(mOriginalCacheFile)) {
                    String type = FileUtils.getFileType(request.getUri().toString());
                    if (TextUtils.isEmpty(type) || !".png".equals(type.toLowerCase())) {
                        type = ".jpg";
                    }
                    String name = new MD5Digest().md5crypt(request.getUri().toString())
                            + "_" + request.getWidth() + "_" + request.getHeight() + type;
                    File file = new File(cacheDir, name);
                    return file.getAbsolutePath();
                } else {
                    int index = mOriginalCacheFile.lastIndexOf('.');
                    String type = null;
                    if (index >= 0) {
                        type = mOriginalCacheFile.substring(index);
                    }
                    if (TextUtils.isEmpty(type) || !".png".equals(type.toLowerCase())) {
                        type = ".jpg";
                    }
                    String name = mOriginalCacheFile.substring(0, index)
                            + "_" + request.getWidth() + "_" + request.getHeight() + type;
                    File file = new File(name);
                    return file.getAbsolutePath();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * With emulated external storage, the app's external files subdirectory is used; otherwise an
     * "ImageCache" directory under the internal cache dir.
     */
    public static File getDefaultCacheDir(Context context) {
        if (Environment.isExternalStorageEmulated()) {
            return context.getExternalFilesDir("ImageCache");
        } else {
            return new File(context.getCacheDir(), "ImageCache");
        }
    }
}
