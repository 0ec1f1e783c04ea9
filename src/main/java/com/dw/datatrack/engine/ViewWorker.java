/*
 * Measures how much of each tracked view is on screen and produces an exposure event once
 * configured durations are met, at most once per visible period. scan drives each pass: it ends
 * the task when the view is gone, reused, force-exited or detached too long. Otherwise it builds a
 * fresh ViewStatus, compares it with the stored snapshot through checkStatus and
 * checkAndUpdateReallyStatus, updates timestamps and calls checkNeedLog. getVisibleRect clips the
 * view through its ancestors, and calculateVisibleArea subtracts later siblings covering it.
 * Screen bounds, the PowerManager and the parent log registry are static and shared by all tasks.
 */
package com.dw.datatrack.engine;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowId;
import android.view.WindowManager;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dw.datatrack.Logger;
import com.dw.datatrack.MobileTrack;
import com.dw.datatrack.cfg.ViewableCfg;
import com.dw.datatrack.engine.ViewTrackTask.ViewStatus;
import com.dw.datatrack.hit.ViewEventProducer;
import com.dw.datatrack.obj.LogInfo;
import com.dw.datatrack.obj.ViewTrackObj;
import com.dw.datatrack.special.ParentLogMgr;

import java.util.ArrayList;
import java.util.List;

public class ViewWorker {
    /**
     * Last successfully read display bounds; stays null until getScreenRect succeeds once.
     */
    private static Rect screenRect;
    /**
     * Set by initPowerManager; until then isScreenOn reports false.
     */
    private static PowerManager mPowerManager;
    /**
     * Shared registry keyed by parent view and log track info. scan consults it for dependParent
     * tasks, sets an entry after a child logs, and clears the parent's entries when the parent
     * turns visually invisible.
     */
    private static ParentLogMgr mParentLogMgr = new ParentLogMgr();

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static void initPowerManager(Context context) {
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Uses isInteractive on API 20 and above and isScreenOn below it; a missing PowerManager
     * yields false, while any exception yields true.
     */
    private static boolean isScreenOn() {
        boolean screenOn;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                screenOn = mPowerManager != null && mPowerManager.isInteractive();
            } else {
                screenOn = mPowerManager != null && mPowerManager.isScreenOn();
            }
        } catch (Exception e) {
            screenOn = true;
        }
        return screenOn;
    }

    /**
     * Refreshed on every call. Keeps the last value (or null) if the display is missing or the
     * lookup throws.
     */
    public static Rect getScreenRect(Context context) {
        try {
            WindowManager windowManager = getWindowManager(context);
            DisplayMetrics outMetrics = new DisplayMetrics();
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                display.getMetrics(outMetrics);
                // A new Rect is built rather than editing the cached one, so a Rect returned by an
                // earlier call keeps its values.
                Rect newRect = new Rect(0, 0,0, 0);
                newRect.right = outMetrics.widthPixels;
                newRect.bottom = outMetrics.heightPixels;
                screenRect = newRect;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenRect;
    }

    public static int getScreenWidth(Context context) {
        return getScreenRect(context).width();
    }

    public static int getScreenHeight(Context context) {
        return getScreenRect(context).height();
    }

    /**
     * Returns true when the task should stop being tracked, and false after a completed
     * measurement. The old snapshots are compared before being replaced at the end, so each
     * transition code describes the change since the previous scan.
     */
    static boolean scan(ViewTrackTask task) {
        if (task != null) {
            ViewableCfg cfg = task.getViewCfg();
            ViewStatus oldStatus = task.mStatus;
            ViewStatus oldParentStatus = task.mParentStatus;
            View view = task.getView();
            // The detach limit is checked before this scan updates the counter: with
            // detachCheckCount 3, three detached scans raise it to 3 and the fourth scan stops the
            // task.
            if (view == null || task.isViewReused() || task.isForceExit() || (MobileTrack.mGlobalTrackCfg.viewAbilityServiceCfg.checkDetach && task.continueDetach >= MobileTrack.mGlobalTrackCfg.viewAbilityServiceCfg.detachCheckCount)) {
                if (!task.isForceExit()) {
                    task.isHasLog();
                }
                Logger.i(task.getOldTag() + " 被重用了或被回收了");
                return true;
            }
            View parentView = (View) view.getParent();
            // Any attached scan resets the counter, so only consecutive detached scans count
            // toward the limit.
            if (!view.isAttachedToWindow()) {
                task.continueDetach ++;
            } else {
                task.continueDetach = 0;
            }
            ViewStatus parentStatus = null;
            // 判断父view状态
            if (cfg != null && cfg.dependParent) {
                // The parent is measured with checkRect true, which skips the sibling-overlap
                // pass; its transition is used here only to clear the parent's log record.
                parentStatus = getCurrentStatus(parentView, true);
                if (parentStatus != null) {
                    Logger.d(task.getOldTag() + "的父View===========");
                    Logger.d(task.getOldTag() + parentStatus.toString());
                    Logger.d(task.getOldTag() + "的父View*********");
                }
                // 判断父view状态
                int parentViewStatus = checkAndUpdateReallyStatus(oldParentStatus, parentStatus, null);
                switch (parentViewStatus) {
                    case 1:
                        Logger.i(task.getOldTag() + "的父View 视觉上 不可见变可见");
                        break;
                    case 2:
                        Logger.i(task.getTag() + " 的父View 视觉上 维持可见");
                        break;
                    case -1:
                        // The parent left the screen, so children grouped under it may log again
                        // in a later visible period.
                        mParentLogMgr.clearHasLog(parentView);
                        Logger.i(task.getOldTag() + "的父View 视觉上 可见变不可见");
                        break;
                    case -2:
                        Logger.i(task.getTag() + " 的父View 视觉上 维持不可见");
                        break;
                    default:
                        break;
                }
            }
            ViewStatus status = getCurrentStatus(view, false);
            // 首先判断属性变化
            int attributeStatus = checkStatus(oldStatus, status);
            switch (attributeStatus) {
                case 1:
                    Logger.i(task.getTag() + " 属性上 不可见变可见");
                    task.attachTime = SystemClock.elapsedRealtime();
                    break;
                case -1:
                    Logger.i(task.getTag() + " 属性上 可见变不可见");
                    task.attachTime = 0;
                    break;
                default:
                    break;
            }
            // 判断视觉上状态
            int reallyStatus = checkAndUpdateReallyStatus(oldStatus, status, cfg);
            switch (reallyStatus) {
                case 1:
                    Logger.i(task.getTag() + " 视觉上 不可见变可见");
                    // An existing non-zero start time, for example one inherited through
                    // copyWithoutObj, is kept.
                    if (task.firstVisibleTime == 0) {
                        task.firstVisibleTime = SystemClock.elapsedRealtime();
                    }
                    if (cfg != null && cfg.dependParent) {
                        // With dependParent, a child logs only when the registry holds no entry
                        // for this parent and log track info, and the entry is set only when
                        // checkNeedLog actually fired.
                        if (!mParentLogMgr.hasLog(parentView, task.getLogTrackInfo())) {
                            if (checkNeedLog(task)) {
                                mParentLogMgr.setHasLog(parentView, task.getLogTrackInfo(), true);
                            }
                        }
                    } else {
                        checkNeedLog(task);
                    }
                    break;
                case 2:
                    Logger.i(task.getTag() + " 视觉上 维持可见");
                    // Every case still calls checkNeedLog because the duration thresholds are
                    // tested on every scan, not only on transitions.
                    if (cfg != null && cfg.dependParent) {
                        if (!mParentLogMgr.hasLog(parentView, task.getLogTrackInfo())) {
                            if (checkNeedLog(task)) {
                                mParentLogMgr.setHasLog(parentView, task.getLogTrackInfo(), true);
                            }
                        }
                    } else {
                        checkNeedLog(task);
                    }
                    break;
                case -1:
                    Logger.i(task.getTag() + " 视觉上 可见变不可见");
                    // Ending a visible period clears hasLog and the start time so the next period
                    // can log again; in this scan only the attachTime rule can still fire.
                    task.setHasLog(false);
                    task.firstVisibleTime = 0;
                    if (cfg != null && cfg.dependParent) {
                        if (!mParentLogMgr.hasLog(parentView, task.getLogTrackInfo())) {
                            if (checkNeedLog(task)) {
                                mParentLogMgr.setHasLog(parentView, task.getLogTrackInfo(), true);
                            }
                        }
                    } else {
                        checkNeedLog(task);
                    }
                    break;
                case -2:
                    Logger.i(task.getTag() + " 视觉上 维持不可见");
                    if (cfg != null && cfg.dependParent) {
                        if (!mParentLogMgr.hasLog(parentView, task.getLogTrackInfo())) {
                            if (checkNeedLog(task)) {
                                mParentLogMgr.setHasLog(parentView, task.getLogTrackInfo(), true);
                            }
                        }
                    } else {
                        checkNeedLog(task);
                    }
                    break;
                default:
                    break;
            }
            // Stored last, after both transition checks have used the old snapshots.
            task.mParentStatus = parentStatus;
            task.mStatus = status;
            Logger.d(task.toString());
            return false;
        }
        return true;
    }

    @Nullable
    public static ViewStatus getCurrentStatus(View view, boolean checkRect) {
        if (view == null) {
            return null;
        }
        ViewStatus status = new ViewStatus();
        status.isScreenOn = isScreenOn();
        status.hasWindowFocus = view.hasWindowFocus();
        WindowId windowId = view.getWindowId();
        // Focus counts only when the view reports it and its WindowId also reports focus.
        if (!status.hasWindowFocus || windowId == null) {
            status.hasWindowFocus = false;
        } else {
            status.hasWindowFocus = windowId.isFocused();
        }
        status.windowVisible = view.getWindowVisibility() == View.VISIBLE;
        // Only 0 or 1 is set here, so a fresh snapshot ranks 0 or 1 in isAccurateVisible until the
        // transition check marks it.
        if (view.isShown()) {
            status.isViewShown = 0;
        } else {
            status.isViewShown = 1;
        }
        status.alpha = view.getAlpha();
        status.width = view.getWidth();
        status.height = view.getHeight();
        // When not visible by attributes, an empty rect and zero area skip the geometry walk.
        if (!status.isVisible()) {
            status.visibleRect = new Rect();
            status.visibleSize = 0;
        } else {
            // The result is non-null here because isVisible guarantees positive width and height;
            // it is then capped to the view's own size.
            Rect rect = getVisibleRect(view);
            if (rect.width() > status.width) {
                rect.right = rect.left + status.width;
            }
            if (rect.height() > status.height) {
                rect.bottom = rect.top + status.height;
            }
            // No overlap with the screen bounds empties the rect, which makes the area 0.
            boolean hasCutRect = rect.intersect(getScreenRect(view.getContext()));
            if (!hasCutRect) {
                rect.setEmpty();
            }
            status.visibleRect = rect;
            // 可视面积,快速计算方法
            if (status.isVisible()) {
                status.visibleSize = rect.width() * rect.height();
                if (status.visibleSize < 0) {
                    status.visibleSize = 0;
                }
            } else {
                status.visibleSize = 0;
            }
            // 更高精度计算方法
            if (!checkRect && MobileTrack.mGlobalTrackCfg.viewAbilityServiceCfg.exactViewCalculate && hasCutRect) {
                ViewParent viewParent = view.getParent();
                if (viewParent instanceof ViewGroup) {
                    ViewGroup parentView = (ViewGroup) viewParent;
                    int count = parentView.getChildCount();
                    boolean needCalculate = false;
                    Rect temp=new Rect();
                    Rect childRect = null;
                    List<Rect> cutChildren = null;
                    for (int i = 0; i < count; i++) {
                        View childView = parentView.getChildAt(i);
                        // Children before the view, and the view itself, are passed over; only
                        // those after it are tested.
                        if (!needCalculate) {
                            needCalculate = childView == view;
                        } else {
                            // Skips children that draw nothing: those not VISIBLE, fully
                            // transparent, a plain View with no or a transparent background, or a
                            // Space.
                            if (childView == null
                                    || childView.getVisibility() != View.VISIBLE
                                    || childView.getAlpha() == 0
                                    || (childView.getClass() == View.class && (childView.getBackground() == null || childView.getBackground().getAlpha() == 0))
                                    || childView instanceof Space
                                    || childView instanceof androidx.legacy.widget.Space) { // 过滤SPACE
                                continue;
                            }
                            Rect tempRect = getVisibleRect(childView);
                            // A child whose computed rect is missing or larger than its own size
                            // is skipped.
                            if (tempRect == null || tempRect.height() > childView.getHeight() ||
                                    tempRect.width() > childView.getWidth()) {
                                continue;
                            }
                            if (childRect == null) {
                                childRect = new Rect();
                            } else {
                                childRect.setEmpty();
                            }
                            // Only non-empty overlaps are kept; after one is stored, childRect is
                            // set to null so the next overlap gets a new Rect instead of
                            // overwriting the stored one.
                            boolean cutHasCut = childRect.setIntersect(rect, tempRect);
                            if (cutHasCut && childRect.width() != 0 && childRect.height() != 0) {
                                if (cutChildren == null) {
                                    cutChildren = new ArrayList<>();
                                }
                                cutChildren.add(childRect);
                                childRect = null;
                            }
                        }
                    }
                    // With no overlapping siblings, the quick area from above stays.
                    if (cutChildren != null && !cutChildren.isEmpty()) {
                        status.visibleSize = calculateVisibleArea(rect, cutChildren);
                    }
                }
            }
        }
        return status;
    }

    /**
     * Returns the view's visible rect in its root view's coordinates, or null when width or height
     * is 0. Each step clips to the view's clip bounds and frame, shifts into the parent's space
     * minus its scroll, and intersects with the parent's size. The result is empty when the rect
     * leaves an ancestor or a parent is not a ViewGroup. Example: a 100x100 view at left 0, top
     * 500 in a 1080x1000 parent scrolled by 450 gives (0,50,100,150).
     */
    public static Rect getVisibleRect(View itemView) {
        Rect visibleRect = null;
        if (itemView.getWidth() == 0 || itemView.getHeight() == 0) {
            return visibleRect;
        }
        ViewParent vp;
        do {
            Rect clip = itemView.getClipBounds();
            vp = itemView.getParent();
            int top = itemView.getTop();
            int left = itemView.getLeft();
            int right = itemView.getRight();
            int bottom = itemView.getBottom();
            if (visibleRect == null) {
                visibleRect = new Rect(0, 0,itemView.getWidth(), itemView.getHeight());
            }
            if (clip != null) {
                visibleRect.intersect(clip);
            }

            visibleRect.offset(left, top);
            if (visibleRect.right > right) {
                visibleRect.right = right;
            }
            if (visibleRect.bottom > bottom) {
                visibleRect.bottom = bottom;
            }
            // The walk stops once the parent is the root view, so the result is expressed in root
            // coordinates.
            if (vp instanceof ViewGroup) {
                ViewGroup vpp = (ViewGroup) vp;
                int vppWidth = vpp.getWidth();
                int vppHeight = vpp.getHeight();
                visibleRect.offset(-vpp.getScrollX(), -vpp.getScrollY());

                if (visibleRect.intersect(0, 0, vppWidth, vppHeight)) {
                    if (vp == itemView.getRootView()) {
                        vp = null;
                    } else {
                        itemView = (View) vp;
                    }
                } else {
                    visibleRect.setEmpty();
                    return visibleRect;
                }
            } else {
                visibleRect.setEmpty();
                return visibleRect;
            }

        } while (vp != null);

        return visibleRect;
    }

    /**
     * 兼容的View可见面积计算方法
     */
    private static long calculateVisibleArea(@NonNull Rect targetRect, @NonNull List<Rect> rectList) {
        // Store each rect side as a sorted array.
        SparseIntArray xSides = new SparseIntArray();
        SparseIntArray ySides = new SparseIntArray();
        // Returns targetRect's area minus the union area of rectList by coordinate compression:
        // the sorted distinct edges cut the plane into cells, and each covered cell is counted
        // once, so overlapping rects are not double counted. Example: target (0,0,100,100) with
        // (0,0,50,50) and (25,25,75,75) gives edges 0,25,50,75 per axis, seven covered cells of
        // 625, 4375 covered, result 5625.
        for (Rect rect : rectList) {
            // Putting a key that already exists changes nothing; the check only skips that call.
            if (xSides.get(rect.left, Integer.MIN_VALUE) != rect.left) {
                xSides.put(rect.left, rect.left);
            }
            if (xSides.get(rect.right, Integer.MIN_VALUE) != rect.right) {
                xSides.put(rect.right, rect.right);
            }
            if (ySides.get(rect.top, Integer.MIN_VALUE) != rect.top) {
                ySides.put(rect.top, rect.top);
            }
            if (ySides.get(rect.bottom, Integer.MIN_VALUE) != rect.bottom) {
                ySides.put(rect.bottom, rect.bottom);
            }
        }

        // Store the coordinates we obscure with ones that can be accessed by index.
        int[] dimensions = new int[2];
        // n distinct edges on an axis give n-1 intervals.
        dimensions[0] = xSides.size() - 1;
        dimensions[1] = ySides.size() - 1;
        boolean[][] xyMatrix = new boolean[dimensions[0]][dimensions[1]];

        // Mark true each node in the matrix under an obscuring rectangle.
        for (Rect rect : rectList) {
            // indexOfKey turns each edge into its position among the sorted edges; cells from the
            // left index up to, but not including, the right index lie inside the rect.
            int xLeft = xSides.indexOfKey(rect.left);
            int xRight = xSides.indexOfKey(rect.right);
            int yTop = ySides.indexOfKey(rect.top);
            int yBottom = ySides.indexOfKey(rect.bottom);
            for (int x = xLeft; x < xRight; x++) {
                for (int y = yTop; y < yBottom; y++) {
                    xyMatrix[x][y] = true;
                }
            }
        }

        // Sum the areas of marked nodes to get the total obscured area.
        long obscuredArea = 0;
        for (int x = 0; x < dimensions[0]; x++) {
            for (int y = 0; y < dimensions[1]; y++) {
                if (xyMatrix[x][y]) {
                    // A cell's area is the gap between neighbouring edges on each axis.
                    obscuredArea += (long)
                            ((xSides.keyAt(x + 1) - xSides.keyAt(x))
                            * (ySides.keyAt(y + 1) - ySides.keyAt(y)));
                }
            }
        }

        // The rects were each intersected with targetRect in getCurrentStatus, so the covered area
        // cannot exceed the target's area.
        return targetRect.width() * targetRect.height() - obscuredArea;
    }

    /**
     * Codes: 1 for invisible to visible, -1 for visible to invisible, 2 for staying visible, -2
     * for staying invisible, and 0 when the new status is null; a first snapshot with no old one
     * gives 1 or -2.
     */
    private static int checkStatus(ViewStatus oldStatus, ViewStatus newStatus) {
        if (oldStatus == null && newStatus != null) {
            return newStatus.isVisible() ? 1 : -2;
        } else if (oldStatus != null && newStatus != null) {
            boolean oldCouldVisible = oldStatus.isVisible();
            boolean newCouldVisible = newStatus.isVisible();
            if (!oldCouldVisible && newCouldVisible) {
                // 不可见变可见
                return 1;
            } else if (oldCouldVisible && !newCouldVisible) {
                // 可见变不可见
                return -1;
            } else if (oldCouldVisible) {
                // 维持可见
                return 2;
            } else {
                // 维持不可见
                return -2;
            }
        }
        return 0;
    }

    /**
     * Same codes at area level, driven by isAccurateVisible. A fresh snapshot ranks 0 or 1, so a
     * view that stops being really visible while still possibly shown is reported as staying
     * visible for one scan. On the next such scan it is reported as visible to invisible and
     * marked 2, and after that it needs rank 0 to return 1.
     */
    private static int checkAndUpdateReallyStatus(ViewStatus oldStatus, ViewStatus newStatus, ViewableCfg cfg) {
        if (oldStatus == null && newStatus != null) {
            boolean visible = newStatus.isReallyVisible(cfg);
            if (!visible) {
                // Marking 2 makes the stored snapshot rank 2, so the next scan can return 1 when
                // the view becomes really visible.
                newStatus.isViewShown = 2;
            }
            return visible ? 1 : -2;
        } else if (oldStatus != null && newStatus != null) {
            int oldViewVisibleStatus = oldStatus.isAccurateVisible(cfg);
            int newViewVisibleStatus = newStatus.isAccurateVisible(cfg);
            if (oldViewVisibleStatus == 2 && newViewVisibleStatus == 0) {
                // 不可见变可见
                return 1;
            } else if (oldViewVisibleStatus == 0 && (newViewVisibleStatus == 0 || newViewVisibleStatus == 1)) {
                // 维持可见
                return 2;
            } else if (oldViewVisibleStatus == 0 && newViewVisibleStatus == 2) {
                // 可见变不可见
                return -1;
            } else if (oldViewVisibleStatus == 1 && (newViewVisibleStatus == 1 || newViewVisibleStatus == 2)) {
                // 可见变不可见
                newStatus.isViewShown = 2;
                return -1;
            } else if (oldViewVisibleStatus == 1 && newViewVisibleStatus == 0) {
                // 维持可见
                return 2;
            } else {
                // 维持不可见
                newStatus.isViewShown = 2;
                return -2;
            }
        }
        return 0;
    }

    /**
     * Logs at most once until scan clears hasLog at the end of a visible period. Returns true
     * whenever the thresholds pass, even when there is no LogInfo to produce.
     */
    private static boolean checkNeedLog(ViewTrackTask task) {
        if (!task.isHasLog() && needLog(task)) {
            task.setHasLog(true);
            ViewTrackObj obj = task.getTrackObj();
            if (obj != null) {
                LogInfo info = obj.getLogInfo();
                if (info != null) {
                    ViewEventProducer.produce(info);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A null task or config never logs. Otherwise true after being really visible for
     * visibleThresholdDuration, or, with a positive maxAttachDuration, after being visible by
     * attributes that long. Example: firstVisibleTime 10000, now 11200 and duration 1000 gives
     * true. elapsedRealtime counts from boot, so wall-clock changes don't affect the comparison.
     */
    private static boolean needLog(ViewTrackTask task) {
        if (task == null) {
            return false;
        }
        ViewableCfg cfg = task.getViewCfg();
        if (cfg == null) {
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        return (task.firstVisibleTime > 0
                && now - task.firstVisibleTime >= cfg.visibleThresholdDuration)
                || (task.attachTime > 0 && cfg.maxAttachDuration > 0
                && now - task.attachTime >= cfg.maxAttachDuration);
    }
}
