/*
 * Builds the task-flow list from four row types: header, course guidance, study-section title and
 * study cards. onCreateViewHolder maps each type to its layout and holder. onBindViewHolder hands
 * each item to the matching holder's setInfo. The activity and the time-check flag are passed only
 * to the card holder.
 */
package com.dw.edu.maths.main.fragment.adapter.today;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * 任务流adapter
 */
public class TodayNewAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_TITLE = 0;
    /**
     * The type values run 0 to 3 by offset from TYPE_TITLE; items must carry one of these in
     * itemType to be laid out and bound.
     */
    public static final int TYPE_PARENT_READ = TYPE_TITLE + 1;
    public static final int TYPE_STUDY_TITLE = TYPE_TITLE + 2;
    public static final int TYPE_CARD = TYPE_TITLE + 3;

    public Activity mActivity;
    public boolean mNeedTimeJudgement; // 是否需要检查时间来判断状态

    public TodayNewAdapter(RecyclerView recyclerView, Activity activity, boolean needTimeJudgement) {
        super(recyclerView);
        mActivity = activity;
        mNeedTimeJudgement = needTimeJudgement;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == TYPE_TITLE) {
            View headerItemView = inflater.inflate(R.layout.item_course_begin_title_layout, parent, false);
            return new TodayBeginHeaderHolder(headerItemView);

        } else if (viewType == TYPE_PARENT_READ) {
            View parentReadItemView = inflater.inflate(R.layout.item_course_begin_parent_layout, parent, false);
            return new TodayBeginParentHolder(parentReadItemView);
        } else if (viewType == TYPE_STUDY_TITLE) {
            View studyTitle = inflater.inflate(R.layout.item_course_begin_study_title, parent, false);
            return new TodayBeginStudyTitleHolder(studyTitle);
        } else if (viewType == TYPE_CARD) {
            View cardView = inflater.inflate(R.layout.item_course_begin_study_card, parent, false);
            // Only the card holder needs the activity, to size its pager and to start the
            // lesson-done screen.
            return new TodayBeginCardHolder(cardView, mActivity, mNeedTimeJudgement);
        }

        return new BaseRecyclerHolder(null);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // A missing list or an out-of-range position binds nothing.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        // A row is bound only when both its itemType and the holder class match, so a mismatch is
        // skipped rather than cast. The cast to the item class relies on each itemType being used
        // with one item class.
        if (item.itemType == TYPE_TITLE && holder instanceof TodayBeginHeaderHolder) {
            ((TodayBeginHeaderHolder )holder).setInfo((TodayBeginHeaderItem ) item);
        } else if (item.itemType == TYPE_PARENT_READ && holder instanceof TodayBeginParentHolder) {
            ((TodayBeginParentHolder) holder).setInfo((TodayBeginParentItem) item);
        } else if (item.itemType == TYPE_STUDY_TITLE && holder instanceof TodayBeginStudyTitleHolder) {
            ((TodayBeginStudyTitleHolder) holder).setInfo((TodayBeginStudyTitleItem) item);
        } else if (item.itemType == TYPE_CARD && holder instanceof TodayBeginCardHolder) {
            ((TodayBeginCardHolder) holder).setInfo((TodayBeginCardItem) item);
        }
    }
}
