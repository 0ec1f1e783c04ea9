/*
 * Downloads one URL either into a file or, for an image when storage is short or the temp file
 * cannot be opened, into an in-memory Bitmap; DownloadThread.run calls its steps in order. preData
 * names a temp file, and parseData streams the body into it and reports progress per buffer.
 * postData closes the file, renames it to the target name and records it with FileCacheMgr, while
 * recycle closes and deletes any temp file still left. mStatus, mTotalSize and mUrl are shared
 * with the base class, and mStatus -1 is the cancel signal that the steps and the read loop check.
 */
package com.dw.edu.maths.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.StorageUtils;
import com.dw.edu.maths.baselibrary.engine.FileCacheMgr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class DownloadFileThread extends DownloadThread {
    public static final String THREAD_NAME = "Download File Thread";
    public String mFilename;
    public String mTempFilename;
    public OnDownloadListener mOnDownloadListener;
    public RandomAccessFile mFile;
    public Bitmap mBitmap;
    public int mDownloadedSize = 0;
    public boolean mIsBitmap;
    /**
     * Set during parseData when an image goes to memory instead of disk; mFile then stays null, so
     * postData neither renames nor records anything.
     */
    public boolean mDownloadBitmap;

    public DownloadFileThread(String url, String filename, boolean isBitmap, OnDownloadListener downloadListener) {
        super(url);
        this.mFilename = filename;
        this.mOnDownloadListener = downloadListener;
        this.mIsBitmap = isBitmap;
        mDownloadBitmap = false;
        setName(THREAD_NAME);
    }

    @Override
    public boolean isPrepared() {
        // A missing URL, filename or listener makes run skip the connection and report status 102
        // to the listener at once.
        if (mUrl == null || mFilename == null || mOnDownloadListener == null) {
            mStatus = 102;
            return false;
        }
        return true;
    }

    public final String getTempFile(String filename) {
        // For example, "a/b.png" becomes "a/b.png.tmp". The body is written there, so the target
        // name appears only when postData renames a finished file.
        return filename + ".tmp";
    }

    @Override
    public boolean preData() {
        mTempFilename = getTempFile(mFilename);
        return true;
    }

    @Override
    public boolean postData() {
        // A close failure returns false, which run reports as a postData failure that ends with
        // status 200.
        if (mFile != null) {
            try {
                mFile.close();
                mFile = null;
            } catch (Exception e) {
                return false;
            }
            File oldFile = new File(mTempFilename);
            File newFile = new File(mFilename);
            oldFile.renameTo(newFile);
            FileCacheMgr.Instance().addFile(mFilename);
        }
        return true;
    }

    @Override
    public boolean isCancelled() {
        return mStatus == -1;
    }

    public void resetDownLoadedSize() {
        mDownloadedSize = 0;
        mTotalSize = 0;
    }

    @Override
    public boolean parseData(InputStream in) throws IOException {
        if (in == null) {
            return false;
        }
        long spaceAvailable = StorageUtils.getSDAvailableStore();

        // Below 50 MB free: bitmaps are decoded in memory, other files need 10 MB headroom
        if (spaceAvailable < 52428800L) {
            if (mIsBitmap) {
                mDownloadBitmap = true;
            }
            else {
                if (!StorageUtils.isSDCardValid())
                    throw new IOException("SDCard is invalid");
                // With 40 MB free and a 35 MB body, 35 + 10 = 45 MB exceeds 40, so the download
                // aborts with an IOException, which run maps to status 200.
                if (mTotalSize + 10485760 > spaceAvailable) {
                    throw new IOException("SDCard is full");
                }
            }
        }

        if (!mDownloadBitmap) {
            try {
                File file = new File(mTempFilename);
                String fileParent = file.getParent();
                if (fileParent != null) {
                    File dir = new File(fileParent);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                }

                file.createNewFile();
                mFile = new RandomAccessFile(file, "rw");
                // Truncating to zero drops bytes left in an existing temp file, so writing starts
                // at offset 0 of an empty file.
                mFile.setLength(0);
                mFile.seek(0);
            } catch (IOException e) {
                // An image whose temp file cannot be opened falls back to decoding in memory; any
                // other file rethrows and the download fails.
                if (mIsBitmap) {
                    mDownloadBitmap = true;
                }
                else {
                    throw e;
                }
            }
        }

        if (isCancelled()) {
            return false;
        }

        if (!mDownloadBitmap) {
            int read;
            byte[] data = new byte[DOWNLOAD_MAX_BUFFER_SIZE];
            // Cancellation is checked after each read of up to DOWNLOAD_MAX_BUFFER_SIZE bytes.
            // Progress sends the running total against mTotalSize, which is -1 when the server
            // gives no length.
            while ((read = in.read(data)) != -1) {
                if (isCancelled()) {
                    return false;
                }
                mFile.write(data, 0, read);
                mDownloadedSize += read;
                if (mOnDownloadListener != null) {
                    mOnDownloadListener.onProgress(mUrl, mFilename,
                            mDownloadedSize, mTotalSize);
                }
            }
        } else {
            BitmapFactory.Options options = BitmapUtils.createNativeAllocOptions(false);
            try {
                // The body is decoded straight from the network stream and no file is written. An
                // OutOfMemoryError leaves mBitmap null, and status 104 survives run's early
                // return.
                mBitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                mStatus = 104;
            }
            if (mBitmap != null && mOnDownloadListener != null) {
                mOnDownloadListener.onProgress(mUrl, mFilename, mTotalSize, mTotalSize);
            }
        }

        mDownloadedSize = 0;
        // A bitmap that did not decode (104 when memory ran out) fails the step, not a success.
        return !mDownloadBitmap || mBitmap != null;
    }

    @Override
    public void recycle() {
        if (mFile != null) {
            try {
                mFile.close();
                mFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // After a successful rename the temp file is gone, so this only removes a file left by a
        // failed, cancelled or unrenamed download.
        if (mTempFilename != null) {
            File file = new File(mTempFilename);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void downloadNotify() {
        if (mOnDownloadListener != null) {
            mOnDownloadListener.onDownload(mStatus, mBitmap, mUrl, mFilename);
        }
    }

    @Override
    public void onError(String url, String error) {
        // Only listeners that implement OnDownloadNewListener receive error messages; other
        // listeners learn of a failure only from the status passed to onDownload.
        if (mOnDownloadListener != null && mOnDownloadListener instanceof OnDownloadNewListener) {
            ((OnDownloadNewListener)mOnDownloadListener).onError(url, error);
        }
    }

    public interface OnDownloadListener {
        void onDownload(int status, Bitmap bitmap, String url, String filename);
        void onProgress(String url, String filename, int progress, int total);
    }

    public interface OnDownloadNewListener extends OnDownloadListener {
        void onError(String url, String error);
    }
}
