/*
 * Shows one lesson of a course as a list: a title header, one row per study section, an optional
 * teaching-tool row and a bottom spacer. onActivityCreated calls loadData, which asks the course
 * manager for the lesson and keeps the returned request id. The reply handlers accept only the
 * reply carrying that id, then updateCourse rebuilds the shared mItems list the adapter draws
 * from, or the empty view appears on failure. Section-done and exam-submit messages only set a
 * flag so the next onResume reloads. Taps open a tool URL or a section activity chosen by the
 * item's type.
 */
package com.dw.edu.maths.edustudy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTScreenUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.baselibrary.view.recyclerview.ScrollYLinearLayoutManager;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.course.api.CourseLesson;
import com.dw.edu.maths.edubean.course.api.CourseLessonGuidance;
import com.dw.edu.maths.edubean.course.api.CourseSection;
import com.dw.edu.maths.edubean.course.api.CourseStudyItem;
import com.dw.edu.maths.edustudy.course.OutwardTrainingActivity;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.edustudy.explanation.EvaluationPrepareActivity;
import com.dw.edu.maths.edustudy.extension.ExtensionListActivity;
import com.dw.edu.maths.edustudy.interaction.InteractionDetailActivity;
import com.dw.edu.maths.edustudy.operationstudy.OperationAndStudyActivity;
import com.dw.edu.maths.edustudy.today.EmptyCourseView;
import com.dw.edu.maths.edustudy.today.TodayBeginHeaderItem;
import com.dw.edu.maths.edustudy.today.TodayNewAdapter;
import com.dw.edu.maths.edustudy.today.TodaySectionItem;
import com.dw.edu.maths.edustudy.today.TodayTeachToolItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Expects arguments built by newInstance; without them both ids stay -1 and loadData never sends a
 * request.
 */
public class LessonNewFragment extends BaseFragment {

    private TodayNewAdapter mAdapter;
    private RecyclerListView mListView;
    /**
     * Rows drawn by mAdapter; the fragment and adapter share this one list object, which is
     * cleared and refilled in place on each reply.
     */
    private List<BaseItem> mItems;
    /**
     * Study items of the last loaded lesson; the section rows wrap these same objects.
     */
    private List<CourseStudyItem> mStudyItems;
    private EmptyCourseView mEmptyView;
    private View mLoadingView;
    private long mBid;
    /**
     * Id of the pending lesson request; 0 means none is pending, and replies with any other id are
     * ignored.
     */
    private int mRequestId = 0;
    /**
     * Set to null once inflated, so the empty view is inflated at most once.
     */
    private ViewStub mEmptyVs;

    private ColorDrawable whiteBgDrawable;
    /**
     * Set when a section is done or an exam is submitted; onResume reloads once and clears it.
     */
    private boolean mNeedRefreshData;
    private BTUrlHelper mBtUrlHelper;

    /**
     * Stays -1 until read from the arguments; loadData only requests when the lesson id is above
     * 0.
     */
    private long mLessonId = -1;
    private long mCourseId = -1;

    /**
     * Packs both ids into the arguments that onViewCreated reads back under the same keys.
     */
    public static LessonNewFragment newInstance(long courseId, long lessonId) {
        Bundle args = new Bundle();
        args.putLong("extra_lesson_id", lessonId);
        args.putLong("extra_course_id", courseId);
        LessonNewFragment fragment = new LessonNewFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses rootView if the base class already holds one, otherwise inflates a fresh layout
        // without attaching it to the container.
        if (rootView == null) {
            View retView = inflater.inflate(R.layout.fragment_lesson_layout, container, false);
            return retView;
        } else {
            return rootView;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Ids are read here, before onActivityCreated calls loadData, so the first request uses
        // them.
        if (getArguments() != null) {
            mLessonId = getArguments().getLong("extra_lesson_id", -1);
            mCourseId = getArguments().getLong("extra_course_id", -1);
        }


        mBtUrlHelper = new BTUrlHelper(this);


        mLoadingView = findViewById(R.id.progress_view);
        // The loading overlay consumes touches, so the list beneath it can't be tapped while a
        // request is pending.
        BTViewUtils.setOnTouchListenerReturnTrue(mLoadingView);
        mListView = (RecyclerListView) findViewById(R.id.list_view_fragment_today);
        ScrollYLinearLayoutManager layoutManager = new ScrollYLinearLayoutManager(getContext());
        mListView.setLayoutManager(layoutManager);
        // Top padding equal to the status bar height, with clipToPadding off, lets rows scroll
        // under the status bar while the first row starts below it.
        int statusBarHeight = BTScreenUtils.getStatusBarHeight(getContext());
        mListView.setPadding(0, statusBarHeight, 0, 20);
        mListView.setClipToPadding(false);

        mAdapter = new TodayNewAdapter(mListView);
        mListView.setAdapter(mAdapter);

        mListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // mItems is null until onActivityCreated, and positions outside the list are
                // ignored.
                if (null != mItems && position >= 0 && position < mItems.size()) {
                    BaseItem baseItem = mItems.get(position);
                    // The header and footer have no click action.
                    if (baseItem.itemType == TodayNewAdapter.TYPE_TEACHING_TOOLS) {
                        if (baseItem instanceof TodayTeachToolItem) {
                            TodayTeachToolItem teachToolItem = (TodayTeachToolItem) baseItem;
                            // A locked tool only shows a toast; the click is logged either way.
                            if (teachToolItem.isLock()) {
                                ToastUtils.show(getContext(), R.string.edustudy_tools_lock_tips);
                            } else {
                                String url = teachToolItem.getUrl();
                                mBtUrlHelper.loadBTUrl(url);
                            }

                            HashMap<String, String> extra = new HashMap<>(2);
                            extra.put("Type2", "fixedType");
                            extra.put("Id2", "Expand_play");
                            AliAnalytics.logStudyEventV3(getPageName(), "Click", teachToolItem.getLogTrackInfoV2(), extra);
                        }
                    } else if (baseItem.itemType == TodayNewAdapter.TYPE_SECTION_ITEM) {
                        if (baseItem instanceof TodaySectionItem) {
                            TodaySectionItem sectionItem = (TodaySectionItem) baseItem;
                            CourseStudyItem studyItem = sectionItem.getCourseStudyItem();
                            if (studyItem != null) {

                                // A null lock flag counts as unlocked.
                                boolean lockSection = studyItem.getLock() == null ? false : studyItem.getLock();
                                if (lockSection) {
                                    // an earlier section still undone or in progress
                                    boolean hasUndo = false;
                                    // Scans every section row, including ones after the tapped
                                    // row; a null status counts as 1. For example, statuses 3, 1
                                    // and the tapped locked row give hasUndo true, so the
                                    // not-unlocked toast is shown instead of the not-started one.
                                    for (int i = 0; i < mItems.size(); i++) {
                                        BaseItem item = mItems.get(i);
                                        if (item instanceof TodaySectionItem) {
                                            TodaySectionItem todaySectionItem = (TodaySectionItem) item;
                                            CourseStudyItem courseStudyItem = todaySectionItem.getCourseStudyItem();
                                            if (courseStudyItem != null) {
                                                int status = courseStudyItem.getStatus() == null ? 1 : courseStudyItem.getStatus();
                                                if (status == 2 || status == 1) {
                                                    hasUndo = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (getContext() != null) {
                                        if (hasUndo) {
                                            ToastUtils.show(getContext(), R.string.edustudy_course_not_unlock);
                                        } else {
                                            ToastUtils.show(getContext(), R.string.edustudy_lesson_not_start_tip);
                                        }
                                    }
                                } else {
                                    if (getContext() != null) {
                                        // A missing type or id becomes -1, and any -1 ends the tap
                                        // early, which also skips the analytics event below.
                                        int type = studyItem.getType() == null ? -1 : studyItem.getType();
                                        long lessonId = studyItem.getLessonId() == null ? -1 : studyItem.getLessonId();
                                        long courseId = studyItem.getCourseId() == null ? -1 : studyItem.getCourseId();
                                        long sectionId = studyItem.getSectionId() == null ? -1 : studyItem.getSectionId();
                                        // A missing current id becomes -1 but is still passed on;
                                        // only the four section fields are checked.
                                        Long bid = new BTUrlHelper(getContext()).getCurrentBabyId();
                                        long realBid = bid == null ? -1 : bid;
                                        if (type == -1 || lessonId == -1 || courseId == -1 || sectionId == -1) {
                                            return;
                                        }
                                        Intent intent = null;
                                        // Types 1, 2, 3 and 4 each open their own activity, while
                                        // 5 and 6 share one; any other type leaves intent null and
                                        // nothing opens.
                                        if (type == 1) {
                                            intent = OperationAndStudyActivity.buildIntent(getContext(), realBid, lessonId, courseId, sectionId);
                                        } else if (type == 3) {
                                            intent = ExtensionListActivity.buildIntent(getContext(), realBid, lessonId, courseId, sectionId);
                                        } else if (type == 4) {
                                            intent = OutwardTrainingActivity.buildIntent(getContext(), realBid, lessonId, courseId, sectionId);
                                        } else if (type == 2) {
                                            intent = InteractionDetailActivity.buildIntent(getContext(), realBid, lessonId, courseId, sectionId);
                                        } else if (type == 5 || type == 6) {
                                            intent = EvaluationPrepareActivity.buildIntent(getContext(), realBid, lessonId, courseId, sectionId);
                                        }
                                        if (intent != null) {
                                            getContext().startActivity(intent);
                                            ((Activity) getContext()).overridePendingTransition(R.anim.base_appear_from_bottom, R.anim.base_fake_anim);
                                        }
                                    }

                                }

                                // Logged for locked and unlocked sections alike.
                                AliAnalytics.logStudyEventV3(getPageName(), "Click", studyItem.getLogTrackInfo(), null);
                            }
                        }
                    }
                }
            }
        });

        mEmptyVs = (ViewStub) findViewById(R.id.vs_today_fragment_empty);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Read once here and kept in mBid for every later request, including the retry button.
        Long bid = new BTUrlHelper(this).getCurrentBabyId();
        mBid = bid != null ? bid : -1;

        whiteBgDrawable = new ColorDrawable(Color.WHITE);

        // A fresh list is handed to the adapter before loadData, so a reply always finds mItems
        // set.
        mItems = new ArrayList<>();
        mAdapter.setItems(mItems);

        loadData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads once per pending flag; the flag is cleared even when loadData sends nothing
        // because the lesson id is not above 0.
        if (mNeedRefreshData) {
            loadData();
            mNeedRefreshData = false;
        }

        // If the course manager holds a lesson-done page while this fragment is visible,
        // LessonDoneActivity opens on each such resume, using base_fake_anim for both enter and
        // exit.
        if (isVisible() && StudyEngine.singleton().getCourseMgr().getCourseLessonDonePage() != null) {
            if (getActivity() == null) {
                return;
            }
            Intent intent = LessonDoneActivity.buildIntent(getActivity());
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.base_fake_anim, R.anim.base_fake_anim);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Each reply is handled only if it matches mRequestId; resetting the id to 0 drops any
        // duplicate that arrives later, and the loading view is hidden before success or failure
        // is handled.
        registerMessageReceiver("/edu/course/v2/lesson/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // A request id of 0 never matches, since 0 marks no pending request.
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    BTViewUtils.setViewGone(mLoadingView);
                    if (isMessageOK(msg)) {
                        Response res = (Response) msg.obj;
                        updateCourse(res);
                    } else {
                        // Failure shows the network-error empty view with a retry button, then the
                        // server's error text if there is any, otherwise the code in arg1.
                        showEmptyCourseView(true);
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        } else {
                            CommonUI.showError(getContext(), msg.arg1);
                        }
                    }
                }
            }
        });

        // Same handling as the reply above: matching id, hide loading, then updateCourse or the
        // error path.
        registerMessageReceiver("/edu/course/appopt/lesson/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    BTViewUtils.setViewGone(mLoadingView);
                    if (isMessageOK(msg)) {
                        Response res = (Response) msg.obj;
                        updateCourse(res);
                    } else {
                        showEmptyCourseView(true);
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        } else {
                            CommonUI.showError(getContext(), msg.arg1);
                        }
                    }
                }
            }
        });


        // Only marks data stale; the reload waits for onResume, so progress made on another page
        // appears when the user comes back.
        registerMessageReceiver("/edu/course/section/done/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    mNeedRefreshData = true;
                }
            }
        });

        registerMessageReceiver("/edu/examination/submit/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    mNeedRefreshData = true;
                }
            }
        });

        // Updates at most one row: the first section row whose course, lesson and section ids all
        // equal the reply's and whose status is 1 becomes 2. For example, a reply for 10/20/30
        // flips a row 10/20/30 with status 1, but leaves it alone at status 2. Null ids on either
        // side become -1 and so match each other.
        registerMessageReceiver("/edu/course/section/get/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Response res = (Response) msg.obj;
                    if (res != null) {
                        if ((res.data instanceof CourseSection)) {
                            CourseSection courseSection = (CourseSection) res.data;
                            long courseId = courseSection.getCourseId() == null ? -1 : courseSection.getCourseId();
                            long lessonId = courseSection.getLessonId() == null ? -1 : courseSection.getLessonId();
                            long sectionId = courseSection.getSectionId() == null ? -1 : courseSection.getSectionId();
                            if (mItems != null && !mItems.isEmpty()) {
                                int count = mItems.size();
                                for (int i = 0; i < count; i++) {
                                    BaseItem item = mItems.get(i);
                                    if (item instanceof TodaySectionItem) {
                                        TodaySectionItem sectionItem = (TodaySectionItem) item;
                                        CourseStudyItem studyItem = sectionItem.getCourseStudyItem();
                                        if (studyItem != null) {
                                            long tmpCourseId = studyItem.getCourseId() == null ? -1 : studyItem.getCourseId();
                                            long tmpLessonId = studyItem.getLessonId() == null ? -1 : studyItem.getLessonId();
                                            long tmpSectionId = studyItem.getSectionId() == null ? -1 : studyItem.getSectionId();
                                            // 只能上报当前process状态的
                                            int status = studyItem.getStatus() == null ? 1 : studyItem.getStatus();
                                            if (tmpCourseId == courseId && tmpLessonId == lessonId && tmpSectionId == sectionId
                                                    && status == 1) {
                                                studyItem.setStatus(2);
                                                sectionItem.setCourseStudyItem(studyItem);
                                                mAdapter.notifyDataSetChanged();
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Shows the loading view and stores the new request id; without a positive lesson id nothing
     * is requested and the view is hidden again.
     */
    private void loadData() {
        BTViewUtils.setViewVisible(mLoadingView);
        if (mLessonId > 0) {
            mRequestId = StudyEngine.singleton().getCourseMgr().requestCourseLessonV2(mBid, mCourseId, mLessonId);
        } else {
            BTViewUtils.setViewGone(mLoadingView);
        }
    }

    /**
     * Old rows are cleared first, so a null reply or a null lesson leaves the list empty behind
     * the empty view. A reply with null data gets the normal empty view, while a null reply gets
     * the network-error one.
     */
    private void updateCourse(Response res) {
        if (mItems == null) {
            mItems = new ArrayList<>();
            if (mAdapter != null) {
                mAdapter.setItems(mItems);
            }
        } else {
            mItems.clear();
        }
        if (res != null) {
            // The server time of every non-null reply is saved, even when the lesson is missing.
            StudyEngine.singleton().getStudySpMgr().getCourseSp().setCurrentTime(res.getServerTime());
            CourseLesson lesson = (CourseLesson) res.data;
            if (lesson != null) {
                showBeginning(lesson);
            } else {
                showEmptyCourseView(false);
            }

        } else {
            showEmptyCourseView(true);
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            if (mItems != null) {
                // Each rebuild scrolls back to the top.
                mListView.scrollToPosition(0);
            }
        }
    }

    /**
     * Rows are appended in order: header, one section row per non-null study item, an optional
     * tool row, then the footer. For example, three study items plus a guidance give six rows.
     * Only the row built from index 0 gets true as its third argument, so if item 0 is null, no
     * row gets it.
     */
    private void showBeginning(CourseLesson lesson) {
        hideEmptyCourseView();
        BTViewUtils.setViewVisible(mListView);


        String lessonLogTrackInfo = lesson.getLogTrackInfo();
        String title = lesson.getTitle();

        mItems.add(new TodayBeginHeaderItem(TodayNewAdapter.TYPE_TITLE, title, false, true, getPageName(), lessonLogTrackInfo));

        mStudyItems = lesson.getStudyItems();
        if (mStudyItems != null && !mStudyItems.isEmpty()) {
            int sectionCount = mStudyItems.size();
            for (int i = 0; i < sectionCount; i++) {
                CourseStudyItem studyItem = mStudyItems.get(i);
                if (studyItem != null) {
                    TodaySectionItem sectionItem = new TodaySectionItem(TodayNewAdapter.TYPE_SECTION_ITEM, studyItem, i == 0, getPageName());
                    mItems.add(sectionItem);
                }
            }
        }

        CourseLessonGuidance guide = lesson.getToolIntroduction();
        if (guide != null) {
            String toolsTitle = guide.getTitle();
            String toolsDesc = guide.getDesc();
            String toolsIcon = guide.getThumb();
            String toolsUrl = guide.getUrl();
            // A null lock counts as unlocked.
            boolean isTeactToolLock = guide.getLock() == null ? false : guide.getLock();
            TodayTeachToolItem teachToolItem = new TodayTeachToolItem(TodayNewAdapter.TYPE_TEACHING_TOOLS, getContext(), toolsIcon, toolsTitle, toolsDesc, toolsUrl, isTeactToolLock, getPageName(), guide.getLogTrackInfo());
            mItems.add(teachToolItem);
        }
        BaseItem endFooterItem = new BaseItem(TodayNewAdapter.TYPE_EMPTY_BOTTOM);
        mItems.add(endFooterItem);
        // updateCourse notifies the adapter again after this returns.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The stub is inflated on first use only; later calls reuse mEmptyView and just switch between
     * the retry and normal states.
     */
    private void showEmptyCourseView(boolean isNetError) {
        BTViewUtils.setViewGone(mListView);
        whiteBgDrawable.mutate().setAlpha(255);
        if (mEmptyVs != null) {
            mEmptyView = (EmptyCourseView) mEmptyVs.inflate();
            mEmptyVs = null;
            BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        }
        if (isNetError) {
            // The retry skips loadData and its positive-id check, sending the same ids again; its
            // reply reaches the handlers above through the new mRequestId.
            mEmptyView.showNetErrorEmpty(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    // 更新数据
                    mRequestId = StudyEngine.singleton().getCourseMgr().requestCourseLessonV2(mBid, mCourseId, mLessonId);
                    BTViewUtils.setViewVisible(mLoadingView);
                }
            });
        } else {
            mEmptyView.showNormalEmpty();
        }
        BTViewUtils.setViewVisible(mEmptyView);
    }

    private void hideEmptyCourseView() {
        BTViewUtils.setViewGone(mEmptyView);
    }

    @Override
    public String getPageName() {
        // Page name passed to every analytics event and list item built here.
        return "Math_Lesson_Detail";
    }

}
