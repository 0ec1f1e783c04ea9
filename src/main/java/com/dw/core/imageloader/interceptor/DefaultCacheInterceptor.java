/*
 * Builds absolute cache file paths for image-loader requests: an original path for the loaded
 * source and a result path for the decoded or resized output. Names come from an MD5 of the URI
 * (plus thumbnail type and time for video thumbnails) with an extension, inside the directory
 * chosen by getDefaultCacheDir. getOriginalCacheFilePath stores its answer in mOriginalCacheFile,
 * and getResultCacheFilePath derives its name from that stored value when present, so the original
 * path should be asked for first for the same request. Resource URIs yield no path, and any
 * exception while naming yields null.
 */
package com.dw.core.imageloader.interceptor;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dw.core.imageloader.BitmapUtils;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.image.BitmapRequest;
import com.dw.core.imageloader.request.video.VideoThumbnailRequest;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.UriUtils;

import java.io.File;

public class DefaultCacheInterceptor implements ICacheInterceptor {
    /**
     * Last path computed by getOriginalCacheFilePath, shared with getResultCacheFilePath; it
     * belongs to whichever request asked most recently, not to a particular one.
     */
    private String mOriginalCacheFile;

    public DefaultCacheInterceptor() {
    }

    @Override
    @Nullable
    public String getOriginalCacheFilePath(Request request) {
        // Cleared first so an early return or a failure below leaves no stale path from an earlier
        // request for getResultCacheFilePath to reuse.
        mOriginalCacheFile = null;
        if (request == null || request.getUri() == null) {
            return null;
        }
        // Resource URIs get no cache file at all, so both path methods return null for them.
        if (UriUtils.isResourceUri(request.getUri())) {
            return null;
        }

        Context context = SimpleImageLoader.getApplicationContext();

        if (request instanceof BitmapRequest) {
            // A local file is its own original, so its URI string is returned as is; the field
            // stays null, which sends getResultCacheFilePath to its MD5-based branch.
            if (UriUtils.isFileUri(request.getUri())) {
                return request.getUri().toString();
            }
            File cacheDirFile = getDefaultCacheDir(context);
            try {
                // 以uri的md5加文件类型作为缓存文件名
                String fullName = FileUtils.getFileType(request.getUri().toString());
                MD5Digest md5Digest = new MD5Digest();
                String name = md5Digest.md5crypt(request.getUri().toString()) + fullName;
                mOriginalCacheFile = new File(cacheDirFile, name).getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (request instanceof VideoThumbnailRequest) {
            File cacheDirFile = getDefaultCacheDir(context);
            try {
                // Thumbnail type and time are hashed together with the URI, so two frames or two
                // thumbnail kinds of one video get different file names; thumbnails are always
                // stored as .jpg.
                String name = new MD5Digest().md5crypt(request.getUri().toString() + "_" + ((VideoThumbnailRequest) request).getThumbType() + "_" + ((VideoThumbnailRequest) request).getTime()) + ".jpg";
                mOriginalCacheFile = new File(cacheDirFile, name).getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            File cacheDirFile = getDefaultCacheDir(context);
            try {
                String fullName = FileUtils.getFileType(request.getUri().toString());
                // Only .png and .webp keep their extension, compared without case; an empty or any
                // other type becomes .jpg.
                if (TextUtils.isEmpty(fullName) || (!".png".equals(fullName.toLowerCase()) && !".webp".equals(fullName.toLowerCase()))) {
                    fullName = ".jpg";
                }
                MD5Digest md5Digest = new MD5Digest();
                String name = md5Digest.md5crypt(request.getUri().toString()) + fullName;
                mOriginalCacheFile = new File(cacheDirFile, name).getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null when the try block threw before assigning the field.
        return mOriginalCacheFile;
    }

    @Override
    @Nullable
    public String getResultCacheFilePath(Request request) {
        if (request == null || request.getUri() == null) {
            return null;
        }
        if (UriUtils.isResourceUri(request.getUri())) {
            return null;
        }

        Context context = SimpleImageLoader.getApplicationContext();

        if (request instanceof BitmapRequest) {
            File cacheDirFile = getDefaultCacheDir(context);
            try {
                String fullName;
                String name;
                // With no stored original path (file URI, earlier failure, or no prior call) the
                // name is built from the URI hash instead.
                if (TextUtils.isEmpty(mOriginalCacheFile)) {
                    fullName = FileUtils.getFileType(request.getUri().toString());
                    MD5Digest md5Digest = new MD5Digest();
                    String rect = BitmapUtils.getRectFStr(request.getRect());
                    // The rect string is appended after the extension, so e.g. a hash, type T,
                    // 100x200 and ".gif" give hash_T_100_200.gif followed by the rect text.
                    name = md5Digest.md5crypt(request.getUri().toString()) + "_" + ((BitmapRequest) request).getType()
                            + "_" + request.getWidth() + "_" + request.getHeight() + fullName
                            + rect;
                    return new File(cacheDirFile, name).getAbsolutePath();
                } else {
                    // 在原始缓存文件名后追加类型和尺寸
                    String end = null;
                    String originalName = new File(mOriginalCacheFile).getName();
                    // For an original named abc.PNG, dian is 3 and end is .PNG, which passes the
                    // check and keeps its case, giving abc_T_100_200.PNG; a name without a dot
                    // uses its full length as the base.
                    int dian = originalName.lastIndexOf('.');
                    if (dian >= 0) {
                        end = originalName.substring(dian);
                    } else {
                        dian = originalName.length();
                    }
                    if (TextUtils.isEmpty(end) || (!".png".equals(end.toLowerCase()) && !".webp".equals(end.toLowerCase()))) {
                        end = ".jpg";
                    }
                    name = originalName.substring(0, dian) + "_" + ((BitmapRequest) request).getType()
                            + "_" + request.getWidth() + "_" + request.getHeight() + end;
                    return new File(cacheDirFile, name).getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (request instanceof VideoThumbnailRequest) {
            // Video thumbnails are stored once, so the result path equals the original path; this
            // call also overwrites mOriginalCacheFile.
            return getOriginalCacheFilePath(request);
        } else {
            File cacheDirFile = getDefaultCacheDir(context);
            try {
                String fullName;
                String name;
                if (TextUtils.isEmpty(mOriginalCacheFile)) {
                    fullName = FileUtils.getFileType(request.getUri().toString());
                    if (TextUtils.isEmpty(fullName) || (!".png".equals(fullName.toLowerCase()) && !".webp".equals(fullName.toLowerCase()))) {
                        fullName = ".jpg";
                    }
                    MD5Digest md5Digest = new MD5Digest();
                    // Unlike the BitmapRequest branch, no type and no rect go into this name, only
                    // width and height.
                    name = md5Digest.md5crypt(request.getUri().toString()) + "_" + request.getWidth() + "_" + request.getHeight() + fullName;
                    return new File(cacheDirFile, name).getAbsolutePath();
                } else {
                    String end = null;
                    String originalName = new File(mOriginalCacheFile).getName();
                    int dian = originalName.lastIndexOf('.');
                    if (dian >= 0) {
                        end = originalName.substring(dian);
                    } else {
                        dian = originalName.length();
                    }
                    if (TextUtils.isEmpty(end) || (!".png".equals(end.toLowerCase()) && !".webp".equals(end.toLowerCase()))) {
                        end = ".jpg";
                    }
                    name = originalName.substring(0, dian) + "_" + request.getWidth() + "_" + request.getHeight() + end;
                    return new File(cacheDirFile, name).getAbsolutePath();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Picks the cache folder: a non-empty path configured in ImageCacheMgr wins; otherwise
     * ImageCache under the external cache dir when external storage is emulated and that dir
     * exists; otherwise ImageCache under the internal cache dir. The directory is not created
     * here.
     */
    public static File getDefaultCacheDir(Context context) {
        File file = null;
        String imageCacheDirPath = ImageCacheMgr.getInstance().getImageCacheDirPath();
        if (!TextUtils.isEmpty(imageCacheDirPath)) {
            file = new File(imageCacheDirPath);
        }
        if (null == file) {
            boolean hasExternalCacheDir = false;
            try {
                // A throw here is ignored and leaves the flag false, falling through to the
                // internal cache dir.
                hasExternalCacheDir = Environment.isExternalStorageEmulated();
            } catch (Exception e) {
            }
            if (hasExternalCacheDir) {
                File externalCacheDir = context.getExternalCacheDir();
                if (null != externalCacheDir) {
                    file = new File(externalCacheDir, "ImageCache");
                }
            }
        }
        if (null == file) {
            file = new File(context.getCacheDir(), "ImageCache");
        }

        return file;
    }
}
