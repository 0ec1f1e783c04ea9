/*
 * Runs one HTTP GET on its own thread as a fixed order of subclass hooks: isPrepared, then
 * connect, preData, reading the content length, opening the stream, parseData and postData.
 * mStatus holds the outcome. It starts at 100 and may be changed by a subclass or by cancel.
 * Success sets 0, each caught exception sets its own code, and finally turns a leftover 100 into
 * 200. Once inside the try, finally logs a network hit when a builder exists, then calls recycle,
 * closes the stream and connection, and calls downloadNotify last.
 */
package com.dw.edu.maths.engine;

import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.LogUtils;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.loghub.builder.QbbNetHitBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class DownloadThread extends Thread {
    /**
     * Size in bytes of the buffer DownloadFileThread fills on each read.
     */
    public static final int DOWNLOAD_MAX_BUFFER_SIZE = 1024;
    public String mUrl;
    public int mStatus = 100;
    /**
     * Taken from the response's content length, which is -1 when the server sends none; it is also
     * reported as the hit's byte count.
     */
    public int mTotalSize = 0;

    public DownloadThread(String url) {
        mUrl = url;
    }

    /**
     * This only sets the flag. The running thread sees it at its next isCancelled check, and the
     * early return that follows keeps -1 as the final status.
     */
    public void cancel() {
        mStatus = -1;
    }

    @SuppressWarnings("resource")
    @Override
    public void run() {
        // A failed precondition reports straight to the listener before the try, so no hit is
        // logged and recycle is not called.
        if (!isPrepared()) {
            downloadNotify();
            return;
        }

        HttpURLConnection urlConnection = null;
        InputStream in = null;
        QbbNetHitBuilder currentBuilder = null;

        mStatus = 100;

        // Like the precondition failure, this return comes before the try, so the finally cleanup
        // does not run.
        if (isCancelled()) {
            downloadNotify();
            return;
        }

        try {
            URL realUrl = new URL(mUrl);
            String host = realUrl.getHost();
            currentBuilder = new QbbNetHitBuilder(host, "GET");
            currentBuilder.property("Network_Request_Type", "Download");
            currentBuilder.requestStart();

            urlConnection = (HttpURLConnection) realUrl.openConnection();
            // Both timeouts are 30 seconds; a timeout arrives as an IOException and ends with
            // status 200.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);

            urlConnection.setDoInput(true);
            urlConnection.connect();

            // preData runs only after connect has succeeded, so a connection failure never reaches
            // it.
            if (!preData()) {
                hitAliNetWorkError(currentBuilder, mUrl, "preData failed");
                return;
            }

            mTotalSize = urlConnection.getContentLength();
            if (isCancelled()) {
                hitAliNetWorkError(currentBuilder, mUrl, "canceled manully");
                return;
            }

            in = urlConnection.getInputStream();
            if (isCancelled()) {
                hitAliNetWorkError(currentBuilder, mUrl, "canceled manully");
                return;
            }

            if (!parseData(in)) {
                hitAliNetWorkError(currentBuilder, mUrl, "parseData failed");
                return;
            }

            if (!postData()) {
                hitAliNetWorkError(currentBuilder, mUrl, "postData failed");
                return;
            }

            // Status 0 is set only when every step succeeded. Early returns keep -1 if cancelled
            // and their own code (e.g. 104); one still 100 becomes 200 in finally.
            mStatus = 0;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            mStatus = 102;
            String errorInfo = e.getMessage() + ":" + LogUtils.getErrorMsg(e.getStackTrace());
            hitAliNetWorkError(currentBuilder, mUrl, errorInfo);
        } catch (FileNotFoundException e) {
            // FileNotFoundException, which HttpURLConnection.getInputStream throws for an error
            // response such as 404, is caught before its superclass IOException. It therefore gets
            // code 109 rather than 200.
            e.printStackTrace();
            mStatus = 109;
            String errorInfo = e.getMessage() + ":" + LogUtils.getErrorMsg(e.getStackTrace());
            hitAliNetWorkError(currentBuilder, mUrl, errorInfo);
        } catch (IOException e) {
            e.printStackTrace();
            mStatus = 200;
            String errorInfo = e.getMessage() + ":" + LogUtils.getErrorMsg(e.getStackTrace());
            hitAliNetWorkError(currentBuilder, mUrl, errorInfo);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mStatus = 102;
            String errorInfo = e.getMessage() + ":" + LogUtils.getErrorMsg(e.getStackTrace());
            hitAliNetWorkError(currentBuilder, mUrl, errorInfo);
        } catch (Exception e) {
            e.printStackTrace();
            mStatus = 200;
            String errorInfo = e.getMessage() + ":" + LogUtils.getErrorMsg(e.getStackTrace());
            hitAliNetWorkError(currentBuilder, mUrl, errorInfo);
        } finally {
            // A step that failed without a code of its own ends as 200, not as still running.
            if (mStatus == 100) {
                mStatus = 200;
            }
            if (currentBuilder != null) {
                // The hit carries the final status code, so it is filled in and sent after all
                // paths have set mStatus.
                currentBuilder.loadBytes(mTotalSize)
                        .ok(mStatus == 0)
                        .property("Rc", String.valueOf(mStatus))
                        .property("Url", mUrl)
                        .property("Network_Request_Type", "Download");
                AliAnalytics.logNetworkEvent(currentBuilder, "Download", mStatus == 0);
            }

            recycle();
            Utils.closeSilently(in);

            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            // The listener is notified on every path, including early returns and failures
            downloadNotify();
        }
    }


    /**
     * Error code 1007 marks every download failure, and onError is called even without a
     * builder.
     */
    public final void hitAliNetWorkError(QbbNetHitBuilder currentBuilder, String url, String errMsg){
        // The builder is still null when the URL fails to parse, and in that case only onError
        // runs.
        if(null != currentBuilder){
            currentBuilder.ok(false)
                    .errorCode(1007)
                    .property("error_url",url)
                    .property("other_info", errMsg)
                    .property("Network_Request_Type", "Download");
        }
        onError(url, errMsg);
    }

    public abstract boolean isPrepared();
    public abstract boolean isCancelled();
    /**
     * These default hooks succeed and do nothing; subclasses override preData and postData only
     * when they need setup or finishing steps.
     */
    public boolean preData() {
        return true;
    }
    /**
     * Returning false or throwing ends the download. An IOException thrown here becomes status 200
     * unless a more specific catch clause above takes it.
     */
    public abstract boolean parseData(InputStream in) throws IOException;
    public boolean postData() {return true; }
    public abstract void recycle();
    public abstract void downloadNotify();
    public abstract void onError(String url, String error);
}
