/*
 * Detects the soft keyboard by watching the visible window height of an activity's content view
 * and resizes that view to fit. The constructor reads bar heights and registers a global layout
 * listener on the first child of android.R.id.content. Each layout pass calls checkSoftInputState,
 * which compares the visible height with the root view height, sets the content height, and
 * notifies the listener set by attach. detach clears the listener, but the layout listener stays
 * registered.
 */
package com.dw.btime.core.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dw.core.utils.ScreenUtils;

public class SoftKeyInputHelper {
    /**
     * Starts at 0, so the first check with a nonzero visible height always runs.
     */
    public int usableHeightPrevious;
    public FrameLayout.LayoutParams params;
    public View contentView;
    public SoftKeyInputListener listener;
    public int statusBarHeight;
    public int navBarHeight;
    public int contentHeight;
    public boolean isFirst = true;
    public interface SoftKeyInputListener {
        void onSoftKeyInputShow(int height);
        void onSoftKeyInputHide();
    }

    public boolean addStatusBarHeight = false;
    public void attach(boolean addStatusBarHeight, SoftKeyInputListener listener) {
        if (addStatusBarHeight) {
            // The status bar height is only added on API 21 and above, whatever the caller asks
            // for.
            if (Build.VERSION.SDK_INT >= 21) {
                this.addStatusBarHeight = true;
            }
        }

        this.listener = listener;
    }

    public void detach() {
        listener = null;
    }
    public SoftKeyInputHelper(Activity activity) {
        statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
        if (ScreenUtils.hasNavigationBar(activity))
            navBarHeight = ScreenUtils.getNavBarHeight(activity);
        else
            navBarHeight = 0;

        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        // With no child view no listener is registered and params stays null, so
        // checkSoftInputState does nothing.
        if (contentView == null){
            return;
        }
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (isFirst) {
                            // Recorded on the first layout pass only and never updated afterwards.
                            contentHeight = contentView.getHeight();
                            isFirst = false;
                        }
                        checkSoftInputState();
                    }
                });

        params = (FrameLayout.LayoutParams)contentView.getLayoutParams();
    }

    public final void checkSoftInputState() {
        if (null == params) {
            return;
        }

        int usableHeightNow = computeUsableHeight();
        // Work is skipped unless the visible height changed since the last handled pass.
        if (usableHeightNow != usableHeightPrevious) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int state = 0;
            int heightDifference = rootViewHeight - usableHeightNow;
            // The keyboard counts as shown when the hidden height exceeds the navigation bar by
            // more than 100 px: root 1920, visible 1100 and bar 126 give 820 - 126 = 694, so the
            // content height becomes 1100, plus the status bar height if enabled.
            if ((heightDifference - navBarHeight) > 100) {
                state = 1;
                if (addStatusBarHeight) {
                    params.height = rootViewHeight - heightDifference + statusBarHeight;
                } else {
                    params.height = rootViewHeight - heightDifference;
                }
            } else {
                // MATCH_PARENT restores the full height.
                params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            contentView.requestLayout();
            // Stored even when no listener is attached, so a later attach only hears about the
            // next change.
            usableHeightPrevious = usableHeightNow;
            if (listener != null) {
                if (state == 1) {
                    listener.onSoftKeyInputShow(params.height);
                    // Only set on a show event with a listener attached, so it keeps the last
                    // keyboard-open height after hiding.
                    lastHeightForComment = params.height;
                } else {
                    listener.onSoftKeyInputHide();
                }
            }
        }
    }

    public int lastHeightForComment;

    public int getLastHeightForComment() {
        return lastHeightForComment;
    }

    public final int computeUsableHeight() {
        if (contentView != null) {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);// 窗口可见区域
            // Height of the visible window area; returns 0 when there is no content view.
            return r.bottom - r.top;
        }
        return 0;
    }

}
