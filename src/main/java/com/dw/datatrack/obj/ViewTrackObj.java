/*
 * Each watched view gets an id from a shared counter. Because the view is held weakly, getView
 * returns null once the view has been collected.
 */
package com.dw.datatrack.obj;

import android.view.View;

import com.dw.datatrack.cfg.ViewableCfg;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One watched view (held weakly), its log and its viewable rule.
 */
public class ViewTrackObj {
    private static final AtomicLong sId = new AtomicLong();

    private final long mId;
    private final WeakReference<View> mView;
    private final LogInfo mLogInfo;
    private final ViewableCfg mViewableCfg;

    public ViewTrackObj(View view, LogInfo logInfo, ViewableCfg viewableCfg) {
        // Ids start at 1 and are unique across threads, since AtomicLong increments atomically.
        mId = sId.incrementAndGet();
        mView = new WeakReference<>(view);
        mLogInfo = logInfo;
        mViewableCfg = viewableCfg;
    }

    public long getId() {
        return mId;
    }

    public View getView() {
        return mView.get();
    }

    public LogInfo getLogInfo() {
        return mLogInfo;
    }

    public ViewableCfg getViewableCfg() {
        return mViewableCfg;
    }
}
