/*
 * Declares one no-argument callback for reporting load progress; it carries no amount.
 */
package com.dw.btime.core.imageload.listener;

public interface OnLoadProgressListener {
    void onLoadProgress();
}
