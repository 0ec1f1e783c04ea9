/*
 * Fetches one URL either into a Bitmap decoded straight from the stream or into a file on storage,
 * and reports the outcome to an OnDownloadListener. It fills in the hooks that
 * IDownload.download() calls in order: isPrepared, preData, parseData, postData, then recycle and
 * downloadNotify. A file download is written to a uniquely named temp file beside the target and
 * renamed onto the target only after the whole stream was copied. mStatus is shared with cancel(),
 * which another thread calls to stop the copy loop.
 */
package com.dw.core.utils.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public class DownloadItem extends IDownload {

	public String mFilename;
	public OnDownloadListener mListener = null;
	private Bitmap mBitmap = null;
	private boolean mIsBitmap = true; // decode to bitmap
	/**
	 * When false and the target file already exists, isPrepared skips the network entirely and
	 * reports that file instead.
	 */
	private boolean toOverride = true; // download override

	private RandomAccessFile mFile = null;
	private String mTempFilename = null;

	/**
	 * @param url
	 * @param filename 文件路径或位图名称名
	 * @param isbitmap 是否为位图,否则为文件
	 * @param l 下载监听器
	 * */
	public DownloadItem(String url, String filename, boolean isbitmap, @NonNull OnDownloadListener l) {
		this.mUrl = url;
		this.mFilename = filename;
		this.mListener = l;
		this.mIsBitmap = isbitmap;
	}

	public DownloadItem(String url, String filename, boolean isbitmap, boolean isOverride, @NonNull OnDownloadListener l) {
		this.mUrl = url;
		this.mFilename = filename;
		this.mListener = l;
		this.mIsBitmap = isbitmap;
		this.toOverride = isOverride;
	}

	/**设置HTTP连接超时时间,默认30s*/
	public void setHttpConnectTimeOut(int http_connect_timeout) {
		this.http_connect_timeout = http_connect_timeout;
	}

	/**设置HTTP读取超时时间,默认30s*/
	public void setHttpReadTimeOut(int http_read_timeout) {
		this.http_read_timeout = http_read_timeout;
	}

	@Override
	protected boolean isPrepared() {
		// Missing input ends with status 102; download() then only notifies the listener and never
		// connects.
		if(mUrl == null || mFilename == null || mListener == null) {
			mStatus = 102;
			return false;
		}
		if( !toOverride ) {
			File file = new File(mFilename);
			//判断文件是否存在
			if( file.exists() && file.isFile() ) {
				//只加载Bitmap
				mStatus = 0;
				// An existing file counts as success (status 0); returning false makes download()
				// notify at once, and an out-of-memory decode leaves mBitmap null with status 104.
				if(mIsBitmap) {
					BitmapFactory.Options options = BitmapUtils.createNativeAllocOptions(false);
					try {
						mBitmap = BitmapFactory.decodeFile(mFilename, options);
					} catch(OutOfMemoryError e) {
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
	protected boolean isCancelled() {
		return (mStatus == -1);
	}

	private String getTempFile(String filename) {
		// The nanoTime suffix keeps two downloads of the same target apart, e.g. "a.jpg" becomes
		// "a.jpg_123456789.tmp".
		return filename + "_" + System.nanoTime() + ".tmp";
	}

	@Override
	protected boolean preData() throws IOException {
		mTempFilename = getTempFile(mFilename);
		// Any answer other than 200 makes this false; the status then stays 100 and download()'s
		// finally turns it into 200.
		return (mConnection.getResponseCode() == HttpURLConnection.HTTP_OK);
	}

	@Override
	protected boolean parseData(InputStream is) throws IOException {
		if( is == null ) {
			return false;
		}
		// 存储可被占用空间分析
		if (!mIsBitmap) {
			// storage can be occupied space
			long canBeOccupied = 0;
			
			// get available storage space of SDCard 
			canBeOccupied = StorageUtils.getSDAvailableStore();
			
			// The space check runs only below 50 MiB free; e.g. with 30 MiB free, a 29.5 MiB body
			// plus the 1040 KiB margin needs about 30.5 MiB and fails as "SDCard is full".
			if(canBeOccupied < 50 * 1024 * 1024 ){
				if (!StorageUtils.isSDCardValid()) {
					// throw sdcard is invalid exception
					throw new IOException("SDCard is invalid");
				}else if (mTotalSize + 1040 * 1024 > canBeOccupied) {
					// throw sdcard is full exception
					throw new IOException("SDCard is full");
				}
			}
		}
		// 创建临时文件,以临时文件名作为文件操作文件名
		if (!mIsBitmap) {
			File file = new File(mTempFilename);
			String dir = file.getParent();
			if (dir != null) {
				File dirFile = new File(dir);
				if (!dirFile.exists()) {
					if (!dirFile.mkdirs()) {
						Log.w("DownloadItem", "makeDir failed:" + dirFile.getAbsolutePath());
					}
				}
			}
			// A failed mkdirs is only logged; createNewFile then throws IOException, which
			// download() reports as status 200.
			file.createNewFile();
			mFile = new RandomAccessFile(file, "rw");
			mFile.seek(0L);
		}
		if( isCancelled() ) {
			return false;
		}
		if( mIsBitmap ) {
			BitmapFactory.Options options = BitmapUtils.createNativeAllocOptions(false);
			try {
				mBitmap = BitmapFactory.decodeStream(is, null, options);
			} catch(OutOfMemoryError e) {
				e.printStackTrace();
				mStatus = 104;
			}
			// A decoded bitmap has no byte count, so progress is reported once with the total as
			// both values (-1 when the length is unknown).
			if(mBitmap != null && mListener != null)
				mListener.onProgress(mFilename, mTotalSize, mTotalSize);
			return mBitmap != null;
		}
		// Each chunk of up to 2048 bytes is written, then progress is reported with the running
		// total; cancellation is checked after every read.
		byte[] bb = new byte[DOWNLOAD_MAX_BUFFER_SIZE];
		int nRead = 0;
		int read = 0;
		do {
			nRead = is.read(bb);
			if( nRead == -1 ) {
				break;
			} if( isCancelled() ) {
				return false;
			}
			if(mFile != null) {
				mFile.write(bb, 0, nRead);
			}
			// notify what downloaded'size
			read += nRead;
			if( mListener != null ) {
				mListener.onProgress(mFilename, read, mTotalSize);
			}
			// When nothing is buffered, a 2 ms pause precedes the next blocking read.
			if(is.available() == 0){
				SystemClock.sleep(2);
			}
		} while( true ) ;
		return true;
	}

	@Override
	protected boolean postData() {
		if(mFile != null) {
			try {
				mFile.close();
				mFile = null;
			} catch (Exception e) {
				return false;
			}
			File file = new File(mTempFilename);
			// The temp file must be closed before the rename; clearing mFile stops recycle from
			// closing it again, and after a rename recycle finds no temp file to delete.
			file.renameTo(new File(mFilename));
		}
		return true;
	}

	@Override
	protected void recycle() {
		if(mFile != null) {
			try {
				mFile.close();
				mFile = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// recycle runs in download()'s finally on every path, so a failed or cancelled copy leaves
		// no temp file behind.
		if(mTempFilename != null) {
			File file = new File(mTempFilename);
			if(file.exists()) {
				file.delete();
			}
		}
	}

	@Override
	protected void downloadNotify() {
		if( mListener != null ) {
			mListener.onDownload(mStatus, mIsBitmap, mBitmap, mFilename);
		}
	}

	@Override
	protected void onError(String httpUrl, String errorMsg) {
		if( mListener != null ) {
			mListener.onError(httpUrl, errorMsg);
		}
	}

	/** 取消下载任务,注意:该方法在另一条线程中调用 */
	public void cancel() {
		// The volatile -1 is seen by the worker between steps; disconnecting makes a blocked read
		// throw IOException, which download() treats as a cancel and reports no error for.
		mStatus = -1;
		if (mConnection != null) {
			try {
				mConnection.disconnect();
			} catch (Exception e) {}
		}
	}
}
