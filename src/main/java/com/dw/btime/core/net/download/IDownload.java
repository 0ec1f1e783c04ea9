/*
 * Runs one HTTP GET as a template. download checks isPrepared, opens the connection with the set
 * timeouts, and then drives preData, parseData and postData, stopping at the first false, cancel
 * or exception. Each failure goes to onError and, when needALiLog is set, to CommandHelper's
 * network log, which also gets a final record of size, status and response code. Once past the
 * early checks, the finally block closes everything, calls recycle and ends with downloadNotify.
 * mStatus holds the outcome: 100 running, 0 done, -1 cancelled, and 102, 109 or 200 for errors.
 */
package com.dw.btime.core.net.download;

import com.dw.btime.core.net.CommandHelper;
import com.dw.btime.core.utils.CommUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class IDownload {
    public static final int DOWNLOAD_MAX_BUFFER_SIZE = 1024;// 下载缓冲区大小（1K）
    /**
     * Milliseconds; both timeouts are applied in download before connect.
     */
    public int http_connect_timeout=30*1000;
    public int http_read_timeout=30*1000;
    public String mUrl;// 下载地址
    public HttpURLConnection mConnection = null;
    /**
     * volatile so a write from another thread, such as DownloadItem.cancel, is seen at the next
     * check.
     */
    public volatile int mStatus = 100;// 状态
    public int mTotalSize = 0;// 下载文件总大小
    public boolean needALiLog = true;

    public abstract boolean isPrepared();

    public abstract boolean isCancelled();

    /**
     * 预处理
     *
     * @return TRUE: 处理成功 FALSE: 处理失败
     */
    public boolean preData() {
        return true;
    }

    /**
     * 解析输入流
     *
     * @param is
     * @return TRUE: 处理成功 FALSE: 处理失败
     */
    public abstract boolean parseData(InputStream is) throws IOException;

    /**
     * 处理结果
     *
     * @return TRUE: 处理成功 FALSE: 处理失败
     */
    public boolean postData() {
        return true;
    }

    /**
     * 回收资源
     */
    public abstract void recycle();

    /**
     * 发送执行结果
     */
    public abstract void downloadNotify();

    public abstract void onError(String url, String error);

    public void download() {
        // isPrepared may already have set a final status (0 or 102 in DownloadItem), which is
        // notified as is.
        if (!isPrepared()) {
            downloadNotify();
            return;
        }

        // Clears any status isPrepared left, except a cancel, before the transfer starts.
        if (mStatus != -1) {
            mStatus = 100;
        }
        // A cancel before this point returns without connecting, logging or calling recycle.
        if (isCancelled()) {
            downloadNotify();
            return;
        }
        URL url;
        InputStream in = null;
        int responseCode = -1;
        Object network = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(mUrl);
            if (needALiLog) {
                // network is the handle from the logging call and is passed back to each later log
                // call; it stays null when logging is off.
                network = logAliyunDownloadNetwork(url.getHost(), "GET");
            }
            // Create a URL for the desired page
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(http_connect_timeout);
            connection.setReadTimeout(http_read_timeout);
            connection.setDoInput(true);
            connection.connect();
            // Stored only after connect succeeds, so a cancel before then only sets the status.
            mConnection = connection;
            mTotalSize = connection.getContentLength();

            // Read before preData so the code reaches the final log record even when a later step
            // fails.
            responseCode = connection.getResponseCode();
            if (!preData()) {
                // Early returns keep -1 after cancel; a status still 100 becomes 200 in finally.
                hitAliNetWorkError(network, mUrl, "preData failed");
                return;

            }
            if (isCancelled()) {
                hitAliNetWorkError(network, mUrl, "canceled manually");
                return;
            }

            in = connection.getInputStream();
            if (isCancelled()) {
                hitAliNetWorkError(network, mUrl, "canceled manually");
                return;
            }

            if (!parseData(in)) {
                hitAliNetWorkError(network, mUrl, "parseData failed");
                return;
            }

            if (!postData()) {
                hitAliNetWorkError(network, mUrl, "postData failed");
                return;
            }

            // A cancel that lands after postData still wins over success.
            if (mStatus != -1) {
                mStatus = 0;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            mStatus = 102;
            hitAliNetWorkError(network, mUrl, e);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mStatus = 109;
            hitAliNetWorkError(network, mUrl, e);
        } catch (IOException e) {
            e.printStackTrace();
            mStatus = 200;
            hitAliNetWorkError(network, mUrl, e);
        }catch (IllegalStateException e) {
            e.printStackTrace();
            mStatus = 102;
            hitAliNetWorkError(network, mUrl, e);
        }catch (Exception e) {
            e.printStackTrace();
            mStatus = 200;
            hitAliNetWorkError(network, mUrl, e);
        }  finally {
            // A step that failed without a code of its own ends as 200, not as still running.
            if (mStatus == 100) {
                mStatus = 200;
            }
            // Logged with the final status before cleanup and notification.
            hitAliNetWorkFinally(network, mTotalSize, mUrl, mStatus, responseCode);
            // recycle runs before downloadNotify, so the listener sees the temp file already
            // renamed or removed.
            recycle();
            CommUtils.closeSilently(in);
            // 打开连接前出错时 connection 为空
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
            downloadNotify();
        }
    }

    /**
     * Logs only when needALiLog is set but always forwards to onError.
     */
    public final void hitAliNetWorkError(Object network, String url, String message) {
        if (needALiLog) {
            CommandHelper.getInstance().hitAliNetWorkError(network, null, url, message);
        }
        onError(url, message);
    }

    public final void hitAliNetWorkError(Object network, String url, Throwable throwable) {
        if (needALiLog) {
            CommandHelper.getInstance().hitAliNetWorkError(network, null, url, throwable);
        }
        // getMessage may be null, and onError receives it unchanged.
        onError(url, throwable.getMessage());

    }

    public final Object logAliyunDownloadNetwork(String host, String type){
        // Unlike the other helpers this ignores needALiLog, so download checks the flag before
        // calling it.
        return CommandHelper.getInstance().logAliyunNetwork(host, type, true);
    }

    public final void hitAliNetWorkFinally(Object network, long size, String url, int stastus, int responseCode) {
        if (needALiLog) {
            CommandHelper.getInstance().hitAliNetWorkFinally(network, null, size, url, stastus, responseCode);
        }
    }
}
