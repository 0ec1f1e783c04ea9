/*
 * Shows a section's preparation steps one page at a time, as a course section's training preview.
 * onCreate reads the ids from the launching intent, registers a local close receiver and requests
 * the section detail. The matching message listener accepts only a type-4 section and records its
 * done status. It passes the JSON data to updateList, which parses it into a CourseSectionTraining
 * and draws step 0 through updateUi. Each tap on the bottom bar advances the shared step field and
 * redraws. On the last step, the same tap opens the finish page, but only when the section counts
 * as done. mRequestId links each request to its reply: it is zero when no request is pending.
 */
package com.dw.edu.maths.edustudy.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;
import com.dw.edu.maths.baselibrary.imageloader.ImageLoader2Utils;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.course.api.CourseSection;
import com.dw.edu.maths.edubean.course.api.CourseSectionTraining;
import com.dw.edu.maths.edubean.course.api.CourseSectionTrainingPrepare;
import com.dw.edu.maths.edubean.course.api.CourseToolBox;
import com.dw.edu.maths.edubean.course.api.CourseToolItem;
import com.dw.edu.maths.edubean.imageloader.FileModel;
import com.dw.edu.maths.edustudy.InteractionFinishActivity;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.SectionConstants;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.edustudy.extension.adapter.ExtensionToolAdapter;
import com.dw.edu.maths.edustudy.extension.adapter.ExtensionToolItem;
import com.dw.edu.maths.edustudy.target.OutWardStudyTargetActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 准备课，闯关任务
 */
public class OutwardTrainingActivity extends BaseActivity {

    /**
     * The lesson, course, section and bid ids default to -1 and are filled from intent extras in
     * initData. They are sent with every detail request and passed on to the finish page and the
     * back result.
     */
    private long mLessonId = -1;
    private long mCourseId = -1;
    private long mSectionId = -1;
    private long mBid = -1;
    /**
     * Index of the prepare step currently on screen. Only the bottom-bar click changes it, and
     * updateUi compares it with mAllStep - 1 to decide the bottom bar's state.
     */
    private int step=0;
    /**
     * Number of prepare steps, taken from the parsed data in updateList; it stays 0 until a reply
     * has been parsed.
     */
    private int mAllStep=0;
    private TextView mBottomBtn;
    private View mEmptyView;
    private View mLoadingView;
    /**
     * Zero means no request is pending. It is set when a request starts, cleared when the reply
     * with the same id arrives, and the retry click only fires while it is zero.
     */
    private int mRequestId = 0;
    private View mBottomView;
    private ImageView mIvNext;
    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private ImageView mIvTopImage;
    private TextView mTvKnowledgeCount;
    private TextView mTvMissionCount;
    private View mFirstView;
    private View mSecondView;
    private TextView mTvToolsName;
    private ExtensionToolAdapter mExtensionToolAdapter;
    /**
     * This list is handed to the adapter in initViews; updateUi clears and refills this same
     * instance, then calls notifyDataSetChanged.
     */
    private List<BaseItem> mToolItems;
    private CourseSectionTraining mTraining;
    private String mSubTitle;
    /**
     * Type of the prepare step being shown, or -1 when the step has no type. Type 1 is the counts
     * page, which also logs a View event in onResume.
     */
    private int mCurrentPageType;
    /**
     * Copied from the section reply, with null treated as 1; a value of 1 or 2 turns on the final
     * button.
     */
    private int mSectionDoneStatus;
    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private CloseBroadcastReceiver closeReceiver = new CloseBroadcastReceiver(this);
    /**
     * The most recent type-1 prepare drawn by updateUi, passed to the target page by the report
     * click. It stays null until a type-1 step has been shown.
     */
    private CourseSectionTrainingPrepare targetPrepare;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outward_training_layout);
        initViews();
        initData();
        // The request must come after initData, because the ids are read there. Its reply arrives
        // through the listeners set up in onRegisterMessageReceiver.
        mRequestId = StudyEngine.singleton().getCourseMgr().requestSectionDetailV2(mBid,mLessonId,mCourseId,mSectionId);
        BTViewUtils.setViewVisible(mLoadingView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a request that is still pending gets cancelled; a request that has already replied
        // has reset the id to zero.
        if (mRequestId != 0) {
            StudyEngine.singleton().getCourseMgr().cancelRequest(mRequestId);
        }
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(closeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // updateUi logs this View event the first time a type-1 step is shown; here it is logged
        // again each time the activity resumes while that step is on screen.
        if (mCurrentPageType == 1) {
            HashMap<String, String> itemParams = new HashMap<>(2);
            itemParams.put("itemId", "Points");
            itemParams.put("itemType", "Button");
            AliAnalytics.logStudyEventV3(getPageName(), "View", null, itemParams, getPageItemId());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This exit animation applies to every path that calls finish, including back, the close
        // button and the close broadcast.
        overridePendingTransition(R.anim.base_fake_anim, R.anim.base_dismiss_from_top);
    }

    //更新课程列表数据
    private void updateList(String courseDataJson) {
        // Empty JSON shows the empty view without tips, and no step is drawn.
        if (TextUtils.isEmpty(courseDataJson)) {
            showEmptyView(false);
            return;
        }
        try {
            // If parsing throws, mTraining keeps its earlier value; the empty view is shown only
            // when there is none.
            mTraining = GsonUtil.createSimpleGson().fromJson(courseDataJson, CourseSectionTraining.class);
        }catch (Exception e){
            e.printStackTrace();
            if (mTraining == null) {
                showEmptyView(false);
            }
        }

        // Parsed data sets the button label, when it has one, and draws the first step; without a
        // prepare list, mAllStep keeps its old value and nothing is redrawn.
        if (mTraining != null){
            String buttonValue = mTraining.getButtonValue();
            if (!TextUtils.isEmpty(buttonValue)){
                mBottomBtn.setText(buttonValue);
            }
            List<CourseSectionTrainingPrepare> targetPrepares = mTraining.getPrepares();
            if (targetPrepares != null){
                // For example, three prepares give mAllStep 3, then step 0 is drawn.
                mAllStep = targetPrepares.size();
                updateUi(0);
            }
        }
    }

    /**
     * The top image shows one flat color while loading and on error; a null bitmap result leaves
     * whatever image is already there.
     */
    private ITarget<Bitmap> thumbTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int defaultType) {
            mIvTopImage.setImageDrawable(new ColorDrawable(0xffe0e0e0));
        }

        @Override
        public void loadError(Drawable errorDrawable, int errorType) {
            mIvTopImage.setImageDrawable(new ColorDrawable(0xffe0e0e0));
        }

        @Override
        public void loadResult(Bitmap result, int resultType) {
            if (result != null) {
                mIvTopImage.setImageBitmap(result);
            }
        }
    };

    /**
     * The parameter picks which prepare's content to draw, while the bottom bar state is decided
     * from the field this.step. Callers pass either this.step or 0.
     */
    private void updateUi(int step){
        if (mTraining != null) {
            List<CourseSectionTrainingPrepare> targetPrepares = mTraining.getPrepares();
            // An index at or beyond mAllStep draws no content, but the bottom bar below is still
            // updated.
            if (step < mAllStep && targetPrepares != null && !targetPrepares.isEmpty()) {
                CourseSectionTrainingPrepare prepare = targetPrepares.get(step);
                if (prepare != null){
                    String title = prepare.getTitle();
                    if (!TextUtils.isEmpty(title)){
                        // An empty title or subhead leaves the previous step's text on screen, yet
                        // mSubTitle is always overwritten, so the report page receives this step's
                        // subhead even when it is empty.
                        mTvTitle.setText(title);
                    }
                    mSubTitle = prepare.getSubhead();
                    if (!TextUtils.isEmpty(mSubTitle)){
                        mTvSubTitle.setText(mSubTitle);
                    }
                    FileModel fileModel = FileModelCreator.createFileModel(prepare.getPicture());
                    fileModel.fitType = 2;
                    // Width and height come from the same dimension, so the image is requested at
                    // a square size.
                    fileModel.displayWidth = getResources().getDimensionPixelSize(R.dimen.edustudy_top_image_size);
                    fileModel.displayHeight = getResources().getDimensionPixelSize(R.dimen.edustudy_top_image_size);
                    ImageLoader2Utils.loadImage(this, fileModel, thumbTarget);

                    // A null type becomes -1, which changes neither panel's visibility, so
                    // whatever the previous step showed stays visible.
                    mCurrentPageType = (prepare.getType() == null) ? -1 : prepare.getType();
                    if (-1 == mCurrentPageType) {
                        // 不显示
                    } else if (0 == mCurrentPageType) {
                        BTViewUtils.setViewVisible(mFirstView);
                        BTViewUtils.setViewGone(mSecondView);
                        // 第一种
                        CourseToolBox courseToolBox = prepare.getToolBox();
                        if (courseToolBox != null){
                            String courseToolBoxTitle = courseToolBox.getTitle();
                            if (!TextUtils.isEmpty(courseToolBoxTitle)){
                                mTvToolsName.setText(courseToolBoxTitle);
                            }
                            List<CourseToolItem> toolItems = courseToolBox.getToolItems();
                            if (toolItems != null && !toolItems.isEmpty()){
                                int size = toolItems.size();
                                // The existing list is reused rather than replaced, so the
                                // instance the adapter was given gets the new entries.
                                if (mToolItems == null){
                                    mToolItems = new ArrayList<>();
                                }else {
                                    mToolItems.clear();
                                }
                                for (int i = 0; i < size; i++) {
                                    CourseToolItem courseToolItem = toolItems.get(i);
                                    // Null entries are skipped, so the adapter can hold fewer
                                    // items than toolItems.
                                    if (courseToolItem != null){
                                        String cover = courseToolItem.getPicture();
                                        ExtensionToolItem extensionToolItem = new ExtensionToolItem(0, cover);
                                        mToolItems.add(extensionToolItem);
                                    }
                                }
                                mExtensionToolAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (1 == mCurrentPageType) {
                        BTViewUtils.setViewVisible(mSecondView);
                        BTViewUtils.setViewGone(mFirstView);
                        // 第二种
                        int knowledgeCount = (prepare.getKnowledgeCount() == null) ? 0 : prepare.getKnowledgeCount();
                        // Counts below 10 get a leading zero: 7 becomes "07", and 12 stays "12". A
                        // null count shows as "00".
                        String knowledgeCountStr = knowledgeCount < 10 ? "0" + knowledgeCount : String.valueOf(knowledgeCount);
                        mTvKnowledgeCount.setText(knowledgeCountStr);
                        int missionCount = (prepare.getMissionCount() == null) ? 0 : prepare.getMissionCount();
                        String missionCountStr = missionCount < 10 ? "0" + missionCount : String.valueOf(missionCount);
                        mTvMissionCount.setText(missionCountStr);

                        // Kept so the report-container click can open the target page for this
                        // step.
                        targetPrepare = prepare;
                        // 埋点
                        HashMap<String, String> itemParams = new HashMap<>(2);
                        itemParams.put("itemId", "Points");
                        itemParams.put("itemType", "Button");
                        AliAnalytics.logStudyEventV3(getPageName(), "View", null, itemParams, getPageItemId());
                    }
                }
            }
        }
        // With three prepares, the last step is step 2. There the next arrow is hidden and the
        // labelled button appears, styled as active when the done status is 1 or 2 and as disabled
        // otherwise.
        if (this.step == (mAllStep-1)){
            BTViewUtils.setViewGone(mIvNext);
            BTViewUtils.setViewVisible(mBottomBtn);
            if (mSectionDoneStatus == 1 ||
                    mSectionDoneStatus == 2) {
                // 已完成
                mBottomView.setBackgroundResource(R.drawable.edustudy_bg_study_btn);
                mBottomBtn.setTextColor(getResources().getColor(R.color.base_white));
            }else {
                // 未完成
                mBottomView.setBackgroundResource(R.drawable.edustudy_bg_study_btn_disable);
                mBottomBtn.setTextColor(getResources().getColor(R.color.edustudy_course_disable_color));
            }
        }else {
            // Before the last step, only the next arrow shows, on the active background.
            BTViewUtils.setViewVisible(mIvNext);
            BTViewUtils.setViewGone(mBottomBtn);
            mBottomView.setBackgroundResource(R.drawable.edustudy_bg_study_btn);
        }
    }

    private void initViews() {
        mEmptyView = findViewById(R.id.empty_view);
        // A touch listener that returns true lets the overlay consume touches, so the content
        // under it cannot be tapped while it shows.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        mLoadingView = findViewById(R.id.progress_view);
        BTViewUtils.setOnTouchListenerReturnTrue(mLoadingView);
        mBottomBtn = (TextView) findViewById(R.id.tv_complete);
        mIvNext = findViewById(R.id.iv_next);
        mBottomView = findViewById(R.id.tv_start_study);
        // A tap advances one step. On the last step it opens the finish page only when the done
        // status is 1 or 2; for any other status the tap does nothing.
        mBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (step == (mAllStep-1)){
                    if (mSectionDoneStatus == 1 ||
                            mSectionDoneStatus == 2) {
                        // 已完成 按钮点击跳转下个页面
                        Intent testFinishI = InteractionFinishActivity.buildIntent(OutwardTrainingActivity.this, mLessonId, mCourseId, mSectionId, null);
                        startActivity(testFinishI);
                    }
                }else {
                    // The field is incremented before updateUi runs, so the last-step check inside
                    // updateUi sees the new value.
                    step++;
                    updateUi(step);
                }
            }
        });
        mTvTitle = findViewById(R.id.tv_title);
        mTvSubTitle = findViewById(R.id.tv_desc);
        mIvTopImage = findViewById(R.id.iv_title_img);
        mTvMissionCount = findViewById(R.id.tv_mission_count);
        mTvKnowledgeCount = findViewById(R.id.tv_knowledge_count);
        mFirstView = findViewById(R.id.first_view);
        mSecondView = findViewById(R.id.second_view);
        View reportContainer = findViewById(R.id.report_container);
        // Opens the target page with the current subhead, the training's log track info (or null)
        // and targetPrepare, which may still be null, then logs a Click event.
        reportContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                String logTra = (mTraining == null) ? null : mTraining.getLogTrackInfo();
                startActivity(OutWardStudyTargetActivity.buildIntent(OutwardTrainingActivity.this, mSubTitle, logTra, targetPrepare));
                // 埋点
                HashMap<String, String> itemParams = new HashMap<>(2);
                itemParams.put("itemId", "Points");
                itemParams.put("itemType", "Button");
                AliAnalytics.logStudyEventV3(getPageName(), "Click", null, itemParams, getPageItemId());
            }
        });
        mTvToolsName = findViewById(R.id.tv_tools_name);
        RecyclerView recyclerView = findViewById(R.id.tool_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Tool pictures scroll horizontally.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        mExtensionToolAdapter = new ExtensionToolAdapter(recyclerView);
        mToolItems = new ArrayList<>();
        mExtensionToolAdapter.setItems(mToolItems);
        recyclerView.setAdapter(mExtensionToolAdapter);
        int statusHei = ScreenUtils.getStatusBarHeight(this);
        ImageView ivClose = findViewById(R.id.iv_close);
        RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) ivClose.getLayoutParams();
        // The close button sits below the status bar: its top margin is the status bar height plus
        // 10dp.
        closeParams.topMargin = statusHei + ScreenUtils.dp2px(this, 10.0f);
        ivClose.requestLayout();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                finish();
            }
        });
    }

    private void initData() {
        Intent data = getIntent();
        if (data != null) {
            // These keys match buildIntent, and a missing extra falls back to -1.
            mBid = data.getLongExtra("extra_bid", -1);
            mLessonId = data.getLongExtra("extra_lessonId", -1);
            mCourseId = data.getLongExtra("extra_courseId", -1);
            mSectionId = data.getLongExtra("extra_section", -1);
        }
        IntentFilter intentFilter = new IntentFilter();
        // The receiver reacts only to the close-page action, finishing this activity when that
        // broadcast arrives.
        intentFilter.addAction(SectionConstants.ACTION_CLOSE_PAGE);
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(closeReceiver, intentFilter);
    }

    /**
     * showEmptyTips is true only on the error-reply path. The retry click hides the empty view and
     * sends the request again when none is pending.
     */
    private void showEmptyView(boolean showEmptyTips) {
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, OutwardTrainingActivity.this, true, showEmptyTips, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                if (mRequestId == 0) {
                    BTViewUtils.setViewGone(mEmptyView);
                    mRequestId = StudyEngine.singleton().getCourseMgr().requestSectionDetailV2(mBid,mLessonId,mCourseId,mSectionId);
                    BTViewUtils.setViewVisible(mLoadingView);
                }
            }
        });
    }

    /**
     * With refresh true, the ids are returned with RESULT_OK before finishing; onBackPressed
     * passes false, so no result is set.
     */
    private void back(boolean refresh) {
        if (refresh) {
            Intent rData = new Intent();
            rData.putExtra("extra_lessonId", mLessonId);
            rData.putExtra("extra_courseId", mCourseId);
            rData.putExtra("extra_section", mSectionId);
            setResult(RESULT_OK, rData);
        }
        finish();
    }

    /**
     * Puts the four ids under the same keys that initData reads back.
     */
    public static Intent buildIntent(Context context, long bid, long lessonId, long courseId, long sectionId) {
        Intent intent = new Intent(context, OutwardTrainingActivity.class);
        intent.putExtra("extra_bid", bid);
        intent.putExtra("extra_lessonId", lessonId);
        intent.putExtra("extra_courseId", courseId);
        intent.putExtra("extra_section", sectionId);
        return intent;
    }

    @Override
    public void onBackPressed() {
        back(false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Only a reply whose nonzero request id equals mRequestId is handled; stale or foreign
        // replies are ignored, and a matching one clears the id and hides the loading view.
        registerMessageReceiver("/edu/course/section/get/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    BTViewUtils.setViewGone(mLoadingView);
                    if (isMessageOK(msg)) {
                        Response response = (Response) msg.obj;
                        if (response != null) {
                            if (response.data instanceof CourseSection) {
                                CourseSection courseSection = (CourseSection)response.data;
                                Integer nullableIntSectionType = courseSection.getType();
                                // Only a section of type 4 is drawn; any other type, or a null
                                // type, shows the empty view.
                                if (nullableIntSectionType != null && nullableIntSectionType == 4) {
                                    // A null done status counts as 1, so it enables the final
                                    // button.
                                    mSectionDoneStatus = (courseSection.getDoneStatus() == null) ? 1 : courseSection.getDoneStatus();
                                    String data = courseSection.getData();
                                    if (!TextUtils.isEmpty(data)) {
                                        updateList(data);
                                    }else {
                                        showEmptyView(false);
                                    }
                                }else{
                                    showEmptyView(false);
                                }
                            }
                        }else {
                            showEmptyView(false);
                        }
                    } else {
                        // The reply's error text is preferred; when it is empty, the error is
                        // shown from the code in arg1.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(OutwardTrainingActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(OutwardTrainingActivity.this, msg.arg1);
                        }
                        showEmptyView(true);
                    }
                }
            }
        });

        // Replies on this second path are handled exactly like the first. Because both listeners
        // check mRequestId, the pending id is accepted on whichever path carries it.
        registerMessageReceiver("/edu/course/appopt/section/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    BTViewUtils.setViewGone(mLoadingView);
                    if (isMessageOK(msg)) {
                        Response response = (Response) msg.obj;
                        if (response != null) {
                            if (response.data instanceof CourseSection) {
                                CourseSection courseSection = (CourseSection)response.data;
                                Integer nullableIntSectionType = courseSection.getType();
                                if (nullableIntSectionType != null && nullableIntSectionType == 4) {
                                    mSectionDoneStatus = (courseSection.getDoneStatus() == null) ? 1 : courseSection.getDoneStatus();
                                    String data = courseSection.getData();
                                    if (!TextUtils.isEmpty(data)) {
                                        updateList(data);
                                    }else {
                                        showEmptyView(false);
                                    }
                                }else{
                                    showEmptyView(false);
                                }
                            }
                        }else {
                            showEmptyView(false);
                        }
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(OutwardTrainingActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(OutwardTrainingActivity.this, msg.arg1);
                        }
                        showEmptyView(true);
                    }
                }
            }
        });
    }

    @Override
    public String getPageItemId() {
        // The section id as text, which is "-1" when the intent had none.
        return String.valueOf(mSectionId);
    }

    @Override
    public String getPageName() {
        return "Math_Training_Prepare";
    }

    /**
     * Holds the activity through a WeakReference, so the receiver alone does not keep it
     * reachable. onReceive finishes the activity only if it has not been collected.
     */
    static class CloseBroadcastReceiver extends BroadcastReceiver {

        public WeakReference<OutwardTrainingActivity> prepareActivityRef;

        public CloseBroadcastReceiver(OutwardTrainingActivity prepareActivity){
            prepareActivityRef = new WeakReference<>(prepareActivity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            OutwardTrainingActivity prepareActivity = prepareActivityRef.get();
            if (prepareActivity != null) {
                prepareActivity.finish();
            }
        }
    }
}
