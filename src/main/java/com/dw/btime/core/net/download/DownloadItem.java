/*
 * Fills in IDownload's steps for one download, which either decodes the response into a Bitmap or
 * streams it into a temp file and renames it to the target. isPrepared can skip the network when
 * the target exists and override is off. preData picks the temp name and requires HTTP 200.
 * parseData checks storage, writes 1 KB chunks and reports progress. postData closes and renames
 * the file, and recycle deletes any temp file left behind.
 */
package com.dw.btime.core.net.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dw.btime.core.utils.BitmapUtils;
import com.dw.btime.core.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public class DownloadItem extends IDownload {
    public String mFilename;// 下载文件名字
    public boolean mIsBitmap;// 是否下载图片
    public OnDownloadListener mListener;// 下载结果监听器
    public Bitmap mBitmap;// 下载的图片
    public RandomAccessFile mFile;// 下载的文件
    public String mTempFilename;// 临时下载文件
    public boolean toOverride = true;// 是否重写下载


    /**
     * toOverride keeps its default true, so this form downloads even when the target already
     * exists.
     */
    public DownloadItem(String url, String filename, boolean isBitmap, @NonNull OnDownloadListener listener) {
        mUrl = url;
        mFilename = filename;
        mListener = listener;
        mIsBitmap = isBitmap;
    }
    /**
     * Milliseconds; download applies it to the connection before connecting.
     */
    public void setHttpConnectTimeOut(int http_connect_timeout){
      this.http_connect_timeout=http_connect_timeout;
    }

    public void setHttpReadTimeOut(int http_read_timeout){
        this.http_read_timeout=http_read_timeout;
    }

    public DownloadItem(String url, String filename, boolean isBitmap, boolean override, @NonNull OnDownloadListener listener) {
        mUrl = url;
        mFilename = filename;
        mListener = listener;
        mIsBitmap = isBitmap;
        toOverride = override;
    }

    @Override
    public boolean isPrepared() {
        // Status 102 makes download notify the listener at once without connecting.
        if (mUrl == null || mFilename == null || mListener == null) {
            mStatus = 102;
            return false;
        }
        // With override off and the target already a regular file, returning false skips the
        // network. download still calls downloadNotify with status 0, plus the decoded Bitmap when
        // mIsBitmap is set, or 104 on OutOfMemoryError.
        if (!toOverride) {
            File file = new File(mFilename);
            if (file.exists() && file.isFile()) {// File exist, so don't
                // download again
                mStatus = 0;
                if (mIsBitmap) {
                    //decode bitmap to native memory
                    BitmapFactory.Options options = BitmapUtils.createNativeAllocOptions(false);
                    try {
                        mBitmap = BitmapFactory.decodeFile(mFilename, options);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        mStatus = 104;
                    }
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isCancelled() {
        return mStatus == -1;
    }

    /**
     * 防止同一文件名并发下载，最终写入失败 appends a time so each file is unique
     *
     * @param path
     * @return path + "_" + nanoseconds + ".tmp"
     */
    public final String getTempFile(String path) {
        // For example, /a/b.jpg becomes /a/b.jpg_123456789.tmp, so two downloads of the same name
        // write separate files.
        return path + "_" + System.nanoTime() + ".tmp";
    }

    @Override
    public boolean preData() {
        // The response code was already read by download. An IOException here is only printed and
        // the step still returns true.
        mTempFilename = getTempFile(mFilename);
        try {
            if (mConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean parseData(InputStream is) throws IOException {
        if (is == null) {
            return false;
        }

        // 如果是download file,则临时文件和按存放的目录有关，而SD卡没有挂载时会进入random access file抛出文件路径非法异常
        if (!mIsBitmap) {
            long availableSize = StorageUtils.getSDAvailableStore();
            // 可用空间低于 50M 时检查存储卡状态和剩余空间
            if (availableSize < 52428800L) {
                if (!StorageUtils.isSDCardValid()) {
                    throw new IOException("SDCard is invalid");
                }
                if (mTotalSize + 1064960 > availableSize) {
                    throw new IOException("SDCard is full");
                }
            }
        }
        if (!mIsBitmap) {
            File file = new File(mTempFilename);
            String dirStr = file.getParent();
            if (dirStr != null) {
                File path = new File(dirStr);
                // A failed mkdirs is only logged, and createNewFile below then throws IOException
                // for the missing directory.
                if (!path.exists() && !path.mkdirs()) {
                    Log.w("DownloadItem", "makeDir failed:" + path.getAbsolutePath());
                }
            }
            file.createNewFile();
            mFile = new RandomAccessFile(file, "rw");
            mFile.seek(0);
        }

        if (isCancelled()) {
            return false;
        }

        if (!mIsBitmap) {
            byte[] buf = new byte[DOWNLOAD_MAX_BUFFER_SIZE];
            int len;
            int downloadedSize = 0;
            while (true) {
                len = is.read(buf);
                if (len == -1) {
                    break;
                }

                // Checked after each read, so a cancel stops the copy within one 1 KB chunk.
                // Returning false leaves the partial temp file for recycle to delete.
                if (isCancelled()) {
                    return false;
                }

                if (mFile != null) {
                    mFile.write(buf, 0, len);
                }

                downloadedSize += len;
                if (mListener != null) {
                    // downloadedSize is cumulative, and total is the Content-Length, which is -1
                    // when the server sends none.
                    mListener.onProgress(mFilename, downloadedSize, mTotalSize);
                }
            }
        } else {
            //decode bitmap to native memory
            BitmapFactory.Options options = BitmapUtils.createNativeAllocOptions(false);
            try {
                // decodeStream yields null for data it cannot decode. Either a null or an
                // OutOfMemoryError (status 104) makes parseData return false.
                mBitmap = BitmapFactory.decodeStream(is, null, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                mStatus = 104;
            }
            if (mBitmap != null && mListener != null) {
                mListener.onProgress(mFilename, mTotalSize, mTotalSize);
            }
            return mBitmap != null;
        }

        return true;
    }

    @Override
    public boolean postData() {
        // Only file downloads open mFile, so bitmap downloads succeed here directly.
        if (mFile != null) {
            try {
                mFile.close();
                mFile = null;
            } catch (Exception e) {
                return false;
            }
            // rename temp file to target filename
            File file = new File(mTempFilename);
            File targetfile = new File(mFilename);
            file.renameTo(targetfile);
        }
        return true;
    }

    @Override
    public void recycle() {
        // download calls this in its finally block, closing a file that a failed or cancelled
        // parseData left open.
        if (mFile != null) {
            try {
                mFile.close();
                mFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // After a successful rename the temp path is gone; otherwise this removes the partial
        // file.
        if (mTempFilename != null) {
            File file = new File(mTempFilename);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void downloadNotify() {
        if (mListener != null) {
            // mBitmap is set only for bitmap downloads, including an existing image skipped in
            // isPrepared.
            mListener.onDownload(mStatus, mIsBitmap, mBitmap, mFilename);
        }
    }

    @Override
    public void onError(String url, String error) {
        if (mListener != null) {
            mListener.onError(url, error);
        }
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // mStatus is volatile, so the downloading thread sees -1 at its next isCancelled check.
        mStatus = -1;
        // 连接尚未建立时这个可能为空
        if (mConnection != null) {
            try {
                mConnection.disconnect();
            } catch (Exception e) {
            }
        }
    }
}
