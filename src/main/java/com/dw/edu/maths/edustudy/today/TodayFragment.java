/*
 * Drives the study tab's today screen. On creation and when the baby changes it shows any cached
 * begin data, then asks the course manager for the baby's study page. The reply, handled by a
 * registered message receiver, chooses a layout by page status: 3 is the in-class list, 2 a
 * prepare web page, 4 a finish list, and a missing page the no-course text. The shared mItems list
 * backs the recycler adapter, so each show method clears or appends to it and then notifies the
 * adapter. Request ids returned by the managers are kept so that only the matching reply is
 * handled, and views bound in onViewCreated must exist before onActivityCreated configures them.
 */
package com.dw.edu.maths.edustudy.today;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.bturl.BTUrl;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTScreenUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.baselibrary.sp.SettingSp;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTNetWorkUtils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.UpgradeHelper;
import com.dw.edu.maths.baselibrary.view.btwebview.WebViewEx;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.baselibrary.view.recyclerview.ScrollYLinearLayoutManager;
import com.dw.edu.maths.baselibrary.view.update.UpdateVersionItem;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.commons.WebViewInfo;
import com.dw.edu.maths.edubean.commons.WebViewInfoRes;
import com.dw.edu.maths.edubean.course.CourseFinishCard;
import com.dw.edu.maths.edubean.course.api.CourseBegin;
import com.dw.edu.maths.edubean.course.api.CourseFinish;
import com.dw.edu.maths.edubean.course.api.CourseLesson;
import com.dw.edu.maths.edubean.course.api.CourseLessonGuidance;
import com.dw.edu.maths.edubean.course.api.CoursePrepare;
import com.dw.edu.maths.edubean.course.api.CourseRemindBubble;
import com.dw.edu.maths.edubean.course.api.CourseSection;
import com.dw.edu.maths.edubean.course.api.CourseStudyItem;
import com.dw.edu.maths.edubean.course.api.CourseStudyPage;
import com.dw.edu.maths.edubean.course.api.CourseStudyPageRes;
import com.dw.edu.maths.edubean.member.IMember;
import com.dw.edu.maths.edubean.privacy.PrivacyPolicy;
import com.dw.edu.maths.edustudy.LessonDoneActivity;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.course.OutwardTrainingActivity;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.edustudy.explanation.EvaluationPrepareActivity;
import com.dw.edu.maths.edustudy.extension.ExtensionListActivity;
import com.dw.edu.maths.edustudy.interaction.InteractionDetailActivity;
import com.dw.edu.maths.edustudy.operationstudy.OperationAndStudyActivity;
import com.dw.edu.maths.edustudy.timetable.TimeTableActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the click listener given to the reminder bubble row; onClick looks up the bubble in
 * mItems rather than using the clicked view.
 */
public class TodayFragment extends BaseFragment implements View.OnClickListener {
    private TitleBarV1 mTitleBar;
    private RecyclerListView mListView;
    private UpgradeHelper mUpgradeHelper;
    /**
     * Study items of the current lesson, replaced each time showBeginning receives a lesson.
     */
    private List<CourseStudyItem> mStudyItems;
    private ViewStub mPrepareCourseVs;

    /**
     * Rows drawn by mAdapter. The same instance is handed to the adapter in onActivityCreated, so
     * later code clears and refills it in place instead of assigning a new list.
     */
    private List<BaseItem> mItems;

    private TodayNewAdapter mAdapter;
    private View mLoadingView;
    private ViewStub mEmptyVs;
    private View mPrepareCourseView;
    private View mNoCourseView;
    private TextView mTvAddCourse;

    private View mCourseLoadingView;
    private View mCoursePrepareLoadingView;
    private View mWebErrorView;
    private View mCoursePrepareErrorView;

    private WebViewEx mCoursePrepareWebView;

    /**
     * Assigned only when the empty stub is first inflated in showEmptyCourseView and null before
     * that; hideEmptyCourseView passes it to BTViewUtils either way.
     */
    private EmptyCourseView mEmptyView;

    private BTUrlHelper mBtUrlHelper;

    /**
     * Current baby id, or -1 when the url helper returns none. onResume compares it with the
     * helper's value and reloads everything on a change.
     */
    private long mBid;

    /**
     * Id of the pending study page request, 0 when none is pending. The page receiver ignores
     * replies carrying another id, and the timed refresh in onResume starts only while this is 0.
     */
    private int mRequestId = 0;
    /**
     * Id of the pending web info request for the prepare page, 0 when none; the web info receiver
     * handles only a reply with this id.
     */
    private int mWebInfoRequestId = 0;

    /**
     * Course id of the last page reply, -1 before any reply or when the reply has none; part of
     * the key for the bubble's read state.
     */
    private long mCourseId = -1;
    /**
     * Lesson id shown by showBeginning, -1 until set; together with mBid and mCourseId it keys the
     * bubble's read state.
     */
    private long mLessonId = -1;

    /**
     * Starts as an empty string and is set to null by hideCourseDetail. onResume logs a page view
     * with it only while it is non-empty.
     */
    private String noLessonLogTrackInfo = "";
    //上课中
    private String courseBeginLogTrackInfo = null;
    //准备上课
    private String coursePrepareLogTrackInfo = null;
    //结课页
    private String courseFinishLogTrackInfo = null;

    /**
     * Logged as a View event on each visible resume while it is non-empty.
     */
    private String commonFinishLogTrackInfo = null;

    /**
     * Status of the last page reply: 2 prepare, 3 in class, 4 finished, -1 before a reply or when
     * there is no course. getPageName, the schedule click log, the web info reply and
     * loadPageError all branch on it.
     */
    private int mCourseStatus = -1;

    //toolbar背景色
    private ColorDrawable whiteBgDrawable;
    //列表滑动距离(总)
    private int mListScrollDistance = 0;
    //toolbar改变颜色的最大滑动距离
    private int mMaxScrollDistance = 0;

    //预备上课页的webinfo及最终加载的url
    private String mWebInfo;
    /**
     * Besides loading the prepare page, it decides the retry button's action: when non-empty the
     * retry reloads it instead of requesting web info again.
     */
    private String mFinalUrl;

    /**
     * True after a page reply without a study page; while true, each visible resume logs a page
     * view.
     */
    private boolean mNoCourse = false;

    /**
     * Attaches an empty argument bundle, so getArguments is non-null from the start.
     */
    public static TodayFragment newInstance() {
        Bundle bundle = new Bundle();
        TodayFragment fragment = new TodayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @CallSuper
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the host activity implements the url result listener, the helper reports results to
        // it; otherwise the helper is built on the fragment alone.
        if (getActivity() instanceof BTUrl.OnHelperUrlResultListener) {
            mBtUrlHelper = new BTUrlHelper(this
                    , (BTUrl.OnHelperUrlResultListener) getActivity());
        } else {
            mBtUrlHelper = new BTUrlHelper(this);
        }

        // A missing baby id becomes -1, the same value onResume uses when comparing.
        Long bidObject = mBtUrlHelper.getCurrentBabyId();
        mBid = (bidObject == null) ? -1 : bidObject;

        // The title bar starts hidden with a fully transparent white background, and the scroll
        // listener raises the alpha. mutate keeps the alpha change from reaching other drawables
        // that share the same constant state.
        whiteBgDrawable = new ColorDrawable(Color.WHITE);
        whiteBgDrawable.mutate().setAlpha(0);
        // mTitleBar and mAdapter are assigned in onViewCreated, which runs before this callback,
        // so these calls depend on that order.
        mTitleBar.setTitleBarBackgroundDrawable(whiteBgDrawable);
        BTViewUtils.setViewGone(mTitleBar);
        mItems = new ArrayList<>();

        // The adapter keeps this list from here on; later code clears and refills it in place so
        // the adapter sees the changes.
        mAdapter.setItems(mItems);
        // Shows cached data at once, then sends a network request whose reply reaches the study
        // page receiver.
        loadDataAndRefresh();

    }

    @CallSuper
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout only when the base class holds no root view yet; otherwise the
        // existing view is returned.
        if (rootView == null) {
            return inflater.inflate(R.layout.fragment_today_main, container, false);
        }
        return rootView;
    }

    @CallSuper
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingView = findViewById(R.id.progress_view);
        // The loading view gets a touch listener that returns true, so while it shows, touches do
        // not reach the list underneath.
        BTViewUtils.setOnTouchListenerReturnTrue(mLoadingView);

        //课程正文页内容
        mListView = (RecyclerListView) findViewById(R.id.list_view_fragment_today);
        // No item animator, so full refreshes and the delayed bubble update redraw rows without
        // change animations.
        mListView.setItemAnimator(null);
        RecyclerView.LayoutManager linearLayoutManager = new ScrollYLinearLayoutManager(getContext());
        mListView.setLayoutManager(linearLayoutManager);
        // Top padding equal to the status bar height, with clipToPadding off, puts the first row
        // below the status bar but lets rows scroll under it.
        int topPadding = BTScreenUtils.getStatusBarHeight(getContext());
        mListView.setPadding(0, topPadding, 0, 20);
        mListView.setClipToPadding(false);
        mAdapter = new TodayNewAdapter(mListView);
        mListView.setAdapter(mAdapter);
        mListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // The bounds check skips positions that no longer exist in mItems, for example
                // after it was cleared for a reload.
                if (mItems != null && position >= 0 && position < mItems.size()) {
                    BaseItem item = mItems.get(position);
                    // The teach tool row's click is logged whether or not it is locked.
                    if (item.itemType == TodayNewAdapter.TYPE_TEACHING_TOOLS) {
                        if (item instanceof TodayTeachToolItem) {
                            TodayTeachToolItem tempItem = (TodayTeachToolItem) item;
                            if (tempItem.isLock()) {
                                ToastUtils.show(getContext(), R.string.edustudy_tools_lock_tips);
                            } else {
                                String url = ((TodayTeachToolItem) item).getUrl();
                                mBtUrlHelper.loadBTUrl(url);
                            }
                            // Both fixed parameters go with every teach tool click, locked or not.
                            HashMap<String, String> params = new HashMap<>(2);
                            params.put("Type2", "fixedType");
                            params.put("Id2", "Expand_play");
                            AliAnalytics.logStudyEventV3(getPageName(), "Click",
                                    tempItem.getLogTrackInfoV2(), params);
                        }
                    } else if (item.itemType == TodayNewAdapter.TYPE_SECTION_ITEM) {
                        // A section row built in showBeginning. A null lock counts as unlocked.
                        if (item instanceof TodaySectionItem) {
                            TodaySectionItem todaySectionItem = (TodaySectionItem) item;
                            CourseStudyItem studyItem = todaySectionItem.getCourseStudyItem();
                            if (studyItem != null) {
                                // A null lock counts as unlocked, so the item opens.
                                boolean locked = studyItem.getLock() == null ? false : studyItem.getLock();
                                if (locked) {
                                    // Chooses between two toasts. If any section row has status 1
                                    // or 2, with a null status counting as 1, the not-unlocked
                                    // toast shows; otherwise the not-started toast shows.
                                    boolean hasSection = false;
                                    for (int i = 0; i < mItems.size(); i++) {
                                        BaseItem tempItem = mItems.get(i);
                                        if (tempItem instanceof TodaySectionItem) {
                                            TodaySectionItem tempSectionItem = (TodaySectionItem) tempItem;
                                            CourseStudyItem tempStudyItem = tempSectionItem.getCourseStudyItem();
                                            if (tempStudyItem != null) {
                                                int tempStatus = tempStudyItem.getStatus() == null ? 1 : tempStudyItem.getStatus();
                                                if (tempStatus == 2 || tempStatus == 1) {
                                                    hasSection = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (getContext() != null) {
                                        if (hasSection) {
                                            ToastUtils.show(getContext(), R.string.edustudy_course_not_unlock);
                                        } else {
                                            ToastUtils.show(getContext(), R.string.edustudy_lesson_not_start_tip);
                                        }
                                    }
                                } else {
                                    if (getContext() != null) {
                                        // Each missing id becomes -1, and any -1 below stops the
                                        // click without opening a screen or logging.
                                        int interactType = studyItem.getType() == null ? -1 : studyItem.getType();
                                        long lessonId = studyItem.getLessonId() == null ? -1 : studyItem.getLessonId();
                                        long courseId = studyItem.getCourseId() == null ? -1 : studyItem.getCourseId();
                                        long sectionId = studyItem.getSectionId() == null ? -1 : studyItem.getSectionId();
                                        // The baby id comes from a new helper on the context
                                        // rather than from mBid.
                                        Long babyIdObject = new BTUrlHelper(getContext()).getCurrentBabyId();
                                        long babyId = (babyIdObject == null) ? -1 : babyIdObject;
                                        Intent intent = null;
                                        // The type picks the screen: 1 operation study, 2
                                        // interaction detail, 3 extension list, 4 outward
                                        // training, 5 or 6 evaluation prepare. Any other type
                                        // leaves intent null, so nothing opens but the click is
                                        // still logged below.
                                        if (interactType == -1 || lessonId == -1 || courseId == -1 || sectionId == -1) {
                                            // 参数不全，不跳转也不打点
                                            return;
                                        } else if (interactType == 1) {
                                            intent = OperationAndStudyActivity.buildIntent(getContext()
                                                    , babyId, lessonId, courseId, sectionId);
                                        } else if (interactType == 3) {
                                            intent = ExtensionListActivity.buildIntent(getContext()
                                                    , babyId, lessonId, courseId, sectionId);
                                        } else if (interactType == 4) {
                                            intent = OutwardTrainingActivity.buildIntent(getContext()
                                                    , babyId, lessonId, courseId, sectionId);
                                        } else if (interactType == 2) {
                                            intent = InteractionDetailActivity.buildIntent(getContext()
                                                    , babyId, lessonId, courseId, sectionId);
                                        } else if (interactType == 5 || interactType == 6) {
                                            intent = EvaluationPrepareActivity.buildIntent(getContext()
                                                    , babyId, lessonId, courseId, sectionId);
                                        }

                                        if (intent != null) {
                                            // The cast to Activity relies on the context being the
                                            // host activity, which holds while the fragment is
                                            // attached; the new screen slides in from the bottom.
                                            getContext().startActivity(intent);
                                            ((Activity) getContext()).overridePendingTransition
                                                    (R.anim.base_appear_from_bottom, R.anim.base_fake_anim);
                                        }
                                    }
                                }
                            }
                            // Runs for each section click that did not return early, locked or
                            // not, with the row's own page name.
                            AliAnalytics.logStudyEventV3(todaySectionItem.getPageName(), "Click",
                                    todaySectionItem.getLogTrackInfoV2(), null);
                        }
                    }
                }
            }
        });
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is summed into a running total, so the title bar is hidden only when the list
                // is back at its starting offset and is visible at any other offset.
                mListScrollDistance += dy;
                if (mListScrollDistance == 0) {
                    BTViewUtils.setViewGone(mTitleBar);
                } else {
                    BTViewUtils.setViewVisible(mTitleBar);
                }
                // Alpha rises linearly over mMaxScrollDistance. With 70dp equal to 210px, a total
                // of 105px gives 105 × 255 / 210 = 127, and 210px or more is capped at 255.
                int alpha = (int)(mListScrollDistance * 255.0f / mMaxScrollDistance);
                alpha = (alpha >= 255) ? 255 : alpha;
                whiteBgDrawable.mutate().setAlpha(alpha);
                mTitleBar.setTitleBarBackgroundDrawable(whiteBgDrawable);
            }
        });

        mPrepareCourseVs = (ViewStub) findViewById(R.id.vs_today_fragment_prepare_course);
        if (mPrepareCourseVs != null) {
            // The prepare stub is inflated here and then cleared, so showPrepareCourseView finds
            // it null and reuses mPrepareCourseView.
            mPrepareCourseView = mPrepareCourseVs.inflate();
            mPrepareCourseVs = null;
        }

        // This stub stays uninflated until showEmptyCourseView first needs it.
        mEmptyVs = (ViewStub) findViewById(R.id.vs_today_fragment_empty);

//        正常学习页面toolbar
        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // Opens the timetable, then logs the click.
                startActivity(TimeTableActivity.buildIntent(getContext()));
                String trackInfo = null;
                // Only statuses 3 and 4 attach track info to the schedule click log; every other
                // status sends null.
                if (mCourseStatus == 3) {
                    trackInfo = courseBeginLogTrackInfo;
                } else if (mCourseStatus == 4) {
                    trackInfo = courseFinishLogTrackInfo;
                }
                AliAnalytics.logStudyEventV3(getPageName(),
                        "Click_Schedule", trackInfo, null);
            }
        });
        // 70dp in pixels for the current screen, used as the divisor for the title bar alpha.
        mMaxScrollDistance = ScreenUtils.dp2px(getContext(), 70.0f);

//        缺少有效学习课程页面
        mNoCourseView = findViewById(R.id.no_course_view);
        mTvAddCourse = (TextView) findViewById(R.id.tv_add_course);
        mTvAddCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Switches the host to tab index 1 through the url helper.
                mBtUrlHelper.selectTab(getActivity(), 1);
                AliAnalytics.logStudyEventV3(getPageName(),
                        "Click_Course", null, null);
            }
        });
    }


//生命周期
    @CallSuper
    @Override
    public void onResume() {
        super.onResume();

        // A missing baby id becomes -1 so it compares against mBid in the same form.
        Long tempBidObject = mBtUrlHelper.getCurrentBabyId();
        long tempBid = (tempBidObject == null) ? -1 : tempBidObject;
        // 已经触发刷新时不再检查重新加载标记
        boolean refreshHandled = true;
        // The refresh paths are tried in order. A different baby reloads the cache and sends a
        // request. The same known baby, with the fragment visible, no request pending and the last
        // refresh at least 5 minutes (300000 ms) old, sends a request. Otherwise the reload flag
        // set by the exam, pay, redeem and trade receivers is checked below. Each path that
        // refreshes clears the flag, so the same event does not reload again on the next resume.
        if (mBid != tempBid) {
            mBid = tempBid;
            loadDataAndRefresh();
            BTEngine.singleton().getTempMgr().setTodayReLoad(false);
        } else if (mBid != -1 && isVisible()
                && System.currentTimeMillis() - StudyEngine.singleton().getStudySpMgr().getCourseSp()
                .getLastTodayDataRefreshTime() >= 5 * 60 * 1000
                && mRequestId == 0) {
            BTEngine.singleton().getTempMgr().setTodayReLoad(false);
            refresh();
        } else {
            refreshHandled = false;
        }
        // The flag is only consumed while visible; when hidden it stays set for a later resume.
        if (isVisible() && !refreshHandled) {
            if (BTEngine.singleton().getTempMgr().isTodayReLoad()) {
                BTEngine.singleton().getTempMgr().setTodayReLoad(false);
                refresh();
            }
        }

//        检查弹窗
        if (isVisible()) {
            // The privacy dialog is checked first; showStartUpDialog falls through to the update
            // dialog only when no privacy content is pending.
            showStartUpDialog();
        }

//        aliLog
        if (isVisible()) {
            // Re-logs the views of the state on screen. Each hide method sets its own track info
            // to null, so a switched-away state is not logged again.
            if (!TextUtils.isEmpty(courseBeginLogTrackInfo)) {
                AliAnalytics.logStudyEventV3(getPageName(), "View",
                        courseBeginLogTrackInfo, null);
            }
            if (!TextUtils.isEmpty(noLessonLogTrackInfo)) {
                pageViewTrackLog();
            }
            if (!TextUtils.isEmpty(coursePrepareLogTrackInfo)) {
                prepareTrackLog();
            }
            if (!TextUtils.isEmpty(courseFinishLogTrackInfo)) {
                finishTrackLog();
            }
            if (!TextUtils.isEmpty(commonFinishLogTrackInfo)) {
                AliAnalytics.logStudyEventV3(getPageName(), "View",
                        commonFinishLogTrackInfo, null);
            }
            // The lesson done screen opens on each visible resume for as long as the course
            // manager holds a done page.
            if (StudyEngine.singleton().getCourseMgr().getCourseLessonDonePage() != null
                    && getActivity() != null) {
                Intent intent = LessonDoneActivity.buildIntent(getActivity());
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.base_fake_anim, R.anim.base_fake_anim);
            }
            if (mNoCourse) {
                AliAnalytics.logStudyEventV3(getPageName(), "pageView",
                        null, null);
            }
        }
        // Keeps the prepare web view's lifecycle in step with the fragment; it is null until the
        // prepare state is first shown.
        if (mCoursePrepareWebView != null) {
            mCoursePrepareWebView.onResume();
        }
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The upgrade helper exists only if showUpdateDialog ran.
        if (mUpgradeHelper != null) {
            mUpgradeHelper.releaseUI();
        }
        if (mBtUrlHelper != null) {
            mBtUrlHelper = null;
        }

        // Paired with the onResume and onPause calls on the same web view.
        if (mCoursePrepareWebView != null) {
            mCoursePrepareWebView.onDestroy();
        }
    }

    @CallSuper
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        /**目前这个页面上的课包内容(不包括课件内容)是需要根据宝贝生成的，当宝贝切换或刷新页面时要同步刷新当前课程内容*/
        registerMessageReceiver("/edu/course/v2/study/page/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Replies for other callers or for older requests carry a different id and are
                // ignored. A match resets mRequestId to 0, so the timed refresh in onResume may
                // start again.
                int requestId = message.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    BTViewUtils.setViewGone(mLoadingView);
                    // A reply whose data is null still reaches updateCourse, which then shows the
                    // no-course view.
                    if (isMessageOK(message)) {
                        Response response = (Response) message.obj;
                        if (response != null) {
                            CourseStudyPage studyPage = (CourseStudyPage) response.data;
                            updateCourse(studyPage);
                        }
                    } else {
                        // The server's error text is preferred; without it the error is shown from
                        // the code in arg1.
                        if (!TextUtils.isEmpty(getErrorInfo(message))) {
                            CommonUI.showError(getContext(), getErrorInfo(message));
                        } else {
                            CommonUI.showError(getContext(), message.arg1);
                        }
                        // After a failure, content already on screen stays. The empty view with a
                        // retry action appears only when there is nothing to show.
                        if (mItems == null || mItems.isEmpty()) {
                            showEmptyCourseView(true, false);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/edu/course/section/done/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // A finished section refreshes the page at once, unlike the receivers below, which
                // wait for onResume.
                if (isMessageOK(message)) {
                    refresh();
                }
            }
        });
        registerMessageReceiver("/edu/examination/submit/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                //刷新方式: 回到前台刷新
                if (isMessageOK(message)) {
                    // Only sets the reload flag; onResume sends the request when the fragment is
                    // next resumed and visible.
                    BTEngine.singleton().getTempMgr().setTodayReLoad(true);
                }
            }
        });
        registerMessageReceiver(IMember.APIPATH_EDU_COURSE_ORDER_PAY_GET, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                //刷新方式: 回到前台刷新
                if (message.arg1 == 0) {
                    // Success here is judged by arg1 == 0 rather than isMessageOK; the reload
                    // waits for onResume.
                    BTEngine.singleton().getTempMgr().setTodayReLoad(true);
                }
            }
        });
        registerMessageReceiver("/edu/redeem/info/confirm", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                //刷新方式: 回到前台刷新
                if (message.arg1 == 0) {
                    // Same as the pay receiver: arg1 == 0 sets the reload flag for the next
                    // resume.
                    BTEngine.singleton().getTempMgr().setTodayReLoad(true);
                }
            }
        });
        registerMessageReceiver("/mall/edu/trade/pay", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                //从购买页面购买课程成功后，刷新课程状态
                if (message.arg1 == 0) {
                    // A successful purchase sets the reload flag; the new course status appears on
                    // the next visible resume.
                    BTEngine.singleton().getTempMgr().setTodayReLoad(true);
                }
            }
        });
        /**
         * 课程页加载web   webinfo
         * 预备上课课程状态，通过webinfo获取web的url
         */
        registerMessageReceiver("/web/url/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Only the reply to the latest web info request is handled, and its id is cleared
                // so a retry can issue a new one.
                if (requestId != 0 && requestId == mWebInfoRequestId) {
                    mWebInfoRequestId = 0;
                    if (isMessageOK(message)) {
                        WebViewInfoRes webViewInfoRes = (WebViewInfoRes) message.obj;
                        if (webViewInfoRes != null) {
                            WebViewInfo webViewInfo = webViewInfoRes.getWeb();
                            if (webViewInfo != null) {
                                String url = webViewInfo.getUrl();
                                // The track id is added to the url before it is kept or loaded.
                                mFinalUrl = Utils.addTrackIdToURL(getContext(), url);
                                // Loads only while the page is still in the prepare state;
                                // otherwise mFinalUrl is only stored, and the retry button will
                                // load it.
                                if (mCourseStatus == 2
                                        && mCoursePrepareWebView != null) {
                                    mCoursePrepareWebView.loadUrl(mFinalUrl);
                                }
                            }
                        }
                    } else {
                       // A failed request shows the error view matching the current status.
                       loadPageError();
                    }
                }
            }
        });
        /**获取小节页面时，将对应小节的状态更新后刷新列表*/
        registerMessageReceiver("/edu/course/section/get/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (isMessageOK(message)) {
                    Response response = (Response) message.obj;
                    if (response != null) {
                        Object object = response.data;
                        if (object instanceof CourseSection) {
                            CourseSection section = (CourseSection) object;
                            // Missing ids become -1, and the row's ids default the same way before
                            // comparing.
                            long courseId = section.getCourseId() == null ? -1 : section.getCourseId();
                            long lessonId = section.getLessonId() == null ? -1 : section.getLessonId();
                            long sectionId = section.getSectionId() == null ? -1 : section.getSectionId();
                            //更新sectionItem
                            if (mItems != null && !mItems.isEmpty()) {
                                int size = mItems.size();
                                for (int i = 0; i < size; i++) {
                                    BaseItem baseItem = mItems.get(i);
                                    if (baseItem instanceof TodaySectionItem) {
                                        TodaySectionItem sectionItem = (TodaySectionItem) baseItem;
                                        CourseStudyItem studyItem = sectionItem.getCourseStudyItem();
                                        if (studyItem != null) {
                                            long tempCourseId = studyItem.getCourseId() == null ? -1 : studyItem.getCourseId();
                                            long tempLessonId = studyItem.getLessonId() == null ? -1 : studyItem.getLessonId();
                                            long tempSectionId = studyItem.getSectionId() == null ? -1 : studyItem.getSectionId();
                                            // Only the first row matching all three ids with
                                            // status 1 (null counts as 1) is set to 2 and redrawn.
                                            // Rows with any other status are left as they are, and
                                            // the loop stops after one match.
                                            if (tempCourseId == courseId && tempLessonId == lessonId && tempSectionId == sectionId
                                                    && (studyItem.getStatus() == null ? 1 : studyItem.getStatus()) == 1) {
                                                studyItem.setStatus(2);
                                                sectionItem.setCourseStudyItem(studyItem);
                                                mAdapter.notifyDataSetChanged();
                                                break;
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

    private void loadDataAndRefresh() {
        // Order matters: loadData clears the list and shows cached rows, then refresh sends the
        // request whose reply replaces them.
        loadData();
        refresh();
    }

    private void refresh() {
        // Overwrites mRequestId, so the reply to any earlier request still pending will be
        // ignored.
        mRequestId = StudyEngine.singleton().getCourseMgr().requestTodayLessonV2(mBid);
    }

    //加载数据
    private void loadData() {
        // Clears the rows and redraws before reading the cache, so the previous baby's rows do not
        // stay on screen.
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
        }
        mAdapter.notifyDataSetChanged();
        // The cache is keyed by baby id. Only the begin part of a cached page is shown; any other
        // cached state, or no cache, keeps the loading view up until the network reply.
        CourseStudyPageRes studyPageRes = StudyEngine.singleton().getCourseMgr().getCacheStudyItems(mBid);
        if (studyPageRes == null) {
            BTViewUtils.setViewVisible(mLoadingView);
        } else {
            BTViewUtils.setViewGone(mLoadingView);
            CourseStudyPage studyPage = studyPageRes.getStudyPage();
            if (studyPage != null) {
                CourseBegin begin = studyPage.getBegin();
                if (begin != null) {
                    showBeginning(begin);
                } else {
                    BTViewUtils.setViewVisible(mLoadingView);
                }
            } else {
                BTViewUtils.setViewVisible(mLoadingView);
            }
        }

    }

    //更新UI布局整体
    private void updateCourse(CourseStudyPage studyPage) {
        // When mItems was null, the new list is given to the adapter too, so the adapter draws the
        // same list that is filled below.
        if (mItems == null) {
            mItems = new ArrayList<>();
            if (mAdapter != null) {
                mAdapter.setItems(mItems);
            }
        } else {
            mItems.clear();
        }

        if (studyPage != null) {//有课程
            mNoCourse = false;
            mCourseId = studyPage.getCourseId() == null ? -1 : studyPage.getCourseId();
            Integer status = studyPage.getStatus();

            // A status other than 2, 3 or 4 is stored in mCourseStatus, but no show method runs,
            // so only the cleared list remains.
            if (status != null) {
                mCourseStatus = status;
                if (status == 3) {// 课程开始
                    // A null begin part is handled by showBeginning, which shows the no-data empty
                    // view.
                    showBeginning(studyPage.getBegin());
                } else if (status == 2) {//预备上课，webview显示
                    CoursePrepare coursePrepare = studyPage.getPrepare();
                    if (coursePrepare != null) {
                        coursePrepareLogTrackInfo = coursePrepare.getLogTrackInfo();
                        showPrepareCourseView(coursePrepare.getUrl());
                    } else {
                        //API没有提供
                        showEmptyCourseView(false, true);
                    }
                } else if (status == 4) {//结课页面

                    CourseFinish courseFinish = studyPage.getFinish();
                    if (courseFinish != null) {
                        courseFinishLogTrackInfo = courseFinish.getLogTrackInfo();
                        finishTrackLog();
                        showCourseFinishView(courseFinish);
                    } else {
                        //API没有提供
                        showEmptyCourseView(false, true);
                    }
                }
            } else {
                showEmptyCourseView(false, true);
            }

        } else {
            mNoCourse = true;
            // Resets the status so getPageName returns the default name and status-based logging
            // stops.
            mCourseStatus = -1;
            //没课程状态，文字显示
            hidePrepareCourseView();
            hideEmptyCourseView();
            BTViewUtils.setViewVisible(mNoCourseView);
            AliAnalytics.logStudyEventV3(getPageName(), "pageView", null, null);
        }

        //记录当前用户是否购买过课
        long userId = mBtUrlHelper.getUserId() != null ? mBtUrlHelper.getUserId() : -1;
        StudyEngine.singleton().getStudySpMgr().getCourseSp().setCurrentUsrBuyCourse(userId
                , studyPage != null);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            // Scrolls back to the first row after each full rebuild.
            if (mItems != null) { // 尝试滚动到顶部
                mListView.scrollToPosition(0);
            }
        }
    }

    /**隐藏课程开始页*/
    private void hideCourseBeginView() {
        // The list is hidden and its track info cleared, so onResume stops logging the in-class
        // view.
        ViewUtils.setViewGone(mListView);
        courseBeginLogTrackInfo = null;
    }

    /**
     * Shows the in-class list with a header, a reminder bubble, one row per non-null study item, a
     * teach tool and a footer. A null begin shows the no-data empty view. A begin without a lesson
     * shows the normal empty view.
     */
    private void showBeginning(CourseBegin courseBegin) {
        // Every other state is hidden first. Rows are only appended here, so callers clear mItems
        // beforehand, as loadData and updateCourse do.
        hidePrepareCourseView();
        hideEmptyCourseView();
        hideFinishCourseView();
        hideCourseDetail();
        hideNoCourseView();
        BTViewUtils.setViewVisible(mListView);
        if (courseBegin != null) {
            CourseLesson lesson = courseBegin.getLesson();
            if (lesson == null) {
                showEmptyCourseView(false, false);
            } else {
                // Kept for the bubble read key and set before the bubble row below is built.
                mLessonId = lesson.getLessonId() == null ? -1 : lesson.getLessonId();
                courseBeginLogTrackInfo = lesson.getLogTrackInfo();
                String title = lesson.getTitle();
                TodayBeginHeaderItem headerItem = new TodayBeginHeaderItem(TodayNewAdapter.TYPE_TITLE
                        , title, true, false, getPageName(), courseBeginLogTrackInfo);
                mItems.add(headerItem);

                CourseRemindBubble todayRemindBubble = courseBegin.getRemindBubble();
                if (todayRemindBubble != null) {
                    String btn = todayRemindBubble.getTitle();
                    String img = todayRemindBubble.getThumb();
                    String url = todayRemindBubble.getUrl();
                    // The read state is keyed by baby, course and lesson. When these rows come
                    // from the cache before any reply, mCourseId may still be -1.
                    boolean isRead = StudyEngine.singleton().getStudySpMgr().getCourseSp().isHomeBubbleRead(mBid, mCourseId, mLessonId);
                    // The fragment itself is passed as the bubble's click listener, so taps arrive
                    // in onClick.
                    TodayBubbleItem bubbleItem = new TodayBubbleItem(TodayNewAdapter.TYPE_MSG, getContext(), btn, img, url, isRead, this, todayRemindBubble.getLogTrackInfo());
                    mItems.add(bubbleItem);
                }

                mStudyItems = lesson.getStudyItems();
                if (mStudyItems != null && !mStudyItems.isEmpty()) {
                    int size = mStudyItems.size();
                    for (int i = 0; i < size; i++) {
                        CourseStudyItem topStudyItem = mStudyItems.get(i);
                        if (topStudyItem != null) {
                            // Only the row at index 0 gets the first-row flag. Null items are
                            // skipped, but the index still counts them, so a null first item means
                            // no row has the flag.
                            TodaySectionItem item = new TodaySectionItem(TodayNewAdapter.TYPE_SECTION_ITEM, topStudyItem, i == 0, getPageName());
                            mItems.add(item);
                        }
                    }
                }

                CourseLessonGuidance teachTool = lesson.getToolIntroduction();
                if (teachTool != null) {
                    String title1 = teachTool.getTitle();
                    String subTitle = teachTool.getDesc();
                    String img1 = teachTool.getThumb();
                    String url1 = teachTool.getUrl();
                    // A null lock counts as unlocked, and the item click listener then opens the
                    // tool's url.
                    boolean isLocked = teachTool.getLock() == null ? false : teachTool.getLock();
                    TodayTeachToolItem toolItem = new TodayTeachToolItem(TodayNewAdapter.TYPE_TEACHING_TOOLS, getContext(),
                            img1, title1, subTitle, url1, isLocked, getPageName(), teachTool.getLogTrackInfo());
                    mItems.add(toolItem);
                }

                // A bottom spacer row ends each list.
                BaseItem baseItem = new BaseItem(TodayNewAdapter.TYPE_EMPTY_BOTTOM);
                mItems.add(baseItem);
                mAdapter.notifyDataSetChanged();
                // The in-class view is logged when the list is built, and again on each visible
                // resume while the track info is set.
                AliAnalytics.logStudyEventV3(getPageName(), "View", courseBeginLogTrackInfo, null);
            }
        } else {
            showEmptyCourseView(false, true);
        }
    }

    //预备上课的View
    private void showPrepareCourseView(String prepareUrl) {
        hideEmptyCourseView();
        hideFinishCourseView();
        hideCourseDetail();
        hideCourseBeginView();
        hideNoCourseView();
        // The prepare page forces a fully opaque title bar background, whatever the scroll
        // position.
        whiteBgDrawable.mutate().setAlpha(255);

        // The stub was already inflated in onViewCreated, so this branch only runs while the stub
        // is still present.
        if (mPrepareCourseVs != null) {
            mPrepareCourseView = mPrepareCourseVs.inflate();
            mPrepareCourseVs = null;
        }
        BTViewUtils.setViewVisible(mPrepareCourseView);

        // Views are looked up again on each call, so mCoursePrepareWebView stays null until the
        // prepare state is first shown.
        mCoursePrepareLoadingView = mPrepareCourseView.findViewById(R.id.edustudy_course_prepare_progress);
        mCoursePrepareWebView = (WebViewEx) mPrepareCourseView.findViewById(R.id.prepare_webview);
        // For an openwebview link, web info is requested by its webinfo parameter and the url is
        // loaded in that reply. For a webview link, its url parameter is loaded directly. A string
        // BTUrl cannot parse is loaded as it is. Other page types, or a link without parameters,
        // load nothing.
        if (!TextUtils.isEmpty(prepareUrl)) {
            BTUrl btUrl = BTUrl.parser(prepareUrl);
            if (btUrl != null) {
                Map<String, String> params = btUrl.mParams;
                if (params != null) {
                    if ("openwebview".equals(btUrl.mPageUrl)) {
                        mWebInfo = params.get("webinfo");
                        mWebInfoRequestId = BTEngine.singleton().getCommonMgr().requestWebInfo(mWebInfo);
                    } else if ("webview".equals(btUrl.mPageUrl)) {
                        mFinalUrl = params.get("url");
                        mFinalUrl = Utils.addTrackIdToURL(getContext(), mFinalUrl);
                        mCoursePrepareWebView.loadUrl(mFinalUrl);
                    }
                }
            } else {
                mFinalUrl = Utils.addTrackIdToURL(getContext(), prepareUrl);
                mCoursePrepareWebView.loadUrl(mFinalUrl);
            }
        }

        mCoursePrepareErrorView = mPrepareCourseView.findViewById(R.id.prepare_webview_error_view);
        // The retry button is looked up on the fragment's root rather than on mPrepareCourseView.
        TextView refresh = (TextView) findViewById(R.id.tv_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Reloads the stored url when there is one; otherwise it shows the loading view
                // and asks for web info again with the saved webinfo value.
                if (!TextUtils.isEmpty(mFinalUrl)) {
                    mCoursePrepareWebView.loadUrl(mFinalUrl);
                } else {
                    setLoadingVisible(true, mCoursePrepareLoadingView);
                    mWebInfoRequestId = BTEngine.singleton().getCommonMgr().requestWebInfo(mWebInfo);
                }

            }
        });

        mCoursePrepareWebView.setBTWebViewListener(new WebViewEx.BTWebViewListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx webView, String url) {
                return false;
            }

            @Override
            public boolean shouldLoadingBTUrl(WebViewEx webView, BTUrl btUrl) {
                // The url helper's result decides whether an in-app link counts as handled.
                return mBtUrlHelper.loadBTUrl(btUrl);
            }

            @Override
            public void onProgressChanged(WebViewEx webView, int newProgress) {

            }

            @Override
            public void onPageStarted(WebViewEx webView, String url, Bitmap favicon) {
                // Without a network the error view shows at once; with one, the error view is
                // hidden and loading shows until onPageFinished.
                if (BTNetWorkUtils.networkIsAvailable(getContext())) {
                    ViewUtils.setViewGone(mCoursePrepareErrorView);
                    setLoadingVisible(true, mCoursePrepareLoadingView);
                } else {//没网时的刷新处理
                    setLoadingVisible(false, mCoursePrepareLoadingView);
                    ViewUtils.setViewVisible(mCoursePrepareErrorView);
                }
                ViewUtils.setViewVisible(mCoursePrepareWebView);
            }

            @Override
            public void onPageFinished(WebViewEx webView, String url) {
                setLoadingVisible(false, mCoursePrepareLoadingView);
            }

            @Override
            public void onReceivedTitle(WebViewEx webView, String title) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The web view becomes invisible rather than gone; onPageStarted makes it visible
                // again on the next load.
                ViewUtils.setViewVisible(mCoursePrepareErrorView);
                ViewUtils.setViewInVisible(mCoursePrepareWebView);
                setLoadingVisible(false, mCoursePrepareLoadingView);
            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }
        });

        // Logs the prepare view once on display; onResume logs it again while the track info is
        // set.
        prepareTrackLog();
    }

    private void hidePrepareCourseView() {
        // Clearing the track info stops onResume from logging the prepare view after leaving this
        // state.
        BTViewUtils.setViewGone(mPrepareCourseView);
        coursePrepareLogTrackInfo = null;
    }

    //课程答学完view
    private void showCourseFinishView(CourseFinish courseFinish) {
        // 结课数据
        hidePrepareCourseView();
        // The list is reused to show the finish rows; the title bar alpha is left to the scroll
        // listener.
        hideEmptyCourseView();
        hideCourseDetail();
        hideNoCourseView();
        BTViewUtils.setViewVisible(mListView);

        if (courseFinish != null) {
            // Clears the rows again here, since this method appends a complete new set.
            if (mItems == null) {
                mItems = new ArrayList<>();
            } else {
                mItems.clear();
            }
            String headerTitle = courseFinish.getTitle();
            TodayBeginHeaderItem headerItem = new TodayBeginHeaderItem(TodayNewAdapter.TYPE_TITLE
                    , headerTitle, true, false, getPageName(), courseFinish.getLogTrackInfo());
            mItems.add(headerItem);

            String grtTitle = courseFinish.getGreetTitle();
            String grtSubTitle = courseFinish.getGreetDesc();
            // Missing counts show as 0.
            int greetDayNum = courseFinish.getDoneDayNum() == null ? 0 : courseFinish.getDoneDayNum();
            int greetLessonNum = courseFinish.getDoneLessonNum() == null ? 0 : courseFinish.getDoneLessonNum();
            int greetStarNum = courseFinish.getAwardStarNum() == null ? 0 : courseFinish.getAwardStarNum();

            TodayFinishItem finishItem = new TodayFinishItem(TodayNewAdapter.TYPE_FINISH_INFO, getContext()
                    , grtTitle, grtSubTitle, greetDayNum, greetLessonNum, greetStarNum);
            mItems.add(finishItem);

            CourseFinishCard finishCard = courseFinish.getCard();
            if (finishCard != null) {
                String cartTitle = finishCard.getTitle();
                String cartSubTitle = finishCard.getDesc();
                String cartBtnTitle = finishCard.getButtonText();
                String cartUrl = finishCard.getUrl();
                TodayFinishBottomItem bottomItem = new TodayFinishBottomItem(TodayNewAdapter.TYPE_FINISH_BOTTOM
                        , cartTitle, cartSubTitle, cartBtnTitle, cartUrl, getPageName(), courseFinishLogTrackInfo);
                mItems.add(bottomItem);
            }

            BaseItem baseItem = new BaseItem(TodayNewAdapter.TYPE_EMPTY_BOTTOM);
            mItems.add(baseItem);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void hideFinishCourseView() {
        // Only the track info is cleared; the finish rows share the list view, which other hide
        // methods handle.
        courseFinishLogTrackInfo = null;
    }

    /**
     * Three variants. A network error shows a retry that repeats the page request and shows the
     * loading view. noData shows the no-data text. Otherwise the normal empty text shows. When
     * both flags are true, the network error wins.
     */
    private void showEmptyCourseView(boolean isNetError, boolean noData) {
        hidePrepareCourseView();
        hideFinishCourseView();
        hideCourseDetail();
        hideCourseBeginView();
        hideNoCourseView();
        // Like the prepare page, the empty view forces a fully opaque title bar background.
        whiteBgDrawable.mutate().setAlpha(255);

        if (mEmptyVs != null) {
            // Inflated once; the layout's root is an EmptyCourseView and is given a touch listener
            // that returns true, so touches do not reach views underneath.
            mEmptyView = (EmptyCourseView) mEmptyVs.inflate();
            mEmptyVs = null;
            BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        }
        if (isNetError) {
            mEmptyView.showNetErrorEmpty(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    // Sets mRequestId just as refresh does, so the page receiver accepts the
                    // retry's reply.
                    mRequestId = StudyEngine.singleton().getCourseMgr().requestTodayLessonV2(mBid);
                    BTViewUtils.setViewVisible(mLoadingView);
                }
            });
        } else if (noData) {
            mEmptyView.showNoDataEmpty();
        } else {
            mEmptyView.showNormalEmpty();
        }

        // 显示视图
        BTViewUtils.setViewVisible(mEmptyView);
    }

    private void hideEmptyCourseView() {
        BTViewUtils.setViewGone(mEmptyView);
    }

    private void hideCourseDetail() {
        // Clearing this value stops onResume from logging the no-lesson page view.
        noLessonLogTrackInfo = null;
    }

    private void hideNoCourseView() {
        BTViewUtils.setViewGone(mNoCourseView);
    }

    /** 隐私政策弹窗 */
    private void showStartUpDialog() {
        // At most one of the two dialogs shows per call: the privacy update dialog when content is
        // pending, otherwise the upgrade dialog.
        PrivacyPolicy policyContent = BTEngine.singleton().getSpMgr().getCommonSp().getPrivacyContent();
        if (policyContent != null) {
            if (getContext() != null) {
                BTDialogV2.showPrivacyUpdateDialog(getContext(), policyContent, new BTDialogV2.PrivacyDialogListener() {
                    @Override
                    public void agree() {
                        // Agreeing confirms the new policy through the common manager, then logs
                        // the click.
                        BTEngine.singleton().getCommonMgr().confirmPolicyPrivacy();
                        AliAnalytics.logEventV3("Math_Privacy_Policy_Update", "Click_Agree", null, null);
                    }

                    @Override
                    public void disAgree() {
                        AliAnalytics.logEventV3("Math_Privacy_Policy_Update", "Click_Disagree", null, null);
                        // Disagreeing ends the app process at once after logging.
                        System.exit(0);
                    }
                });
                AliAnalytics.logEventV3("Math_Privacy_Policy_Update", "pageView", null, null);
            }
        } else {
            showUpdateDialog();
        }
    }

    private void showUpdateDialog() {
        SettingSp sp = BTEngine.singleton().getSpMgr().getSettingSp();
        UpdateVersionItem item = sp.getUpdateVersionItem();
        // Shows only when a newer version is known, its code is above the installed one, and this
        // item has not been shown before.
        if (item != null && item.isHasNewVersion()
                && item.getLastVersionCode() > BTEngine.singleton().getSpMgr().getPersistSp().getVersionCode()
                && !item.isShown() && getContext() != null) {
            // The item is marked shown and saved before the dialog opens, so each version item
            // shows at most once.
            item.setShown(true);
            sp.setUpdateVersionItem(item);
            // The upgrade helper is created on first use and reused after that.
            if (mUpgradeHelper == null) {
                mUpgradeHelper = CommonUI.showDownloadAPKDlg(getContext(), item.getDownloadUrl(),
                        item.getDes(), item.getUpgradeTitle(), item.getUpdateButtonText(),
                        item.getEncryptionCode(), item.getVersion(), item.getLogTrackInfo(), item.isCanCancel());
            } else {
                mUpgradeHelper.showUpgradeDialog(getContext(), item.getDownloadUrl(), item.getDes(),
                        item.getUpgradeTitle(), item.getUpdateButtonText(),
                        item.getEncryptionCode(), item.getVersion(), item.getLogTrackInfo(), item.isCanCancel());
            }
        }
    }

    private void pageViewTrackLog() {
        HashMap<String, String> params = new HashMap<>(1);
        // The status parameter is always "0" for this event.
        params.put("Status", "0");
        AliAnalytics.logStudyEventV3(getPageName(), "pageView", noLessonLogTrackInfo, params);
    }

    @Override
    public String getPageName() {
        // Maps mCourseStatus to the page name used by all the analytics calls here; any status
        // other than 2, 3 or 4 returns the default name.
        if (mCourseStatus == 3) {
            return "Math_Tab_Study_Begin";
        } else if (mCourseStatus == 2) {
            return "Math_Tab_Study_Prepare";
        } else if (mCourseStatus == 4) {
            return "Math_Tab_Study_Finsh";
        }
        return "Math_Tab_Study_Default";
    }

    private void prepareTrackLog() {
        AliAnalytics.logStudyEventV3(getPageName(), "View",
                coursePrepareLogTrackInfo, null);
    }

    private void finishTrackLog() {
        AliAnalytics.logStudyEventV3(getPageName(), "View",
                courseFinishLogTrackInfo, null);
    }

    private void setLoadingVisible(boolean visible, View loadingView) {
        // Accepts a null view and changes visibility only when it differs from the requested
        // state.
        if (loadingView != null) {
            if (visible) {
                if (loadingView.getVisibility() == View.GONE || loadingView.getVisibility() == View.INVISIBLE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            } else {
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }
   private void loadPageError(){
       // Shows the error view for the current state; any status other than -1 and 2 leaves the
       // views unchanged.
       if (mCourseStatus == -1) {
           ViewUtils.setViewVisible(mWebErrorView);
           setLoadingVisible(false, mCourseLoadingView);
       } else if (mCourseStatus == 2) {
           ViewUtils.setViewVisible(mCoursePrepareErrorView);
           ViewUtils.setViewInVisible(mCoursePrepareWebView);
           setLoadingVisible(false, mCoursePrepareLoadingView);
       }
   }
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the prepare web view while the fragment is paused.
        if (mCoursePrepareWebView != null) {
            mCoursePrepareWebView.onPause();
        }
    }

    @Override
    public void onClick(View view) {
        AopLog.autoLog(view);
        // Acts on the bubble row whatever view was tapped; rows of other types are skipped.
        if (mItems == null) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item instanceof TodayBubbleItem) {
                String qbb6Url = ((TodayBubbleItem) item).getQbb6Url();
                if (!TextUtils.isEmpty(qbb6Url)) {
                    mBtUrlHelper.loadBTUrl(qbb6Url);
                    // The first tap opens the link, saves the read state and marks the row. The
                    // row is redrawn 2 seconds later at the index it had when tapped.
                    if (!StudyEngine.singleton().getStudySpMgr().getCourseSp().isHomeBubbleRead(mBid, mCourseId, mLessonId)) {
                        StudyEngine.singleton().getStudySpMgr().getCourseSp().setHomeBubbleRead(mBid, mCourseId, mLessonId);
                        ((TodayBubbleItem) item).setRead(true);
                        final int finalI = i;
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemChanged(finalI);
                            }
                        }, 2000);
                    }
                }
                TodayBubbleItem todayBubbleItem = (TodayBubbleItem) item;
                AliAnalytics.logStudyEventV3(getPageName(), "Click_Operate",
                        todayBubbleItem.logTrackInfoV2, null);
                // Only the bubble row found first is handled, and its click is logged even when it
                // has no url.
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
