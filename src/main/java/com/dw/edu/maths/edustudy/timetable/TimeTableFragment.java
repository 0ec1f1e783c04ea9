/*
 * Lists the lessons of one course level in a RecyclerView. newInstance stores the level id and the
 * level's lesson items in the arguments, and onViewCreated reads them back. If lesson items came
 * in the arguments they are shown at once; otherwise the level detail is requested and the
 * matching reply fills the list. A section-done message reloads from the server, but only when the
 * hosting TimeTableActivity's selected level equals this fragment's level. Tapping an unlocked
 * lesson opens LessonActivity, while a locked one shows a toast. The visibility hint set by the
 * activity's page listener decides whether the adapter receives onResume.
 */
package com.dw.edu.maths.edustudy.timetable;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ToastUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.course.api.CourseLessonItem;
import com.dw.edu.maths.edubean.course.api.CourseLevel;
import com.dw.edu.maths.edustudy.LessonActivity;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.edustudy.timetable.adapter.TimeTableAdapter;
import com.dw.edu.maths.edustudy.timetable.adapter.TimeTableItem;

import java.util.ArrayList;
import java.util.List;

public class TimeTableFragment extends BaseFragment {

    private RecyclerListView mTimeTableList;
    private TimeTableAdapter mTimeTableAdapter;

    private View mLoadingView;
    private View mEmptyView;

    /**
     * The same list instance is handed to the adapter in initViews, so updateList edits it in
     * place and then calls notifyDataSetChanged.
     */
    private List<BaseItem> mItems;
    /**
     * Lesson items passed in by the activity; they are used instead of a request until a forced
     * reload.
     */
    private ArrayList<CourseLessonItem> defaultItems;

    /**
     * Id of the level-detail request in flight; 0 means none, which the reply filter and the retry
     * click both check.
     */
    private int mLevelDetailRequestId = 0;
    private long mLevelId;
    /**
     * Set only through setUserVisibleHint, which the activity's page listener calls when pages
     * change.
     */
    private boolean mIsVisibleToUser = false;

    /**
     * items may be null; they are stored as a Serializable, and a null list makes the fragment
     * request the level detail.
     */
    public static TimeTableFragment newInstance(long levelId, ArrayList<CourseLessonItem> items) {

        Bundle args = new Bundle();
        args.putLong("extra_level_id", levelId);
        args.putSerializable("extra_default_lesson_items", items);

        TimeTableFragment fragment = new TimeTableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new layout is inflated only when rootView is null; otherwise the existing view is
        // returned.
        if (rootView == null) {
            return inflater.inflate(R.layout.fragment_timetable_list_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();

        // The spinner is shown only when no preset items exist, because preset items are displayed
        // immediately by loadData(false).
        if (defaultItems != null && !defaultItems.isEmpty()) {
            BTViewUtils.setViewGone(mLoadingView);
        } else {
            BTViewUtils.setViewVisible(mLoadingView);
        }

        // With preset items this only fills the list; without them it sends the level-detail
        // request.
        loadData(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        mIsVisibleToUser = isVisibleToUser;

        // The adapter is null until onViewCreated runs, so a hint set before that is only
        // remembered, and onResume applies it later.
        if (mIsVisibleToUser) {
            if (mTimeTableAdapter != null) {
                mTimeTableAdapter.onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the fragment flagged visible resumes its adapter, so offscreen pages kept alive by
        // the pager stay idle.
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

    @Override
    public String getPageName() {
        return "Math_Schedule";
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("/edu/course/v2/level/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Only the reply to this fragment's own request counts, since every page listens
                // for the same message.
                if (requestId != 0 && requestId == mLevelDetailRequestId) {
                    mLevelDetailRequestId = 0;
                    BTViewUtils.setViewGone(mLoadingView);
                    // Both overlays are hidden first; a failure branch shows the empty view again.
                    BTViewUtils.setViewGone(mEmptyView);
                    if (isMessageOK(msg)) {
                        Response<CourseLevel> response = (Response<CourseLevel>) msg.obj;
                        CourseLevel obj = response.data;
                        if (obj != null) {
                            ArrayList<CourseLessonItem> items = obj.getLessonItems();
                            if (items != null && !items.isEmpty()) {
                                updateList(items);
                            } else {
                                showEmptyView(false);
                            }
                        } else {
                            showEmptyView(false);
                        }
                    } else {
                        showEmptyView(true);

                        // 有后台返回的错误提示
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        } else {
                            CommonUI.showError(getContext(), msg.arg1);
                        }
                    }
                }
            }
        });

        // Reacts to any successful section-done message, whatever its request id; pages whose
        // level is not selected keep their current list.
        registerMessageReceiver("/edu/course/section/done/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof TimeTableActivity) {
                        if (((TimeTableActivity) activity).getSelectLevelId() == mLevelId) {
                            loadData(true);
                        }
                    }
                }
            }
        });


    }

    public boolean isVisibleToUser() {
        return mIsVisibleToUser;
    }

    private void loadData(boolean forceUpdate) {
        // Preset items win unless forceUpdate is true; for example a section-done message passes
        // true, so fresh data is fetched from the server.
        if (defaultItems != null && !defaultItems.isEmpty() && !forceUpdate) {
            updateList(defaultItems);
        } else {
            BTUrlHelper helper = new BTUrlHelper(this);
            Long babyId = helper.getCurrentBabyId();
            // A missing baby id is sent as -1, the same way the activity does.
            mLevelDetailRequestId = StudyEngine.singleton().getCourseMgr().getEduCourseLevelDetailV2(babyId == null ? -1 : babyId, mLevelId);
        }
    }

    /**
     * Null lessons are skipped and a footer row is added at the end; for example 3 items with one
     * null give 2 lesson rows plus the footer, 3 entries in all.
     */
    private void updateList(ArrayList<CourseLessonItem> items) {
        if (items != null && !items.isEmpty()) {
            if (mItems == null) {
                mItems = new ArrayList<BaseItem>();
            } else {
                mItems.clear();
            }

            if (items != null && !items.isEmpty()) {
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    CourseLessonItem item = items.get(i);
                    if (item != null) {
                        mItems.add(new TimeTableItem(TimeTableAdapter.TYPE_LESSON, getContext(), item, getPageName()));
                    }
                }

                // footer item
                mItems.add(new BaseItem(TimeTableAdapter.TYPE_BOTTOM));
                // Relies on initViews having created the adapter before any list update.
                mTimeTableAdapter.notifyDataSetChanged();
            }
        } else {
            showEmptyView(false);
        }
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key reads as 0, not -1.
            mLevelId = bundle.getLong("extra_level_id");

            defaultItems = (ArrayList<CourseLessonItem>) bundle.getSerializable("extra_default_lesson_items");
        }
    }

    private void initViews() {
        mTimeTableList = (RecyclerListView) findViewById(R.id.coupon_list);
        mTimeTableAdapter = new TimeTableAdapter(mTimeTableList, this);
        // This list becomes the adapter's data; replacing the mItems reference elsewhere would cut
        // the adapter off from later updates.
        mItems = new ArrayList<BaseItem>();
        mTimeTableAdapter.setItems(mItems);
        mTimeTableList.setAdapter(mTimeTableAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mTimeTableList.setLayoutManager(layoutManager);
        mTimeTableList.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Guards against click positions outside the current list, such as one arriving
                // during an update.
                if (mItems != null && position >= 0 && position < mItems.size()) {
                    BaseItem baseItem = mItems.get(position);
                    if (baseItem.itemType == TimeTableAdapter.TYPE_LESSON) {
                        TimeTableItem timeTableItem = (TimeTableItem) baseItem;
                        CourseLessonItem item = timeTableItem.getLessonItem();
                        if (item != null) {
                            // A null lock status counts as 0 (unlocked); only the value 1 blocks
                            // opening the lesson.
                            if ((item.getLockStatus() == null ? 0 : item.getLockStatus()) == 1) { //课已锁
                                if (getContext() != null) {
                                    ToastUtils.show(getContext(), R.string.edustudy_course_not_open_tip);
                                }
                                return;
                            }

                            // Missing course or lesson ids are passed to LessonActivity as -1.
                            long courseId = item.getCourseId() == null ? -1 : item.getCourseId();
                            long lessonId = item.getLessonId() == null ? -1 : item.getLessonId();

                            startActivity(LessonActivity.buildIntent(getContext(), courseId, lessonId));

                            AliAnalytics.logStudyEventV3(getPageName(), "Click", item.getLogTrackInfo(), null);
                        }
                    }
                }
            }
        });

        mLoadingView = findViewById(R.id.progress_view);
        mEmptyView = findViewById(R.id.empty_view);
    }

    /**
     * Retrying always forces a server request, skipping the preset items, and does nothing while a
     * request is still pending.
     */
    private void showEmptyView(boolean isNetworkError) {
        BTViewUtils.setViewGone(mLoadingView);
        BTViewUtils.setViewVisible(mEmptyView);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, getContext(), true, isNetworkError, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mLevelDetailRequestId == 0) {
                    BTViewUtils.setViewGone(mEmptyView);
                    BTViewUtils.setViewVisible(mLoadingView);
                    loadData(true);
                }
            }
        });
    }
}
