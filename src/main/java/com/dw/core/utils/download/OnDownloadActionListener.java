package com.dw.core.utils.download;

/**
 * Global hooks around every download (see DownloadUtils.setGlobalDownloadActionListener), e.g.
 * for network logging. The object returned by onStart is handed back to onError and onResult.
 */
public interface OnDownloadActionListener {
    Object onStart(String host, String action);

    void onError(Object start, String url, String errMsg);

    void onResult(Object start, long totalSize, String url, int status, int result);
}
