/*
 * Lists the lessons of a level. Lesson items get a TimeTableHolder; every other type gets the
 * bottom layout with a plain holder. Views are logged in two ways: onViewAttachedToWindow hands
 * each lesson row to the view monitor as it attaches, and onResume, called by its owner, logs the
 * lesson rows already on screen. The optional TimeTableFragment is only used to skip that resume
 * logging when its page is not the visible one.
 */
package com.dw.edu.maths.edustudy.timetable.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.timetable.TimeTableFragment;

/**
 * Lesson list of one level: type 0 lesson rows, type 1 the bottom row.
 */
public class TimeTableAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_LESSON = 0;
    public static final int TYPE_BOTTOM = 1;

    /**
     * This is null when the one-argument constructor is used; onResume then logs without a
     * visibility check.
     */
    private TimeTableFragment mFragment;

    public TimeTableAdapter(RecyclerView recyclerView, TimeTableFragment fragment) {
        super(recyclerView);
        mFragment = fragment;
    }

    public TimeTableAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LESSON) {
            View view = inflater.inflate(R.layout.item_timetable_lesson_layout, parent, false);
            return new TimeTableHolder(view);
        }
        // Any type other than TYPE_LESSON gets the bottom layout.
        View view = inflater.inflate(R.layout.item_today_teach_bottom_layout, parent, false);
        return new BaseRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // A missing list or an out-of-range position leaves the row unbound.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        if (item.itemType == TYPE_LESSON && holder instanceof TimeTableHolder) {
            ((TimeTableHolder) holder).setInfo((TimeTableItem) item);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The holder is bound before it attaches, so getItem returns this row's lesson; bottom
        // rows fail the type check and are not monitored.
        if (holder instanceof TimeTableHolder) {
            TimeTableItem item = ((TimeTableHolder) holder).getItem();
            if (item != null) {
                AliAnalytics.monitorStudyView(holder.itemView, item.getPageName(), item.getLogTrackInfoV2(), null);
            }
        }
    }

    /**
     * Resuming does not re-attach rows, so the lessons on screen are logged again here. A page
     * of the timetable that is not the selected one logs nothing.
     */
    public void onResume() {
        if (mFragment != null && !mFragment.getUserVisibleHint()) {
            return;
        }
        // Visible positions are read from a LinearLayoutManager; with any other manager, nothing
        // is logged.
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Both calls return RecyclerView.NO_POSITION (-1) when no row is visible, and the loop's
        // first >= 0 check then logs nothing.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // The loop stops at the last visible row or at the end of the list. For example, with
        // first 2, last 4 and five items, rows 2 to 4 are visited; the bottom row at 4 is skipped
        // because it is not a TimeTableItem.
        for (int i = first; first >= 0 && i <= last && items != null && i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item instanceof TimeTableItem) {
                TimeTableItem tableItem = (TimeTableItem) item;
                AliAnalytics.logStudyEventV3(tableItem.getPageName(), "View", tableItem.getLogTrackInfoV2(), null);
            }
        }
    }
}
