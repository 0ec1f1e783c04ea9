/*
 * Downloads an image URL either into a file at the given path or, when storage is short, straight
 * into a Bitmap in memory, and reports progress and the result to an OnDownloadListener. The
 * overridden hooks share state through fields. preData picks a temporary file name and checks for
 * HTTP 200, parseData chooses file or memory mode and reads the body, postData closes the
 * temporary file and renames it to the target path, and recycle closes and deletes any temporary
 * file still left. downloadNotify passes on the mode chosen in parseData along with the status,
 * bitmap and path, and cancel sets the status that isCancelled tests.
 */
package com.dw.core.imageloader.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dw.core.imageloader.Logger;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.StorageUtils;
import com.dw.core.utils.download.IDownload;
import com.dw.core.utils.download.OnDownloadListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public class BitmapDownload extends IDownload {
    /**
     * Final destination path; the temporary file is named from it, so it lands in the same
     * directory.
     */
    public String mFilename;
    public OnDownloadListener mListener;
    /**
     * Open only in file mode, from parseData until postData or recycle closes it; it stays null in
     * memory mode.
     */
    private RandomAccessFile mFile;
    private String mTempFilename;
    /**
     * Set in parseData when the image is decoded into mBitmap instead of being written to disk.
     */
    private boolean onlyBitmap;
    private Bitmap mBitmap;

    public BitmapDownload(String url, String filePath, @NonNull OnDownloadListener listener) {
        mUrl = url;
        mFilename = filePath;
        mListener = listener;
    }

    public void setHttpConnectTimeOut(int connectTimeout) {
        this.http_connect_timeout = connectTimeout;
    }

    public void setHttpReadTimeOut(int readTimeout) {
        this.http_read_timeout = readTimeout;
    }

    @Override
    protected boolean isPrepared() {
        if (mUrl == null || mFilename == null || mListener == null) {
            mStatus = 102;
            return false;
        }
        return true;
    }

    @Override
    protected boolean isCancelled() {
        // cancel sets -1, so a cancel made while the body is being read is seen at the next check
        // here.
        return mStatus == -1;
    }

    private String getTempFile(String src) {
        // For example "/sdcard/a.jpg" becomes "/sdcard/a.jpg_123456789.tmp"; the nanoTime suffix
        // makes two downloads to the same path unlikely to share a temporary file.
        return src + "_" + System.nanoTime() + ".tmp";
    }

    @Override
    protected boolean preData() throws IOException {
        // The name is set before the response check, so recycle can still find it when this
        // returns false.
        mTempFilename = getTempFile(mFilename);
        return mConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
    }

    @Override
    protected boolean parseData(InputStream is) throws IOException {
        if (is == null) {
            return false;
        }

        if (Logger.fakeNoSpace) {
            onlyBitmap = true;
        } else {
            long availStore = StorageUtils.getSDAvailableStore();
            //如果空间不到50m就不保存文件了。
            if (availStore < 50 * 1024 * 1024) {
                //如果sdcard没用那就算了。
                if (!StorageUtils.isSDCardValid()) {
                    onlyBitmap = true;
                } else {
                    // Free space of 50 MB or more always keeps file mode. Below that, with a valid
                    // card, 1 MB free and mTotalSize 500,000 gives 500,000 + 1,064,960 >
                    // 1,048,576, so memory mode is used.
                    if ((mTotalSize + 1040 * 1024) > availStore)//这张图直接下载后会让空间不够
                    {
                        onlyBitmap = true;
                    }
                }
            }
        }

        if (!onlyBitmap) {
            try {
                File file = new File(mTempFilename);
                String parent = file.getParent();
                if (parent != null) {
                    File pdir = new File(parent);
                    if (!pdir.exists()) {
                        // A failed mkdirs is only logged; createNewFile or the RandomAccessFile
                        // then throws and the catch below falls back to memory mode.
                        if (!pdir.mkdirs()) {
                            Log.w("DownloadItem", "makeDir failed:" + pdir.getAbsolutePath());
                        }
                    }
                }
                file.createNewFile();
                mFile = new RandomAccessFile(file, "rw");
                mFile.seek(0);
            } catch (IOException e) {
                e.printStackTrace();
                // Any failure to set up the file switches to memory mode instead of failing the
                // download.
                onlyBitmap = true;
            }
        }

        if (isCancelled()) {
            return false;
        }

        //直接以Bitmap形态加载到内存。
        if (onlyBitmap) {
            final BitmapFactory.Options options = BitmapUtils.createNativeAllocOptions(false);
            try {
                mBitmap = BitmapFactory.decodeStream(is,null, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // mBitmap stays null here, so the method returns false and the listener gets
                // status 104 and no bitmap.
                mStatus = 104;
            }
            if (mBitmap != null && null != mListener) {
                // Decoding gives no per-chunk progress, so one report of full size is sent after a
                // successful decode.
                mListener.onProgress(mFilename, mTotalSize, mTotalSize);
            }
            return mBitmap != null;
        } else {
            // Reads in 2048-byte chunks; cancellation is checked after each read and before
            // writing, leaving a partial temporary file for recycle to delete.
            byte[] buffer = new byte[2048];
            int totalRead = 0;
            while (true) {
                int read = is.read(buffer);
                if (read == -1) {
                    break;
                }
                if (isCancelled()) {
                    return false;
                }
                if (mFile != null) {
                    mFile.write(buffer, 0, read);
                }

                // Running byte count: reads of 2048, 2048 and 500 bytes report 2048, 4096 and
                // 4596.
                totalRead += read;
                if (null != mListener) {
                    mListener.onProgress(mFilename, totalRead, mTotalSize);
                }

                //sleep 一下avaliable为0的时候,让系统有机会停一下数据接收
                if (is.available() == 0) {
                    SystemClock.sleep(2);
                }
            }
        }

        return true;
    }

    @Override
    protected boolean postData() {
        if (mFile != null) {
            try {
                // A close failure returns false without renaming, so the temporary file stays for
                // recycle.
                mFile.close();
                mFile = null;
            } catch (Exception e) {
                return false;
            }

            File file_tmp = new File(mTempFilename);
            if (file_tmp.exists()) {
                // Moves the finished temporary file onto the destination path.
                file_tmp.renameTo(new File(mFilename));
            }
        }

        return true;
    }

    @Override
    protected void recycle() {
        if (mFile != null) {
            try {
                mFile.close();
                mFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // After a successful rename in postData the temporary file no longer exists, so nothing is
        // deleted.
        if (mTempFilename != null) {
            File file_tmp = new File(mTempFilename);
            if (file_tmp.exists()) {
                file_tmp.delete();
            }
        }
    }

    @Override
    protected void downloadNotify() {
        // onlyBitmap tells the listener whether the image is in mFilename or only in mBitmap.
        if (mListener != null) mListener.onDownload(mStatus, onlyBitmap, mBitmap, mFilename);
    }

    @Override
    protected void onError(String url, String msg) {
        if (mListener != null) mListener.onError(url, msg);
    }

    public void cancel() {
        // The status is set first so parseData's checks stop reading; disconnecting also closes
        // the connection the stream reads from, and any error from that is ignored.
        mStatus = -1;
        if (mConnection != null) {
            try {
                mConnection.disconnect();
            } catch (Exception e) {
            }
        }
    }
}
