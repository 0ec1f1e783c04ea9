/*
 * Supplies disk cache file paths for image loader requests, named by the MD5 of the model's fid
 * plus qualitySize, or of loadUrl when fid is empty. getOriginalCacheFilePath computes the
 * original file's path and remembers it in mOriginalCacheFile. getResultCacheFilePath then derives
 * the processed variant's name from it by appending type, width and height. If the original path
 * is missing, it builds its own name from the same key. Calling the original method first on the
 * same instance therefore changes the result name, so one instance should serve one request.
 */
package com.dw.edu.maths.baselibrary.imageloader;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dw.core.imageloader.BitmapUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.interceptor.ICacheInterceptor;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.image.BitmapRequest;
import com.dw.core.imageloader.request.video.VideoThumbnailRequest;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.UriUtils;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.edubean.imageloader.FileModel;

import java.io.File;

public class NewCacheInterceptor implements ICacheInterceptor {

    /**
     * Supplies the cache key instead of the request URI, so one image fetched from different URLs
     * can share a file when fid and qualitySize match.
     */
    private FileModel fileModel;

    public NewCacheInterceptor(FileModel fileModel) {
        this.fileModel = fileModel;
    }

    /**
     * Shared state: written by getOriginalCacheFilePath and read by getResultCacheFilePath.
     */
    private String mOriginalCacheFile;

    @Nullable
    @Override
    public String getOriginalCacheFilePath(Request request) {
        // Reset first so an early return or failure never leaves a previous request's path for the
        // result lookup.
        mOriginalCacheFile = null;
        if (request == null || request.getUri() == null) {
            return null;
        }

        // Resource images get no disk cache path.
        if (UriUtils.isResourceUri(request.getUri())) {
            return null;
        }

        // The returned context is not used.
        SimpleImageLoader.getApplicationContext();

        if (request instanceof BitmapRequest) {
            // A local file serves as its own original, and mOriginalCacheFile stays null.
            if (UriUtils.isFileUri(request.getUri())) {
                return request.getUri().toString();
            }

            File diskCacheDir = getDefaultCacheDir();
            try {
                String fileType = FileUtils.getFileType(request.getUri().toString());
                MD5Digest digest = new MD5Digest();
                String name;
                // Keying on fid plus qualitySize gives each quality variant its own file. For
                // example, fid "abc" at size 800 hashes "abc800".
                if (TextUtils.isEmpty(fileModel.fid)) {
                    name = digest.md5crypt(fileModel.loadUrl) + fileType;
                } else {
                    name = digest.md5crypt(fileModel.fid + fileModel.qualitySize) + fileType;
                }
                name = new File(diskCacheDir, name).getAbsolutePath();
                mOriginalCacheFile = name;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (request instanceof VideoThumbnailRequest) {
            File diskCacheDir = getDefaultCacheDir();
            try {
                MD5Digest digest = new MD5Digest();
                String name;
                if (TextUtils.isEmpty(fileModel.fid)) {
                    // The thumbnail type and frame time are part of the key, so each frame is
                    // cached separately, always as .jpg.
                    name = digest.md5crypt(fileModel.loadUrl + "_" + ((VideoThumbnailRequest) request).getThumbType() + "_" + ((VideoThumbnailRequest) request).getTime()) + ".jpg";
                } else {
                    name = digest.md5crypt(fileModel.fid + fileModel.qualitySize + "_" + ((VideoThumbnailRequest) request).getThumbType() + "_" + ((VideoThumbnailRequest) request).getTime()) + ".jpg";
                }

                name = new File(diskCacheDir, name).getAbsolutePath();
                mOriginalCacheFile = name;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            File diskCacheDir = getDefaultCacheDir();
            try {
                String fileType = FileUtils.getFileType(request.getUri().toString());
                // Any extension other than .png, including none, is stored as .jpg.
                if (TextUtils.isEmpty(fileType) || !".png".equals(fileType.toLowerCase())) {
                    fileType = ".jpg";
                }
                MD5Digest digest = new MD5Digest();
                String name;
                if (TextUtils.isEmpty(fileModel.fid)) {
                    name = digest.md5crypt(fileModel.loadUrl) + fileType;
                } else {
                    name = digest.md5crypt(fileModel.fid + fileModel.qualitySize) + fileType;
                }
                name = new File(diskCacheDir, name).getAbsolutePath();
                mOriginalCacheFile = name;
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

        if (UriUtils.isResourceUri(request.getUri())) {
            return null;
        }

        SimpleImageLoader.getApplicationContext();

        if (request instanceof BitmapRequest) {
            File diskCacheDir = getDefaultCacheDir();
            try {
                String name;
                // No original path is known here, because of a file URI, a failure or no prior
                // call. The name is built from the key plus type, width, height, extension and the
                // crop rect string.
                if (TextUtils.isEmpty(mOriginalCacheFile)) {
                    String fileType = FileUtils.getFileType(request.getUri().toString());
                    MD5Digest digest = new MD5Digest();

                    String rectFStr = BitmapUtils.getRectFStr(request.getRect());

                    if (TextUtils.isEmpty(fileModel.fid)) {
                        name = digest.md5crypt(fileModel.loadUrl) + "_" + ((BitmapRequest) request).getType() + "_" + request.getWidth() + "_" + request.getHeight() + fileType + rectFStr;
                    } else {
                        name = digest.md5crypt(fileModel.fid + fileModel.qualitySize) + "_" + ((BitmapRequest) request).getType() + "_" + request.getWidth() + "_" + request.getHeight() + fileType + rectFStr;
                    }

                    name = new File(diskCacheDir, name).getAbsolutePath();
                } else {
                    // For example, ".../abc.jpg" with type 1 at 200x100 becomes
                    // ".../abc_1_200_100.jpg". Unlike the other branch, this name has no rect
                    // string.
                    int last = mOriginalCacheFile.lastIndexOf('.');
                    String type = null;
                    if (last >= 0) {
                        type = mOriginalCacheFile.substring(last);
                    }
                    // A non-png original such as .gif still gets a .jpg result name.
                    if (TextUtils.isEmpty(type) || !".png".equals(type.toLowerCase())) {
                        type = ".jpg";
                    }
                    name = mOriginalCacheFile.substring(0, last) + "_" + ((BitmapRequest) request).getType() + "_" + request.getWidth() + "_" + request.getHeight() + type;
                    name = new File(name).getAbsolutePath();
                }
                return name;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } else if (request instanceof VideoThumbnailRequest) {
            // Thumbnails have no processed variant, so the result path equals the original path.
            // This call also refreshes mOriginalCacheFile.
            return getOriginalCacheFilePath(request);
        } else {
            // Other request types use the same scheme but leave out the type and rect parts.
            File diskCacheDir = getDefaultCacheDir();
            try {
                String name;
                if (TextUtils.isEmpty(mOriginalCacheFile)) {
                    String fileType = FileUtils.getFileType(request.getUri().toString());
                    if (TextUtils.isEmpty(fileType) || !".png".equals(fileType.toLowerCase())) {
                        fileType = ".jpg";
                    }
                    MD5Digest digest = new MD5Digest();
                    if (TextUtils.isEmpty(fileModel.fid)) {
                        name = digest.md5crypt(fileModel.loadUrl) + "_" + request.getWidth() + "_" + request.getHeight() + fileType;
                    } else {
                        name = digest.md5crypt(fileModel.fid + fileModel.qualitySize) + "_" + request.getWidth() + "_" + request.getHeight() + fileType;
                    }

                    name = new File(diskCacheDir, name).getAbsolutePath();
                    return name;
                } else {
                    int last = mOriginalCacheFile.lastIndexOf('.');
                    String type = null;
                    if (last >= 0) {
                        type = mOriginalCacheFile.substring(last);
                    }
                    if (TextUtils.isEmpty(type) || !".png".equals(type.toLowerCase())) {
                        type = ".jpg";
                    }
                    name = mOriginalCacheFile.substring(0, last) + "_" + request.getWidth() + "_" + request.getHeight() + type;
                    name = new File(name).getAbsolutePath();
                    return name;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static File getDefaultCacheDir() {
        // The directory comes from FileConfig and is not created here.
        String diskCacheRoot = FileConfig.getImageCacheCacheDir();
        File diskCacheDir = new File(diskCacheRoot);
        return diskCacheDir;
    }
}
