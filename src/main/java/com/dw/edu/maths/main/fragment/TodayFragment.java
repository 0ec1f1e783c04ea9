/*
 * Shows the current child's study screen for today, choosing among a lesson list, a preparing
 * panel, a finished panel, an empty or error panel, and a purchase detail page. Cached study items
 * for the current bid are shown first, then the course manager is asked for fresh data. The reply
 * arrives on "/edu/course/study/page/get", is matched against mRequestId, and reaches
 * updateCourse, which picks the panel; each show method hides the other panels. onResume reloads
 * when the bid changed, when the last refresh is at least 300000 ms (five minutes) old, or when a
 * shared reload flag was set, for example by a finished section. Non-list panels are inflated
 * lazily from ViewStubs, and a pending app upgrade dialog is shown while the fragment is visible.
 */
package com.dw.edu.maths.main.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.module.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseFragment;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.course.KnowledgePathActivity;
import com.dw.edu.maths.dto.course.ICourse;
import com.dw.edu.maths.dto.course.api.CourseBegin;
import com.dw.edu.maths.dto.course.api.CourseFinish;
import com.dw.edu.maths.dto.course.api.CourseLesson;
import com.dw.edu.maths.dto.course.api.CourseLessonGuidance;
import com.dw.edu.maths.dto.course.api.CoursePrepare;
import com.dw.edu.maths.dto.course.api.CoursePurchasePage;
import com.dw.edu.maths.dto.course.api.CourseSku;
import com.dw.edu.maths.dto.course.api.CourseSkus;
import com.dw.edu.maths.dto.course.api.CourseStudyFlow;
import com.dw.edu.maths.dto.course.api.CourseStudyItem;
import com.dw.edu.maths.dto.course.api.CourseStudyPage;
import com.dw.edu.maths.dto.course.api.CourseStudyPageRes;
import com.dw.edu.maths.dto.member.IMember;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.engine.dao.CourseSkuDao;
import com.dw.edu.maths.engine.dao.CourseStudyItemDao;
import com.dw.edu.maths.main.fragment.adapter.CourseSkuAdapter;
import com.dw.edu.maths.main.fragment.adapter.CourseSkuItem;
import com.dw.edu.maths.main.fragment.adapter.today.EmptyCourseView;
import com.dw.edu.maths.main.fragment.adapter.today.FinishCourseView;
import com.dw.edu.maths.main.fragment.adapter.today.PrepareCourseView;
import com.dw.edu.maths.main.fragment.adapter.today.TodayBeginCardItem;
import com.dw.edu.maths.main.fragment.adapter.today.TodayBeginHeaderItem;
import com.dw.edu.maths.main.fragment.adapter.today.TodayBeginParentItem;
import com.dw.edu.maths.main.fragment.adapter.today.TodayBeginStudyTitleItem;
import com.dw.edu.maths.main.fragment.adapter.today.TodayNewAdapter;
import com.dw.edu.maths.main.fragment.adapter.today.items.TodayLessonItem;
import com.dw.edu.maths.order.OrderConfirmActivity;
import com.dw.edu.maths.sp.SettingSp;
import com.dw.edu.maths.util.BTViewUtils;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.util.bturl.BTUrl;
import com.dw.edu.maths.util.bturl.BTUrlHelper;
import com.dw.edu.maths.video.SimpleVideoActivity;
import com.dw.edu.maths.view.UpgradeHelper;
import com.dw.edu.maths.view.btwebview.WebViewEx;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.view.recyclerview.ScrollYLinearLayoutManager;
import com.dw.edu.maths.view.update.UpdateVersionItem;
import com.dw.edu.maths.web.Help;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TodayFragment extends BaseFragment {
    public static final int RESULT_NEXT = 0x123;

    /*Loading*/
    public View mLoadingView;

    /*List*/
    public RecyclerListView mListView;
    /**
     * Created in onViewCreated. onActivityCreated hands it the mItems list, so the code changes
     * the list by mutating mItems in place and then notifying this adapter.
     */
    public TodayNewAdapter mAdapter;

    /**
     * Id of the outstanding today-lesson request, with 0 meaning none is pending. The study-page
     * receiver drops replies whose id is 0 or differs from this one. onResume's timed refresh only
     * runs while this is 0.
     */
    public int mRequestId = 0;

    /**
     * Rows of the lesson list, held by reference in mAdapter, so they are cleared and refilled
     * rather than replaced.
     */
    public List<BaseItem> mItems;

    /**
     * Current child id from the baby manager. It keys the cache lookup, the requests and the DAO
     * updates. onResume compares it with the manager's value to spot a switch, and skips the timed
     * refresh while it is -1.
     */
    public long mBid;

    /**
     * Empty view inside the course detail page, looked up in showCourseDetail and driven by
     * setEmptyVisible.
     */
    public View mCourseEmptyView;
    /**
     * Set from mEmptyVs the first time showEmptyCourseView runs.
     */
    public EmptyCourseView mEmptyView;
    /**
     * Each stub here is set to null right after it is inflated, because a ViewStub can be inflated
     * only once. A non-null stub therefore means its panel does not exist yet.
     */
    public ViewStub mEmptyVs;

    /**
     * Both stay null until their stubs are first inflated; the hide methods are called on them
     * before that point.
     */
    public PrepareCourseView mPrepareCourseView;
    public FinishCourseView mFinishCourseView;

    public ViewStub mPrepareCourseVs;
    public ViewStub mFinishCourseVs;

    /**
     * URL of the parent guidance video from the last lesson shown by showBeginning; it is opened
     * when the parent-read row is tapped.
     */
    public String mParentReadVideoUrl;

    /**
     * Purchase detail page and its loading view, created from mCourseDetailVs in showCourseDetail.
     */
    public View mCourseDetail;
    public View mCourseLoadingView;
    public ViewStub mCourseDetailVs;

    /**
     * SKU chosen in the selection dialog. It is set either by preselection when exactly one SKU
     * exists or by a row tap. The buy button refuses to continue while it is null.
     */
    public CourseSku mSelectCourseSku;
    /**
     * Built when null. The dismiss listener sets it back to null, so the next call builds a fresh
     * dialog with the current SKU list.
     */
    public Dialog mSkuDialog;

    /**
     * Shown for lessons whose type is not STUDY, and hidden by the empty view.
     */
    public ImageView mIvReviewBg;
    /**
     * Created in onActivityCreated. The prepare, finish and empty panels call mutate() before
     * setting alpha 255 (opaque), so the change stays on this drawable instead of spreading to
     * drawables that share its state.
     */
    public ColorDrawable whiteBgDrawable;

    /**
     * Lesson id of the first study item of the shown lesson, or -1 until one is seen. It is passed
     * to KnowledgePathActivity when the study title row is tapped.
     */
    public long mLessonId = -1;

    /**
     * Created by the first upgrade dialog and reused for later ones; onDestroy releases its UI.
     */
    public UpgradeHelper mUpgradeHelper;
    /**
     * Builds the fragment with an empty argument bundle.
     */
    public static TodayFragment newInstance() {
        Bundle args = new Bundle();
        TodayFragment fragment = new TodayFragment();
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
        if (rootView == null) {
            return inflater.inflate(R.layout.fragment_today_main, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoadingView = findViewById(R.id.progress_view);
        ViewUtils.setOnTouchListenerReturnTrue(mLoadingView);

        mListView = (RecyclerListView) findViewById(R.id.list_view_fragment_today);
        ScrollYLinearLayoutManager layoutManager = new ScrollYLinearLayoutManager(getContext());
        mListView.setLayoutManager(layoutManager);
        // Top padding equals the status bar height, so the first row starts below the bar. With
        // clipToPadding off, rows still scroll through the padded strip. The bottom keeps 20 px of
        // room.
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
        mListView.setPadding(0, statusBarHeight, 0, 20);
        mListView.setClipToPadding(false);

        mAdapter = new TodayNewAdapter(mListView, getActivity(), false);
        mListView.setAdapter(mAdapter);
        mListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int pos) {
                // Taps can arrive after mItems was cleared or refilled, so the position is checked
                // against the current list.
                if (mItems == null || pos < 0 || pos >= mItems.size()) {
                    return;
                }
                BaseItem item = mItems.get(pos);
                // These type ids match the ones given in showBeginning: TYPE_PARENT_READ for the
                // parent guidance item and TYPE_STUDY_TITLE for the study title item.
                switch (item.itemType) {
                    case TodayNewAdapter.TYPE_PARENT_READ: {
                        // The parent-read row does nothing while no guidance URL has been seen.
                        if (!TextUtils.isEmpty(mParentReadVideoUrl)) {
                            watchParentReadVideo(mParentReadVideoUrl);
                        }
                        break;
                    }
                    case TodayNewAdapter.TYPE_STUDY_TITLE: {
                        if (item instanceof TodayBeginStudyTitleItem) {
                            startActivity(KnowledgePathActivity
                                    .getIntent(getContext(), mLessonId));
                        }
                        break;
                    }

                }
            }
        });

        mPrepareCourseVs = (ViewStub) findViewById(R.id.vs_today_fragment_prepare_course);
        mFinishCourseVs = (ViewStub) findViewById(R.id.vs_today_fragment_finish_course);
        mEmptyVs = (ViewStub) findViewById(R.id.vs_today_fragment_empty);

        mCourseDetailVs = (ViewStub) findViewById(R.id.vs_today_course_detail);

        mIvReviewBg = (ImageView) findViewById(R.id.iv_review_bg);
    }

    public final void watchParentReadVideo(String videoUrl) {
        startActivity(SimpleVideoActivity.buildIntent(getContext(), videoUrl, true, true));
    }

    /**
     * mItems must be created and handed to the adapter before loadDataAndRefresh, so that cached
     * rows go into the list the adapter draws. The purchase page for the same bid is requested
     * next to the study page.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBid = BTEngine.singleton().getBabyMgr().getCurrentBid();
        whiteBgDrawable = new ColorDrawable(Color.WHITE);
        mItems = new ArrayList<>();
        mAdapter.setItems(mItems);
        loadDataAndRefresh();
        BTEngine.singleton().getCourseMgr().getCoursePurchasePage(mBid);
    }

    /**
     * Decides whether to fetch again on return. A changed bid reloads from cache and requests
     * again. An unchanged, known bid refreshes once 300000 ms have passed since the stored refresh
     * time, if no request is pending. For example, resuming 299999 ms after the last refresh does
     * nothing, while resuming at 300000 ms refreshes.
     */
    @Override
    public void onResume() {
        super.onResume();
        long bid = BTEngine.singleton().getBabyMgr().getCurrentBid();
        boolean reload = false;
        // A new child's data must not sit next to the old rows, so the cache view is rebuilt, not
        // just re-requested.
        if (mBid != bid) {
            mBid = bid;
            loadDataAndRefresh();
            reload = true;
            // The shared reload flag is cleared here and in the timed branch, because this resume
            // already fetches. The flag check below would otherwise send a second request.
            BTEngine.singleton().getTempMgr().setTodayReLoad(false);
        } else if (mBid != -1){
            if ((System.currentTimeMillis() - BTEngine.singleton().getSpMgr().getCourseSp().getLastTodayDataRefreshTime() >= 300000)
                    && mRequestId == 0) {
                reload = true;
                BTEngine.singleton().getTempMgr().setTodayReLoad(false);
                refresh();
            }
        }

        // A reload flag set elsewhere, such as by a finished section or a purchase link, takes
        // effect only while the fragment is visible. If it is not visible, the flag stays set for
        // a later resume.
        if (isVisible() && !reload && BTEngine.singleton().getTempMgr().isTodayReLoad()) {
            BTEngine.singleton().getTempMgr().setTodayReLoad(false);
            refresh();
        }

        // The upgrade prompt is only offered while this tab is on screen.
        if (isVisible()){
            showDownloadDlg();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 2560, a successful result carries the lesson, course and section ids of
        // the finished section. Each id defaults to -1 when its extra is missing.
        if (requestCode == 2560) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                long lessonId = data.getLongExtra("extra_lessonId", -1);
                long courseId = data.getLongExtra("extra_courseId", -1);
                long sectionId = data.getLongExtra("extra_section", -1);

                updateDoneStatus(lessonId, courseId, sectionId);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUpgradeHelper != null) {
            mUpgradeHelper.releaseUI();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/course/study/page/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Only the reply to the latest request is used. With mRequestId at 7, a reply
                // tagged 5 is ignored, while a reply tagged 7 resets it to 0 and is applied.
                if (requestId == 0 || requestId != mRequestId) {
                    return;
                }
                // Clearing the id before handling lets onResume's timed refresh issue a new
                // request later.
                mRequestId = 0;
                ViewUtils.setViewGone(mLoadingView);
                if (isMessageOK(msg)) {
                    CourseStudyPageRes res = (CourseStudyPageRes) msg.obj;
                    updateCourse(res);
                } else {
                    // A server-supplied error text is preferred; without one, the error is shown
                    // from the code in arg1.
                    if (TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(getContext(), msg.arg1);
                    } else {
                        CommonUI.showError(getContext(), getErrorInfo(msg));
                    }

                    // On failure, rows already on screen stay. Only an empty screen falls back to
                    // updateCourse(null), which shows the network-error panel with a retry button.
                    if (mItems == null || mItems.isEmpty()) {
                        updateCourse(null);
                    }
                }
            }
        });

        registerMessageReceiver("/edu/course/section/done", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    // No request is sent here. The flag makes the next visible onResume refresh.
                    BTEngine.singleton().getTempMgr().setTodayReLoad(true);
                }
            }
        });

        registerMessageReceiver(IMember.APIPATH_EDU_COURSE_ORDER_PAY_GET, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only a pay message whose arg1 is 0 triggers a refresh.
                if (msg.arg1 != 0) {
                    return;
                }
                refresh();
            }
        });
    }

    /**
     * Shows cached content straight away, then asks for fresh data. The reply later replaces the
     * rows through updateCourse.
     */
    public final void loadDataAndRefresh() {
        loadData();
        refresh();

    }

    public final void refresh() {
        // Storing the new id replaces any older one, so a late reply to an earlier request is
        // dropped by the receiver.
        mRequestId = BTEngine.singleton().getCourseMgr().requestTodayLesson(mBid);
    }

    /**
     * Clears the rows and notifies the adapter at once, so rows of a previous child are not drawn.
     * Only a cached page in the BEGINNING shape is rendered. A missing cache, study page or begin
     * section leaves the loading overlay up until the reply arrives.
     */
    public final void loadData() {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        CourseStudyPageRes cache = BTEngine.singleton().getCourseMgr().getCacheStudyItems(mBid);
        if (cache == null) {
            ViewUtils.setViewVisible(mLoadingView);
        } else {
            ViewUtils.setViewGone(mLoadingView);
            CourseStudyPage studyPage = cache.getStudyPage();
            if (studyPage != null) {
                if (studyPage.getBegin() != null) {
                    showBeginning(studyPage.getBegin());
                } else {
                    ViewUtils.setViewVisible(mLoadingView);
                }
            } else {
                ViewUtils.setViewVisible(mLoadingView);
            }
        }
    }

    /**
     * Rebuilds the screen from a study-page reply. A null reply means the request failed and shows
     * the error panel. A reply with a study page is dispatched on its status: BEGINNING to the
     * list, PREPARING and FINISHED to their panels, and a null status or missing section to the
     * plain empty panel. A reply without a study page shows the purchase page, if one is present.
     */
    public final void updateCourse(CourseStudyPageRes res) {
        if (mItems == null) {
            mItems = new ArrayList<>();
            if (mAdapter != null) {
                mAdapter.setItems(mItems);
            }
        } else {
            mItems.clear();
        }

        if (res != null) {
            CourseStudyPage studyPage = res.getStudyPage();
            if (studyPage != null) {
                Integer status = studyPage.getStatus();
                if (status == null) {
                    showEmptyCourseView(false);
                } else if (status == ICourse.CourseStatus.BEGINNING) {
                    showBeginning(studyPage.getBegin());
                } else if (status == ICourse.CourseStatus.PREPARING) {
                    CoursePrepare coursePrepare = studyPage.getPrepare();
                    if (coursePrepare == null) {
                        showEmptyCourseView(false);
                    } else {
                        // A missing server time falls back to the device clock.
                        showPrepareCourseView(res.getServerTime()==null?new Date():res.getServerTime(), coursePrepare);
                    }
                } else if (status == ICourse.CourseStatus.FINISHED) {
                    CourseFinish finish = studyPage.getFinish();
                    if (finish == null) {
                        showEmptyCourseView(false);
                    } else {
                        showCourseFinishView(finish);
                    }
                }
            } else {
                CoursePurchasePage purchasePage = res.getPurchasePage();
                if (purchasePage != null) {
                    // A missing buttonDisabled is taken as disabled. The buy button is enabled
                    // only when the server sends false explicitly; for example, null becomes true,
                    // and setEnabled(false) follows.
                    showCourseDetail(purchasePage.getButtonDisabled() == null ? true : purchasePage.getButtonDisabled(),
                            purchasePage.getButtonValue(),
                            purchasePage.getIntroductionUrl(),
                            purchasePage.getButtonUrl());
                }
            }
        } else {
            showEmptyCourseView(true);
        }

        // The adapter is notified and the list scrolls to the top in every branch, even when a
        // panel hides the list.
        final BaseRecyclerAdapter adapter = mAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (mItems != null) {
                mListView.scrollToPosition(0);
            }
        }
    }

    /**
     * Appends rows in a fixed order: header, then parent-read if guidance exists, then study title
     * if non-empty, then one card holding all study items if there are any. It does not clear
     * mItems, so callers clear it first. For example, a lesson with guidance, an empty flow title
     * and three items yields header, parent-read and card.
     */
    public final void showBeginning(CourseBegin begin) {
        hidePrepareCourseView();
        hideEmptyCourseView();
        hideFinishCourseView();
        hideCourseDetail();
        ViewUtils.setViewVisible(mListView);
        if (begin != null) {
            CourseLesson lesson = begin.getLesson();
            if (lesson == null) {
                showEmptyCourseView(false);
            } else {
                // A missing type counts as STUDY. Any other type shows the review background.
                Integer type = lesson.getType();
                if (type == null) {
                    type = ICourse.LessonType.STUDY;
                }
                if (type == ICourse.LessonType.STUDY) {
                    ViewUtils.setViewGone(mIvReviewBg);
                } else {
                    ViewUtils.setViewVisible(mIvReviewBg);
                }
                String title = lesson.getTitle();
                String desc = lesson.getDesc();
                mItems.add(new TodayBeginHeaderItem(TodayNewAdapter.TYPE_TITLE, title, desc));
                CourseLessonGuidance guidance = lesson.getGuidance();
                if (guidance != null) {
                    mParentReadVideoUrl = guidance.getUrl();
                    mItems.add(new TodayBeginParentItem(TodayNewAdapter.TYPE_PARENT_READ, guidance, getContext()));
                }

                CourseStudyFlow studyFlow = lesson.getStudyFlow();
                if (studyFlow != null) {
                    String courseTitle = studyFlow.getTitle();
                    if (!TextUtils.isEmpty(courseTitle)) {
                        mItems.add(new TodayBeginStudyTitleItem(TodayNewAdapter.TYPE_STUDY_TITLE, courseTitle));
                    }
                    List<CourseStudyItem> studyItems = studyFlow.getStudyItems();
                    if (studyItems != null && !studyItems.isEmpty()) {
                        // Only the first study item sets mLessonId. A null first item leaves the
                        // previous value in place.
                        CourseStudyItem item = studyItems.get(0);
                        if (item != null) {
                            mLessonId = item.getLessonId();
                        }

                        mItems.add(new TodayBeginCardItem(TodayNewAdapter.TYPE_CARD, studyItems));
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        } else {
            showEmptyCourseView(false);
        }

    }

    /**
     * Marks one section as done in two places. The stored study item is updated on a background
     * executor. On the calling thread, the first TodayLessonItem whose lesson, course and section
     * ids all match is flagged done and redrawn alone through notifyItemChanged. When no row
     * matches, pos stays -1 and nothing is redrawn.
     */
    public final void updateDoneStatus(final long lessonId, final long courseId, final long sectionId) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // mBid is read when the task runs, not when it is queued.
                CourseStudyItem item = CourseStudyItemDao.Instance().queryStudyItem(mBid, courseId, lessonId, sectionId);
                if (item != null) {
                    item.setStatus(ICourse.SectionDoneStatus.DONE);
                    CourseStudyItemDao.Instance().updateStudyItem(mBid, item);
                }
            }
        });

        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        int pos = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item instanceof TodayLessonItem) {
                TodayLessonItem lessonItem = (TodayLessonItem) item;
                if (lessonItem.lessonId == lessonId && lessonItem.courseId == courseId
                        && lessonItem.sectionId == sectionId) {
                    pos = i;
                    lessonItem.isDone = true;
                    break;
                }
            }
        }

        if (mAdapter != null && pos != -1) {
            mAdapter.notifyItemChanged(pos);
        }
    }

    /**
     * Builds a bottom sheet for choosing a SKU, listing the SKUs stored in CourseSkuDao. The close
     * icon dismisses it. The buy button opens OrderConfirmActivity for the selected SKU, or shows
     * a tip when none is chosen. When mSkuDialog already exists, that dialog is shown again as it
     * was.
     */
    public final void showSkuSelectDialog() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sku_select_layout, null);

        if (mSkuDialog == null) {
            mSkuDialog = new Dialog(context);
            mSkuDialog.setCancelable(false);
            mSkuDialog.setCanceledOnTouchOutside(true);
            final Window window = mSkuDialog.getWindow();
            RecyclerListView list = (RecyclerListView) dialogLayout.findViewById(R.id.pay_method_list);

            ImageView ivClose = (ImageView) dialogLayout.findViewById(R.id.ic_dialog_close);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    mSkuDialog.dismiss();
                }
            });


            TextView buyBtn = (TextView) dialogLayout.findViewById(R.id.tv_pay);
            buyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    if (mSelectCourseSku != null) {
                        mSkuDialog.dismiss();

                        startActivity(OrderConfirmActivity.buildIntent(getContext(), mSelectCourseSku));

                    } else {
                        ToastUtils.show(getContext(), R.string.choose_course_tips);
                    }
                }
            });

            // bindData
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            list.setLayoutManager(linearLayoutManager);
            List<BaseItem> skuItems = new ArrayList<>();
            final CourseSkuAdapter adapter = new CourseSkuAdapter(list);
            adapter.setItems(skuItems);
            list.setAdapter(adapter);

            CourseSkus courseSkuList = CourseSkuDao.getInstance().queryAllCourseSku();
            if (courseSkuList != null) {
                List<CourseSku> courseSkus = courseSkuList.getCourseSkus();
                // Example: a single stored SKU is preselected and copied into mSelectCourseSku.
                // With two SKUs, both start unselected until one is tapped.
                for (int i=0;courseSkus!=null&&i<courseSkus.size();i++) {
                    CourseSku courseSku = courseSkus.get(i);
                    if (courseSku != null) {
                        CourseSkuItem item = new CourseSkuItem(CourseSkuAdapter.TYPE_SKU_ITEM, courseSku);
                        // preselect when there is only one sku
                        if (i == 0&& courseSkus.size() == 1) {
                            item.setSelect(true);
                            mSelectCourseSku = item.getCourseSku();
                        } else {
                            item.setSelect(false);
                        }
                        skuItems.add(item);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            list.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder holder, int pos) {
                    if (pos < 0 || pos >= skuItems.size()) {
                        return;
                    }

                    // Keeps single selection: the tapped row becomes selected and every other row
                    // is cleared, then the whole list is redrawn.
                    for (int i=0;i< skuItems.size();i++) {
                        BaseItem item = skuItems.get(i);
                        if (item instanceof CourseSkuItem) {
                            CourseSkuItem skuItem = (CourseSkuItem) item;
                            if (i == pos) {
                                skuItem.setSelect(true);
                                mSelectCourseSku = skuItem.getCourseSku();
                            } else {
                                skuItem.setSelect(false);
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            });

            if (window != null) {
                // requestFeature must run before setContentView on the window. The fully
                // transparent background lets the layout draw its own shape. Bottom gravity, full
                // width and wrapped height make the dialog sit as a sheet along the bottom edge.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                window.setContentView(dialogLayout);
            }
            mSkuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dropping the reference makes the next showSkuSelectDialog build a new
                    // dialog.
                    mSkuDialog = null;
                }
            });

        }

        mSkuDialog.show();
    }

    /**
     * Shows the purchase page and hides the list and the other panels. The page is inflated once,
     * but its button text, enabled state, click handler and web listener are bound again on every
     * call. An empty btnUrl, or no context, opens the SKU dialog. Otherwise the link is handed to
     * BTUrlHelper: success sets the today and map reload flags, and failure falls back to the
     * dialog.
     */
    public final void showCourseDetail(boolean btnDisabled, String btnValue, String introUrl, final String btnUrl) {
        hidePrepareCourseView();
        hideEmptyCourseView();
        hideFinishCourseView();

        ViewUtils.setViewGone(mListView);

        if (mCourseDetailVs != null) {
            mCourseDetail = mCourseDetailVs.inflate();
            mCourseDetailVs = null;
        }

        ViewUtils.setViewVisible(mCourseDetail);

        TextView btn = (TextView) mCourseDetail.findViewById(R.id.tv_course_status);
        mCourseEmptyView = mCourseDetail.findViewById(R.id.course_detail_empty);

        mCourseLoadingView = mCourseDetail.findViewById(R.id.course_detail_progress);

        btn.setText(btnValue);
        btn.setEnabled(!btnDisabled);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                Context context = getContext();
                if (TextUtils.isEmpty(btnUrl) || context == null) {
                    showSkuSelectDialog();
                } else {
                    BTUrlHelper helper = new BTUrlHelper(context);
                    boolean success = helper.loadBTUrl(btnUrl);
                    if (success) {
                        // 刷新首页
                        BTEngine.singleton().getTempMgr().setTodayReLoad(true);
                        // 刷新地图
                        BTEngine.singleton().getTempMgr().setMapReLoad(true);
                    } else {
                        // unsupported url, show sku dialog
                        showSkuSelectDialog();
                    }
                }

            }
        });

        WebViewEx detailWeb = (WebViewEx) mCourseDetail.findViewById(R.id.wv_course_detail);
        // With no introduction URL, the web view is left unloaded.
        if (!TextUtils.isEmpty(introUrl)) {
            detailWeb.loadUrl(introUrl);
        }
        detailWeb.setBTWebViewListener(new WebViewEx.BTWebViewListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebViewEx view, String url, Bitmap favicon) {
                // At page start, having a network hides the empty view. Without one, loading is
                // hidden and the empty view with retry is shown.
                if (NetWorkUtils.networkIsAvailable(getActivity())) {
                    setEmptyVisible(false, false);
                } else {
                    setLoadingVisible(false);
                    setEmptyVisible(true, true);
                }
            }

            @Override
            public void onPageFinished(WebViewEx view, String url) {
                setLoadingVisible(false);
            }

            @Override
            public void onProgressChanged(WebViewEx view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebViewEx view, String title) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors change the screen only when the device is offline. Errors while
                // online leave the page as it is.
                if (!NetWorkUtils.networkIsAvailable(getActivity())) {
                    setEmptyVisible(true, true);
                    setLoadingVisible(false);
                }
            }

            @Override
            public boolean shouldLoadingBTUrl(WebViewEx view, BTUrl btUrl) {
                // App-specific links are started as intents, and the result of startIntent is
                // returned to the web view.
                return btUrl.startIntent(getActivity());
            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }
        });
    }

    public final void setEmptyVisible(boolean show, boolean hasRetry) {
        // Passes no retry listener to the helper.
        BTViewUtils.setEmptyViewVisible(mCourseEmptyView, getContext(), show, hasRetry, null);
    }

    /**
     * Does nothing until the detail page has supplied its loading view. Visibility is changed only
     * when it differs; for showing, INVISIBLE counts as hidden just like GONE.
     */
    public final void setLoadingVisible(boolean show) {
        if (mCourseLoadingView == null) {
            return;
        }
        if (show) {
            if (mCourseLoadingView.getVisibility() == View.GONE || mCourseLoadingView.getVisibility() == View.INVISIBLE) {
                mCourseLoadingView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mCourseLoadingView.getVisibility() == View.VISIBLE) {
                mCourseLoadingView.setVisibility(View.GONE);
            }
        }
    }

    public final void hideCourseDetail() {
        ViewUtils.setViewGone(mCourseDetail);
    }

    /**
     * Shows the preparing panel and hides the list and the other panels. The click handlers are
     * attached once, when the stub inflates: join and assistant open help pages from URLs on the
     * CoursePrepare, and introduction plays its guidance video when a URL exists. Each call then
     * refreshes the panel through setInfo with the server time.
     */
    public final void showPrepareCourseView(Date serverTime, final CoursePrepare prepare) {
        hideEmptyCourseView();
        hideFinishCourseView();
        hideCourseDetail();

        ViewUtils.setViewGone(mListView);

        whiteBgDrawable.mutate().setAlpha(255);
        if (mPrepareCourseVs != null) {
            mPrepareCourseView = (PrepareCourseView) mPrepareCourseVs.inflate();
            mPrepareCourseView.setOnPrepareCourseButtonClick(new PrepareCourseView.OnPrepareCourseButtonClick() {
                @Override
                public void onJoinClick() {
                    // show start task list
                    Intent intent = Help.buildIntent(getContext(), getString(R.string.join_course_progress), prepare.getStartStepUrl());
                    startActivity(intent);
                }

                @Override
                public void onMyAssistClick() {
                    // mine assist teach
                    Intent intent = Help.buildIntent(getContext(), getString(R.string.add_assistant_teacher), prepare.getTeachingUrl());
                    startActivity(intent);
                }

                @Override
                public void onCourseIntroduce() {
                    // course introduce
                    CourseLessonGuidance guidance = prepare.getGuidance();
                    if (guidance != null) {
                        String url = guidance.getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = SimpleVideoActivity.buildIntent(getContext(), url, true, true);
                            startActivity(intent);
                        }

                    }
                }
            });
            mPrepareCourseVs = null;
        }
        ViewUtils.setViewVisible(mPrepareCourseView);
        if (mPrepareCourseView != null) {
            mPrepareCourseView.setInfo(serverTime, prepare);
        }
    }

    public final void hidePrepareCourseView() {
        ViewUtils.setViewGone(mPrepareCourseView);
    }

    /**
     * Shows the finished panel and hides the list and the other panels. The panel is inflated on
     * first use and then filled through setInfo on every call.
     */
    public final void showCourseFinishView(CourseFinish courseFinish) {
        hidePrepareCourseView();
        hideEmptyCourseView();
        hideCourseDetail();

        ViewUtils.setViewGone(mListView);

        whiteBgDrawable.mutate().setAlpha(255);
        if (mFinishCourseVs != null) {
            mFinishCourseView = (FinishCourseView) mFinishCourseVs.inflate();
            ViewUtils.setOnTouchListenerReturnTrue(mFinishCourseView);
            mFinishCourseVs = null;
        }

        ViewUtils.setViewVisible(mFinishCourseView);
        if (mFinishCourseView != null) {
            mFinishCourseView.setInfo(courseFinish);
        }

    }

    public final void hideFinishCourseView() {
        ViewUtils.setViewGone(mFinishCourseView);
    }

    /**
     * Shows the empty panel and hides the list, the review background and the other panels. With
     * isError the panel offers a retry; otherwise it shows the normal empty state.
     */
    public final void showEmptyCourseView(boolean isError) {
        hidePrepareCourseView();
        hideFinishCourseView();
        hideCourseDetail();

        ViewUtils.setViewGone(mListView);
        ViewUtils.setViewGone(mIvReviewBg);

        whiteBgDrawable.mutate().setAlpha(255);
        if (mEmptyVs != null) {
            mEmptyView = (EmptyCourseView) mEmptyVs.inflate();
            mEmptyVs = null;
            ViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        }
        if (isError) {
            mEmptyView.showNetErrorEmpty(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    // The retry assigns mRequestId itself, so the study-page receiver accepts the
                    // reply, and it shows the loading overlay until that reply arrives.
                    mRequestId = BTEngine.singleton().getCourseMgr().requestTodayLesson(mBid);
                    ViewUtils.setViewVisible(mLoadingView);
                }
            });
        } else {
            mEmptyView.showNormalEmpty();
        }

        ViewUtils.setViewVisible(mEmptyView);
    }

    public final void hideEmptyCourseView() {
        ViewUtils.setViewGone(mEmptyView);
    }

    /**
     * Shows the upgrade prompt at most once per stored update record. A prompt needs a new version
     * flag, a last version code above the installed one, an unshown record and a context. For
     * example, installed code 40 and record code 41, not yet shown, open the dialog. The record is
     * marked shown and saved first, so the next resume skips it.
     */
    public final void showDownloadDlg(){
        SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
        UpdateVersionItem item = settingSp.getUpdateVersionItem();
        if (item != null && item.isHasNewVersion() && item.getLastVersionCode() > BTEngine.singleton().getSpMgr().getPersistSp().getVersionCode()
                && !item.isShown() && getContext() != null) {
            item.setShown(true);
            settingSp.setUpdateVersionItem(item);

            // The first prompt creates the helper through CommonUI, and later prompts reuse it.
            if (mUpgradeHelper == null) {
                mUpgradeHelper = CommonUI.showDownloadAPKDlg(getContext(), item.getDownloadUrl()
                        , item.getDes()
                        , item.getUpgradeTitle()
                        , item.getUpdateButtonText()
                        , item.getEncryptionCode()
                        , item.getVersion()
                        , item.getLogTrackInfo()
                        , item.isCanCancel()
                );
            } else {
                mUpgradeHelper.showUpgradeDialog(getContext(), item.getDownloadUrl()
                        , item.getDes()
                        , item.getUpgradeTitle()
                        , item.getUpdateButtonText()
                        , item.getEncryptionCode()
                        , item.getVersion()
                        , item.getLogTrackInfo()
                        , item.isCanCancel()
                );
            }

        }
    }

    @Override
    public String getPageName() {
        return "Math_Tab_Study";
    }
}
