/*
 * Template for one HTTP GET: download() opens the connection and drives the subclass hooks in
 * fixed order, checking cancellation between steps, then always runs recycle, closes the stream
 * and connection, and reports the result. mStatus carries the outcome; each failure sets its code
 * and goes through callOnError to both the global action listener and the subclass's onError. The
 * object returned by the listener's onStart is handed back unchanged to onError and onResult so
 * the listener can pair the events of one download.
 */
package com.dw.core.utils.download;

import com.dw.core.utils.CommUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public  abstract class IDownload {
	/**下载任务的最大缓存*/
	protected static final int DOWNLOAD_MAX_BUFFER_SIZE = 2048;
	protected String mUrl;
	protected int http_connect_timeout = 30 * 1000; // http连接超时,默认(毫秒),可以自行设置
	protected int http_read_timeout = 30 * 1000;
	/**
	 * 100 in progress, 0 success, -1 cancelled, 102 bad input, 104 out of memory, 109 file not
	 * found, 200 other I/O failure or a failed step (e.g. an answer other than 200).
	 */
	protected volatile int mStatus = 100;
	/**
	 * Taken from getContentLength, so -1 when the server sends no length.
	 */
	protected int mTotalSize = 0;
	protected HttpURLConnection mConnection = null;
	/**
	 * When false the global OnDownloadActionListener (network log) does not hear of this download.
	 */
	public boolean needALiLog = true;

	public void download() {
		// These early returns skip callOnResult, so the global listener never hears of downloads
		// refused before connecting.
		if( !isPrepared() ) {
			downloadNotify();
			return;
		}
		//as requarement,once cancel before go on
		if(isCancelled()){
			downloadNotify();
			return;
		}
		
		// 表示该下载任务正在处理中...
		mStatus = 100;
		
		InputStream is = null;
		URL mHttpUrl = null;
		HttpURLConnection mHttpConnection = null;
		int responseCode = -1;

		Object start = null;
		try {
			mHttpUrl = new URL(mUrl.trim().replace(" ", "%20"));
			start = callOnStart(mHttpUrl.getHost(), "GET");
			mHttpConnection = (HttpURLConnection) mHttpUrl.openConnection();
			mHttpConnection.setConnectTimeout(http_connect_timeout);
			mHttpConnection.setReadTimeout(http_read_timeout);
			mHttpConnection.setDoInput(true);
			mHttpConnection.connect();
			// Published before the response is read so cancel() can disconnect it mid-transfer.
			mConnection = mHttpConnection;
			
			mTotalSize = mHttpConnection.getContentLength();
			responseCode = mHttpConnection.getResponseCode();
			if( preData() ) {
				if(isCancelled()){
					// A cancel keeps status -1; the finally leaves it alone because it is not 100.
					callOnError(start, mUrl, "canceled manually");
				}else{
					is = mHttpConnection.getInputStream();
					if(isCancelled()){
						callOnError(start, mUrl, "canceled manually");
					}else if(parseData(is)) {
						if(isCancelled()){
							callOnError(start, mUrl, "canceled manually");
						}else if(postData()) {
							mStatus = 0;
						}else{
							callOnError(start, mUrl, "postData failed");
						}
					}else{
						callOnError(start, mUrl, "parseData failed");
					}
				}
			}else{
				callOnError(start, mUrl, "preData failed");
			}
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
			mStatus = 102;
			callOnError(start, mUrl, ex);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			mStatus = 109;
			callOnError(start, mUrl, ex);
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
			mStatus = 102;
			callOnError(start, mUrl, ex);
		} catch (IOException ex) {
			ex.printStackTrace();
			// A disconnect from cancel() usually ends up here; the status stays -1 and no error is
			// reported.
			if(!isCancelled()) {
				mStatus = 200;
				callOnError(start, mUrl, ex);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if(!isCancelled()) {
				mStatus = 200;
				callOnError(start, mUrl, ex);
			}
		} finally {
			// A step that failed without a code of its own ends as 200, not as still in progress.
			if(mStatus == 100) {
				mStatus = 200;
			}
			recycle();
			CommUtils.closeSilently(is);
			if(mHttpConnection != null) {
				try {
					mHttpConnection.disconnect();
				} catch (Exception e) {}
			}
			//The connection release its resources before deliver result
			callOnResult(start, mTotalSize, mUrl, mStatus, responseCode);
		}
	}

	protected abstract boolean isPrepared();

	protected abstract boolean isCancelled();

	protected boolean preData() throws  IOException {
		return true;
	}

	protected abstract boolean parseData(InputStream is) throws IOException;

	protected boolean postData() {
		return true;
	}

	protected abstract void recycle();

	protected abstract void downloadNotify();

	protected abstract void onError(String httpUrl, String errorMsg);

	private Object callOnStart(String host, String action) {
		Object start = null;
		OnDownloadActionListener listener = DownloadUtils.getGlobalDownloadActionListener(); 
		if(listener != null && needALiLog){
			start = listener.onStart(host, action);
		}
		return start;
	}
	
	private void callOnError(Object start, String url, Throwable ex) {
		String errMsg = (ex==null) ? null : ex.getMessage();
		callOnError(start, url, errMsg);
	}
	
	private void callOnError(Object start, String url, String errMsg) {
		OnDownloadActionListener listener = DownloadUtils.getGlobalDownloadActionListener(); 
		if(listener != null && needALiLog){
			listener.onError(start, url, errMsg);
		}
		onError(url, errMsg);
	}

	private void callOnResult(Object start, long totalSize, String url, int status, int result){
		OnDownloadActionListener listener = DownloadUtils.getGlobalDownloadActionListener(); 
		if( listener != null && needALiLog ){
			listener.onResult(start, totalSize, url, status, result);
		}
		// Runs once on every path through the try, after the global listener's onResult, so the
		// subclass listener learns the final mStatus last.
		downloadNotify();
	}
}
