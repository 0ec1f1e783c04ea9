/*
 * Shows one level's lessons as a list built from lesson items passed in through the fragment
 * arguments. newInstance packs the level id and items into a bundle. onViewCreated sets up the
 * list and adapter, reads the bundle back, and then turns the items into lesson rows plus one
 * bottom row. Tapping an open lesson starts LessonActivity, while a locked lesson shows a tip
 * instead. The visible-to-user flag set by the host decides when the adapter is resumed.
 */
package com.dw.edu.maths.edustudy.timetableopt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.core.utils.ToastUtils;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.edubean.course.api.CourseLessonItem;
import com.dw.edu.maths.edustudy.LessonActivity;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.timetable.adapter.TimeTableAdapter;
import com.dw.edu.maths.edustudy.timetable.adapter.TimeTableItem;

import java.util.ArrayList;
import java.util.List;

public class OptTimeTableFragment extends BaseFragment {
    private RecyclerListView mTimeTableList;
    private TimeTableAdapter mTimeTableAdapter;
    /**
     * Rows backing the adapter. updateList clears and refills the same list object given to
     * setItems instead of creating a new one.
     */
    private List<BaseItem> mItems;
    private View mLoadingView;
    private View mEmptyView;

    private int mLevelDetailRequestId = 0;
    private long mLevelId;
    /**
     * Latest value from setUserVisibleHint; onResume resumes the adapter only while it is true.
     */
    private boolean mIsVisibleToUser = false;
    private ArrayList<CourseLessonItem> defaultItems;
    private static final String ARG_LEVELID = "extra_level_id";
    private static final String ARG_DEFAULT_ITEMS = "extra_default_lesson_items";


    /**
     * Stores the level id and lesson list in the arguments bundle; the list goes in as a
     * Serializable, and initData reads both back.
     */
    public static OptTimeTableFragment newInstance(long levelId, ArrayList<CourseLessonItem> defaultItems) {
        Bundle args = new Bundle();
        args.putLong(ARG_LEVELID, levelId);
        args.putSerializable(ARG_DEFAULT_ITEMS, defaultItems);
        OptTimeTableFragment fragment = new OptTimeTableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses rootView when BaseFragment already holds one; otherwise inflates a new layout.
        if (rootView == null) {
            return inflater.inflate(R.layout.fragment_timetable_list_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViews creates the adapter that updateList notifies, and initData must
        // read defaultItems before updateList uses them.
        initViews();
        initData();
        updateList(defaultItems);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // The adapter is null until initViews runs, so a hint that arrives before the view exists
        // only records the flag.
        if (mIsVisibleToUser) {
            if (mTimeTableAdapter != null) {
                mTimeTableAdapter.onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsVisibleToUser) {
            if (mTimeTableAdapter != null) {
                mTimeTableAdapter.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void notifyResume() {
        super.notifyResume();
    }


    @Override
    public void notifyPause() {
        super.notifyPause();
    }

    public boolean isVisibleToUser() {
        return mIsVisibleToUser;
    }


    /**
     * A null or empty list shows the empty view. Otherwise null lessons are skipped and a bottom
     * row is appended; for example, 3 lessons with one null give 2 lesson rows and 1 bottom row.
     */
    private void updateList(ArrayList<CourseLessonItem> lessonItems) {
        if (lessonItems == null || lessonItems.isEmpty()) {
            showEmptyView(false);
            return;
        }

        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
        }

        int listSize = lessonItems.size();
        for (int i = 0; i < listSize; i++) {
            CourseLessonItem lessonItem = lessonItems.get(i);
            if (lessonItem == null) {
                continue;
            }
            mItems.add(new TimeTableItem(TimeTableAdapter.TYPE_LESSON, getContext(), lessonItem, getPageName()));
        }

        mItems.add(new BaseItem(TimeTableAdapter.TYPE_BOTTOM));

        mTimeTableAdapter.notifyDataSetChanged();
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mLevelId = bundle.getLong(ARG_LEVELID);
            defaultItems = (ArrayList<CourseLessonItem>) bundle.getSerializable(ARG_DEFAULT_ITEMS);
        }
    }


    private void initViews() {
        mTimeTableList = (RecyclerListView) findViewById(R.id.coupon_list);
        mTimeTableAdapter = new TimeTableAdapter(mTimeTableList);

        mItems = new ArrayList<>();
        mTimeTableAdapter.setItems(mItems);
        mTimeTableList.setAdapter(mTimeTableAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mTimeTableList.setLayoutManager(linearLayoutManager);

        mTimeTableList.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Guards against positions outside the current rows; only lesson rows respond to
                // clicks.
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                BaseItem item = mItems.get(position);
                if (item.itemType == TimeTableAdapter.TYPE_LESSON) {
                    CourseLessonItem lessonItem = ((TimeTableItem) item).getLessonItem();
                    if (lessonItem == null)
                        return;
                    // A null lock status counts as 0, which opens the lesson; 1 shows the not-open
                    // tip.
                    int lockStatus = lessonItem.getLockStatus() == null ? 0 : lessonItem.getLockStatus();
                    if (lockStatus == 1) {//未开放的课程不能进入
                        if (getContext() != null)
                            ToastUtils.show(getContext(), R.string.edustudy_course_not_open_tip);
                        return;
                    }
                    // Missing course or lesson ids are passed to LessonActivity as -1.
                    long courseId = lessonItem.getCourseId() == null ? -1 : lessonItem.getCourseId();
                    long lessonId = lessonItem.getLessonId() == null ? -1 : lessonItem.getLessonId();
                    startActivity(LessonActivity.buildIntent(getContext(), courseId, lessonId));
                    AliAnalytics.logStudyEventV3(getPageName(), "Click", lessonItem.getLogTrackInfo(), null);
                }
            }
        });

        mLoadingView = findViewById(R.id.progress_view);
        // The loading view is hidden at once because the rows come from the arguments.
        BTViewUtils.setViewGone(mLoadingView);
        mEmptyView = findViewById(R.id.empty_view);
    }


    /**
     * Only swaps the loading view for the empty view; nothing here makes the empty view clickable.
     */
    private void showEmptyView(boolean isError) {
        BTViewUtils.setViewGone(mLoadingView);
        BTViewUtils.setViewVisible(mEmptyView);
    }

    @Override
    public String getPageName() {
        return "Math_Schedule";
    }
}
