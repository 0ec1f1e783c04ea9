/*
 * Shows one lesson as a list. loadData sends a lesson request and keeps its id, and the registered
 * receiver matches the reply by that id. updateCourse then rebuilds the shared mItems list into
 * header, parent-read, study-title and card rows, or switches to an empty view. mItems is the same
 * list object the adapter displays, so rebuilding it in place and notifying the adapter is how the
 * screen updates. A section-done message only raises mNeedRefreshData, and the reload happens on
 * the next onResume. Row clicks open the parent-read video or the knowledge path for mLessonId.
 */
package com.dw.edu.maths.main.fragment.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseFragment;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.course.KnowledgePathActivity;
import com.dw.edu.maths.dto.course.ICourse;
import com.dw.edu.maths.dto.course.api.CourseLesson;
import com.dw.edu.maths.dto.course.api.CourseLessonGuidance;
import com.dw.edu.maths.dto.course.api.CourseLessonRes;
import com.dw.edu.maths.dto.course.api.CourseStudyFlow;
import com.dw.edu.maths.dto.course.api.CourseStudyItem;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.main.fragment.adapter.today.EmptyCourseView;
import com.dw.edu.maths.main.fragment.adapter.today.TodayBeginCardItem;
import com.dw.edu.maths.main.fragment.adapter.today.TodayBeginHeaderItem;
import com.dw.edu.maths.main.fragment.adapter.today.TodayBeginParentItem;
import com.dw.edu.maths.main.fragment.adapter.today.TodayBeginStudyTitleItem;
import com.dw.edu.maths.main.fragment.adapter.today.TodayNewAdapter;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.video.SimpleVideoActivity;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.view.recyclerview.ScrollYLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class LessonNewFragment extends BaseFragment {
    /**
     * Id of the lesson request in flight. 0 means none is pending, and replies with any other id
     * are ignored.
     */
    public int mRequestId = 0;
    public int mRequestAucUrlId = 0;
    /**
     * Both ids come from the fragment arguments. mLessonId may later be replaced by the first
     * study item's lesson id.
     */
    public long mLessonId = -1;
    public long mCourseId = -1;

    public View mLoadingView;
    public EmptyCourseView mEmptyView;
    public ViewStub mEmptyVs;
    public RecyclerListView mListView;
    public TodayNewAdapter mAdapter;
    public ImageView mIvReviewBg;
    public ColorDrawable whiteBgDrawable;
    //家长朗读视频URL
    public String mParentReadVideoUrl;
    /**
     * Shared with mAdapter by reference, so it is cleared and refilled rather than replaced.
     */
    public List<BaseItem> mItems;
    public long mBid;//当前宝宝id

    /**
     * Set when a section is reported done and consumed by onResume, so the reload waits until the
     * page is shown again.
     */
    public boolean mNeedRefreshData;

    public static LessonNewFragment newInstance(long courseId,long lessonId) {
        Bundle bundle = new Bundle();
        bundle.putLong("extra_lesson_id", lessonId);
        bundle.putLong("extra_course_id", courseId);
        LessonNewFragment fragment = new LessonNewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A previously created rootView is reused instead of inflating the layout again.
        if (rootView == null) {
            return inflater.inflate(R.layout.fragment_lesson_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ids are read here, before any request is sent. Without arguments they stay -1, and
        // loadData sends nothing.
        if(getArguments()!=null){
            mLessonId = getArguments().getLong("extra_lesson_id", -1);
            mCourseId = getArguments().getLong("extra_course_id", -1);
        }
        mLoadingView = findViewById(R.id.progress_view);
        ViewUtils.setOnTouchListenerReturnTrue(mLoadingView);
        mListView = findViewById(R.id.list_view_fragment_today);
        ScrollYLinearLayoutManager linearLayoutManager = new ScrollYLinearLayoutManager(getContext());
        mListView.setLayoutManager(linearLayoutManager);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
        // Top padding equal to the status bar height keeps the first row below the status bar.
        // Turning off clip-to-padding lets rows scroll through that padding.
        mListView.setPadding(0, statusBarHeight, 0, 20);
        mListView.setClipToPadding(false);
        mAdapter = new TodayNewAdapter(mListView, getActivity(), true);
        mListView.setAdapter(mAdapter);
        mListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Positions index mItems, the same list the adapter shows, so an out-of-range
                // position is dropped rather than read.
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                BaseItem item = mItems.get(position);
                switch (item.itemType) {
                    // TYPE_PARENT_READ rows open the parent-read video only when guidance supplied
                    // a URL.
                    case TodayNewAdapter.TYPE_PARENT_READ:
                        if (!TextUtils.isEmpty(mParentReadVideoUrl)) {
                            watchParentReadVideo(mParentReadVideoUrl);
                        }
                        break;
                    // The study-title row opens the knowledge path for the current mLessonId,
                    // which may be the id taken from the first study item.
                    case TodayNewAdapter.TYPE_STUDY_TITLE:
                        if (item instanceof TodayBeginStudyTitleItem) {
                            startActivity(KnowledgePathActivity.getIntent(getContext(),mLessonId));
                        }
                        break;
                }
            }
        });
        mEmptyVs = findViewById(R.id.vs_today_fragment_empty);
        mIvReviewBg = findViewById(R.id.iv_review_bg);
    }


    public final void watchParentReadVideo(String url) {
        startActivity(SimpleVideoActivity.buildIntent(getContext(), url,true, true));
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The current baby id is read once here and sent with every lesson request this fragment
        // makes.
        mBid = BTEngine.singleton().getBabyMgr().getCurrentBid();
        whiteBgDrawable = new ColorDrawable(Color.WHITE);
        // The list is created and handed to the adapter before loadData, so the reply can fill it
        // in place. onActivityCreated runs after onViewCreated, so mAdapter already exists here.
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
        // The flag is cleared after loadData starts, so several section-done messages between
        // resumes lead to a single reload.
        if(mNeedRefreshData) {
            loadData();
            mNeedRefreshData=false;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        //获取课程接口
        registerMessageReceiver("/edu/course/lesson/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A reply is handled only when its requestId is non-zero and equals the pending
                // one. Resetting mRequestId to 0 makes a repeated reply for the same id fall
                // through.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    ViewUtils.setViewGone(mLoadingView);
                    if(isMessageOK(msg)){
                        CourseLessonRes result = (CourseLessonRes) msg.obj;
                        updateCourse(result);
                    }else{
                        showEmptyCourseView(true);
                        // A server error text is preferred. Otherwise the error is shown from the
                        // numeric code in arg1.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        } else {
                            CommonUI.showError(getContext(), msg.arg1);
                        }
                    }
                }
            }
        });


        registerMessageReceiver("/edu/course/section/done", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                    // Only the flag is set here; the message content is not read.
                    mNeedRefreshData=true;
            }
        });
    }

    public final void loadData(){
        ViewUtils.setViewVisible(mLoadingView);
        // With no positive lesson id, no request is sent and the loading view is hidden again
        // right away.
        if(mLessonId>0) {
            mRequestId = BTEngine.singleton().getCourseMgr().requestCourseLesson(mBid,mCourseId,mLessonId);
        } else {
            ViewUtils.setViewGone(mLoadingView);
        }
    }

    public final void updateCourse(CourseLessonRes result) {
        // If mItems was never created, a new list is made and given to the adapter. Otherwise the
        // existing list is cleared, so the adapter keeps the same reference.
        if(mItems == null){
            mItems = new ArrayList<>();
            if(mAdapter!=null){
                mAdapter.setItems(mItems);
            }
        }else{
            mItems.clear();
        }
        // A null reply is treated as a network error with retry. Otherwise the reply's server time
        // is stored before any rows are built, and a reply without a lesson shows the plain empty
        // view.
        if (result != null) {
            //更新当前时间
            BTEngine.singleton().getSpMgr().getCourseSp().setCurrentTime(result.getServerTime());
            CourseLesson lesson = result.getLesson();

            if (lesson != null) {
                showBeginning(lesson);
            } else {
                showEmptyCourseView(false);
            }
        } else {
            showEmptyCourseView(true);
        }
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
            if (mItems != null) {
                // The list returns to the top after each rebuild.
                mListView.scrollToPosition(0);
            }
        }
    }


    public final void showBeginning(CourseLesson lesson) {
        hideEmptyCourseView();
        ViewUtils.setViewVisible(mListView);
        if (lesson != null) {
            // A missing type counts as STUDY. Any other type shows the review background.
            int lessonType = lesson.getType() == null ? ICourse.LessonType.STUDY : lesson.getType();
            if (lessonType == ICourse.LessonType.STUDY) {
                ViewUtils.setViewGone(mIvReviewBg);
            } else {
                ViewUtils.setViewVisible(mIvReviewBg);
            }
            String title = lesson.getTitle();
            String desc=lesson.getDesc();
            // Row item types run TYPE_TITLE to TYPE_CARD in this order; the click handler relies on
            // TYPE_PARENT_READ and TYPE_STUDY_TITLE.
            mItems.add(new TodayBeginHeaderItem(TodayNewAdapter.TYPE_TITLE, title, desc));
            // Guidance adds the parent-read row and stores its video URL for clicks. Without
            // guidance, the URL from an earlier load remains.
            CourseLessonGuidance guidance = lesson.getGuidance();
            if(guidance!=null){
                mParentReadVideoUrl=guidance.getUrl();
                mItems.add(new TodayBeginParentItem(TodayNewAdapter.TYPE_PARENT_READ, guidance,getContext()));
            }
            CourseStudyFlow studyFlow = lesson.getStudyFlow();
            if(studyFlow!=null) {
                String studyFlowTitle = studyFlow.getTitle();
                if(!TextUtils.isEmpty(studyFlowTitle)){
                    mItems.add(new TodayBeginStudyTitleItem(TodayNewAdapter.TYPE_STUDY_TITLE, studyFlowTitle));
                }
                List<CourseStudyItem> studyItems = studyFlow.getStudyItems();
                // The card row gets the whole study item list. The first item's lesson id replaces
                // mLessonId, so later reloads, retries and knowledge-path clicks use that id.
                if (studyItems != null && !studyItems.isEmpty()) {
                    CourseStudyItem courseStudyItem = studyItems.get(0);
                    if(courseStudyItem!=null){
                        mLessonId = courseStudyItem.getLessonId();
                    }
                    mItems.add(new TodayBeginCardItem(TodayNewAdapter.TYPE_CARD, studyItems));
                }
            }
            // The adapter is notified here and again by updateCourse after this returns.
            mAdapter.notifyDataSetChanged();
        } else {
            showEmptyCourseView(false);
        }
    }

    public final void showEmptyCourseView(boolean isNetError) {
        ViewUtils.setViewGone(mListView);
        ViewUtils.setViewGone(mIvReviewBg);
        // mutate gives this drawable its own state before its alpha is set to fully opaque.
        whiteBgDrawable.mutate().setAlpha(255);
        // A ViewStub can be inflated only once, so it is set to null after inflation and later
        // calls reuse mEmptyView.
        if (mEmptyVs != null) {
            mEmptyView = (EmptyCourseView) mEmptyVs.inflate();
            mEmptyVs = null;
            ViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        }
        if (isNetError) {
            mEmptyView.showNetErrorEmpty(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    // Retry stores the new request id so the reply handler accepts it. This call
                    // requests the same lesson as loadData.
                    mRequestId = BTEngine.singleton().getCourseMgr().requestCourseLesson(mBid,mCourseId,mLessonId);
                    // The loading view is shown again until the matching reply arrives and hides
                    // it.
                    ViewUtils.setViewVisible(mLoadingView);
                }
            });
        } else {
            mEmptyView.showNormalEmpty();
        }
        ViewUtils.setViewVisible(mEmptyView);
    }


    public final void hideEmptyCourseView() {
        // Only the empty view is hidden; showBeginning makes the list visible itself.
        ViewUtils.setViewGone(mEmptyView);
    }

}
