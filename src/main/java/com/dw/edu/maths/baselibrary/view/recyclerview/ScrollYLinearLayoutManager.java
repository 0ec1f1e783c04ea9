/*
 * Linear layout manager that estimates the vertical scroll offset. After each completed layout it
 * records the heights of the visible items by position. getScrollY sums the recorded heights above
 * the first visible item and adds how far that item has moved out of view.
 */
package com.dw.edu.maths.baselibrary.view.recyclerview;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

public class ScrollYLinearLayoutManager extends LinearLayoutManager {

    public SparseIntArray mHeights;

    public ScrollYLinearLayoutManager(Context context) {
        super(context);
    }

    public ScrollYLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ScrollYLinearLayoutManager(Context context, AttributeSet attrs,
                                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if(mHeights == null)
            mHeights = new SparseIntArray();

        // Remember the heights of the visible items for computing the scroll offset
        int firstIdx = findFirstVisibleItemPosition();
        int lastOdx = findLastVisibleItemPosition();

        // Skips when nothing is visible (position -1) or the range is inverted.
        if(firstIdx < 0 || firstIdx > lastOdx) return;
        for(int i = firstIdx; i<lastOdx+1; i++) {
            View view = findViewByPosition(i);
            if(view != null) {
                mHeights.put(i, view.getHeight());
            }
        }
    }

    public int getScrollY() {
        if(mHeights == null) return 0;

        int firstIdx = findFirstVisibleItemPosition();

        int scrollY = 0;
        // Items never recorded count as 0. Example: heights 100, 120 and 80 for positions 0 to 2,
        // first visible 3 with top -30, gives 300 + 30 = 330.
        for(int i = 0; i < firstIdx; i++) {
            scrollY += mHeights.get(i, 0);
        }

        View view = findViewByPosition(firstIdx);
        if(view != null)
            scrollY -= view.getTop();

        return scrollY;
    }
}
