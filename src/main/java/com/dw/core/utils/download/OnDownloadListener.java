/*
 * Callbacks for a download: the final result with status and optional bitmap, byte progress, and
 * errors.
 */
package com.dw.core.utils.download;

import android.graphics.Bitmap;

public interface OnDownloadListener {
    void onDownload(int status, boolean isBitmap, Bitmap bitmap, String filename);
    void onProgress(String filename, int current, int total);
    void onError(String url, String error);
}
