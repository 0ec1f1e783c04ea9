/*
 * Holds the per-view tracking state that ViewWorker.scan reads and rewrites on each pass. That
 * state is the tracked object, the last measured ViewStatus of the view and of its parent, the
 * visibility timestamps, and the flags that end tracking or mark that an exposure was logged.
 * ViewStatus is one measurement; its isVisible, isReallyVisible and isAccurateVisible methods rank
 * it for ViewWorker's transition checks. copyWithoutObj carries the timing and status history over
 * to a task built around another tracked object.
 */
package com.dw.datatrack.engine;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dw.datatrack.cfg.ViewableCfg;
import com.dw.datatrack.obj.LogInfo;
import com.dw.datatrack.obj.ViewTrackObj;

public class ViewTrackTask {
    /**
     * Snapshot from the previous scan; ViewWorker compares each new measurement against it before
     * replacing it, so it is null until the first scan completes.
     */
    public ViewStatus mStatus;
    /**
     * Parent snapshot kept the same way; it stays null unless the config's dependParent is set.
     */
    public ViewStatus mParentStatus;
    private ViewTrackObj trackObj;
    private String mTag;
    // 是否已经上传过
    private boolean hasLog;
    // 是否被其他View复用了
    private boolean viewReused;
    // 是否强制退出
    private boolean forceExit;
    // 开始可见的时间
    public long firstVisibleTime;
    // 开始Attach到屏幕中的时间
    public long attachTime;
    // 连续不Attach窗口的次数
    public int continueDetach = 0;

    /**
     * Caches the view's tag at construction when it is a String, so getOldTag can still name the
     * task after the view is gone or retagged.
     */
    ViewTrackTask(ViewTrackObj obj) {
        trackObj = obj;
        View view = getView();
        if (view != null) {
            Object tag = view.getTag();
            if (tag instanceof String) {
                mTag = (String) tag;
            }
        }
    }

    public void setForceExit(boolean forceExit) {
        this.forceExit = forceExit;
    }

    public boolean isForceExit() {
        return forceExit;
    }

    public void setViewReused(boolean viewReused) {
        this.viewReused = viewReused;
    }

    public boolean isViewReused() {
        return viewReused;
    }

    public void setHasLog(boolean hasLog) {
        this.hasLog = hasLog;
    }

    public boolean isHasLog() {
        return hasLog;
    }

    /**
     * Returns -1 when no tracked object is held.
     */
    public long getObjId() {
        return trackObj != null ? trackObj.getId() : -1;
    }

    public ViewTrackObj getTrackObj() {
        return trackObj;
    }

    /**
     * Null when either the tracked object or its LogInfo is missing; ViewWorker passes this string
     * with the parent view to ParentLogMgr to group children that log under one parent.
     */
    public String getLogTrackInfo() {
        if (trackObj == null) {
            return null;
        }
        LogInfo logInfo = trackObj.getLogInfo();
        if (logInfo == null) {
            return null;
        }
        return logInfo.logTrackInfo;
    }

    @Nullable
    public View getView() {
        return trackObj != null ? trackObj.getView() : null;
    }

    @Nullable
    public ViewableCfg getViewCfg() {
        return trackObj != null ? trackObj.getViewableCfg() : null;
    }

    /**
     * Returns -1 when the view is absent.
     */
    public int getViewHashCode() {
        View view = getView();
        return view == null ? -1: view.hashCode();
    }

    public String getOldTag() {
        return mTag;
    }

    /**
     * Prefers the view's current String tag and falls back to the tag cached at construction when
     * the view is gone or its tag is no longer a String.
     */
    public String getTag() {
        View view = getView();
        if (view == null) {
            return mTag;
        }
        Object tag = view.getTag();
        if (tag instanceof String) {
            return (String) tag;
        }
        return mTag;
    }

    @NonNull
    @Override
    public String toString() {
        String statusStr = mStatus == null ? "null" : mStatus.toString();
        return "================ " + mTag + " =================\n"
                + statusStr
                + "========================================\n";
    }

    // 复制部分内容
    ViewTrackTask copyWithoutObj(ViewTrackObj obj) {
        // The new task's constructor reads its tag from the new object's view. hasLog, both
        // timestamps and both status snapshots carry over, while the reuse and force-exit flags
        // and the detach counter start fresh, so scan treats the copy as a live view.
        ViewTrackTask task = new ViewTrackTask(obj);
        task.setHasLog(hasLog);
        task.setViewReused(false);
        task.setForceExit(false);
        task.attachTime = attachTime;
        task.firstVisibleTime = firstVisibleTime;
        task.continueDetach = 0;
        task.mStatus = mStatus;
        task.mParentStatus = mParentStatus;
        return task;
    }

    /**
     * One measurement of a view; isViewShown uses 0 for shown, 1 for not shown but possibly shown,
     * and 2 for will not be shown, and only ViewWorker's area-level transition check ever sets 2.
     */
    public static class ViewStatus {
        // 手机屏幕是否打开
        public boolean isScreenOn;
        // window是否有焦点
        public boolean hasWindowFocus;
        // 窗口可见
        public boolean windowVisible;
        // view是否显示
        public int isViewShown = 2; // 0: 显示; 1: 未显示但可能显示; 2: 不会显示 (默认)
        public float alpha;
        public int width;
        public int height;
        // 在屏幕中的位置，左边，不考虑是否可见
        public int locationX;
        public int locationY;
        // 是否是上次位置赶回来的
        public boolean beenCorrected;
        // 可见的矩形，被其他View遮擋后的矩形区域
        public Rect visibleRect;
        public Rect visibleRect2;
        // 可见面积，被其他View遮挡后的面积
        public long visibleSize;

        /**
         * Attribute-level visibility only; isScreenOn is recorded in the snapshot but plays no
         * part here.
         */
        public boolean isVisible() {
            return hasWindowFocus && windowVisible && isViewShown() && alpha > 0 && width > 0 && height > 0;
        }

        /**
         * Without config, both the visible area and the visible rect must be non-empty. With
         * config, the visible fraction must reach visibleThresholdPercent; for example, a 100x200
         * view with visibleSize 10000 gives 0.5 and passes a 0.5 threshold. The division only runs
         * after isVisible has confirmed that width and height are positive.
         */
        public boolean isReallyVisible(ViewableCfg config) {
            if (config == null) {
                return isVisible() && visibleSize > 0 && visibleRect.width() * visibleRect.height() > 0;
            }
            return isVisible() && ((visibleSize*1.0f) / (width * height) >= config.visibleThresholdPercent);
        }

        /**
         * Ranks 0 when really visible by the same rules as isReallyVisible. Otherwise it ranks 1
         * while isViewShown is 0 or 1, and 2 only once the snapshot has been marked 2.
         */
        public int isAccurateVisible(ViewableCfg config) {
            if (config == null) {
                if (isVisible() && visibleSize > 0 && visibleRect.width() * visibleRect.height() > 0) {
                    return 0;
                }
                if (isViewMaybeShow()) {
                    return 1;
                }
            } else {
                if (isVisible() && ((visibleSize*1.0f) / (width * height) >= config.visibleThresholdPercent)) {
                    return 0;
                }
                if (isViewMaybeShow()) {
                    return 1;
                }
            }
            return 2;
        }

        private boolean isViewShown() {
            return isViewShown == 0;
        }

        private boolean isViewMaybeShow() {
            return isViewShown != 2;
        }

        @NonNull
        @Override
        public String toString() {
            return "########## isScreenOn: " + isScreenOn + "\n"
                    + "########## windowHasFocus: " + hasWindowFocus  + "\n"
                    + "########## windowVisible: " + windowVisible  + "\n"
                    + "########## isViewShown: " + isViewShown  + "\n"
                    + "########## alpha: " + alpha + "\n"
                    + "########## location: (" + locationX + " , " + locationY + ")" + "\n"
                    + "########## beenCorrected: " + beenCorrected + "\n"
                    + "########## visibleRect: " + visibleRect + "\n"
                    + "########## visibleRect2: " + visibleRect2 + "\n"
                    + "########## visibleSize: " + visibleSize + "\n"
                    + "########## width*height: " + width + "*" + height + "\n"
                    ;
        }
    }
}
