/*
 * Shows the preparation screen for an evaluation. It requests one course section by bid, lesson,
 * course and section id, and accepts a reply only when its request id matches the pending one and
 * the section type is 5 or 6. It then parses the section's JSON data to fill in counts, title and
 * subtitle, and stores an ExaminationSubmit with the course manager. The start button logs a
 * click, then either asks for confirmation on a mobile network or opens EvaluationLoadingActivity
 * with the package URL and MD5. Local broadcasts reload the data or close the page, and a finished
 * game flag on resume opens the report screen.
 */
package com.dw.edu.maths.edustudy.explanation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.BTExecutorService;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.course.api.CourseSection;
import com.dw.edu.maths.edubean.course.api.CourseSectionExamination;
import com.dw.edu.maths.edubean.course.api.CourseSectionExaminationPrepare;
import com.dw.edu.maths.edubean.examination.api.ExaminationDetail;
import com.dw.edu.maths.edubean.examination.api.ExaminationSubmit;
import com.dw.edu.maths.edubean.imageloader.FileModel;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.SectionConstants;
import com.dw.edu.maths.edustudy.engine.CocosMgr;
import com.dw.edu.maths.edustudy.engine.StudyEngine;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class EvaluationPrepareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * All ids default to -1, which initData also uses when an extra is absent. They go unchanged
     * into the section request, the submit object and the saved state.
     */
    private long mLessonId = -1;
    private long mCourseId = -1;
    private long mSectionId = -1;
    private long mBid = -1;
    /**
     * Taken from the first prepare entry, and -1 when there is none. It sets the click analytics
     * Status ("0" for -1, "1" otherwise) and is handed to the report page.
     */
    private long mReportId = -1;

    private View mReportContainer;
    private TextView mTvSubjectNumber;
    private TextView mTvKnowledgePoint;
    private TextView mTvTitle;
    private TextView mTvDesc;

    private View mEmptyView;
    private View mLoadingView;

    /**
     * 0 means no request is in flight. loadData sets it, and the matching reply handler resets it
     * to 0 before doing anything else.
     */
    private int mRequestId = 0;
    /**
     * Both stay null until updateList parses a detail, so starting the loading page earlier passes
     * nulls.
     */
    private String mCocosMd5;
    private String mCocosUrl;
    /**
     * Each receiver holds only a weak reference back to this activity. Both are unregistered in
     * onDestroy.
     */
    private RefreshBroadcastReceiver refreshListReceiver = new RefreshBroadcastReceiver(this);
    private CloseBroadcastReceiver closeReceiver = new CloseBroadcastReceiver(this);
    /**
     * 0 means the package size is unknown. A worker thread writes it in updateList, and the start
     * button reads it to pick the tip text.
     */
    private int mCocosSize = 0;
    private String mLogTrackInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_prepare_layout);
        // initData runs right after and overwrites these from the intent extras whenever
        // getIntent() is non-null. The restored values therefore last only when there is no
        // intent.
        if (savedInstanceState != null) {
            mBid = savedInstanceState.getLong("extra_bid");
            mLessonId = savedInstanceState.getLong("extra_lessonId");
            mCourseId = savedInstanceState.getLong("extra_courseId");
            mSectionId = savedInstanceState.getLong("extra_section");
        }
        // initViews must come before loadData, which shows mLoadingView, and before any reply
        // reaches updateList, which writes into the text views.
        initData();
        initViews();
        loadData();
        // A refresh broadcast simply calls loadData again, issuing a new request id.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_refresh_prepare_data");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(refreshListReceiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("extra_bid", mBid);
        outState.putLong("extra_lessonId", mLessonId);
        outState.putLong("extra_courseId", mCourseId);
        outState.putLong("extra_section", mSectionId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(refreshListReceiver);
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(closeReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is consumed here, and it is cleared before launching so a later resume
        // does not open the report twice. The report gets true, the game result and time arrays,
        // and reportId -1. The report container click instead passes false, null arrays and
        // mReportId.
        if (CocosMgr.gameFinish) {
            CocosMgr.gameFinish = false;
            int[] results = StudyEngine.singleton().getCocosMgr().getGameResults();
            int[] times = StudyEngine.singleton().getCocosMgr().getGameResultTimes();
            long reportId = -1;
            Intent intent = EvaluationReportActivity.getIntent(getBaseContext(), true, results, times, reportId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.base_fake_anim, R.anim.base_dismiss_from_top);
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // Goes to the same loading page as goDownLoadingPage, with the current id, MD5 and URL.
        Intent intent = EvaluationLoadingActivity.buildIntent(this, mCourseId, mCocosMd5, mCocosUrl);
        startActivity(intent);
    }

    /**
     * Fills the screen from a section. A null section, empty data or unparsable JSON ends in the
     * empty view without retry. A missing examination detail also shows the empty view, but the
     * log track info is still stored.
     */
    private void updateList(final CourseSection section) {
        if (section == null) {
            showEmptyView(false);
            return;
        }
        Integer doneStatus = section.getDoneStatus();
        // A missing status counts as 1, so the report entry is shown only when the server says
        // exactly 0.
        if (doneStatus == null) {
            doneStatus = 1;
        }
        if (doneStatus == 0) {
            ViewUtils.setViewVisible(mReportContainer);
        } else {
            ViewUtils.setViewGone(mReportContainer);
        }
        String sectionExaminationBeanText = section.getData();
        if (TextUtils.isEmpty(sectionExaminationBeanText)) {
            showEmptyView(false);
            return;
        }
        // If Gson throws, the bean stays null and the final else branch shows the empty view.
        CourseSectionExamination sectionExaminationBean = null;
        try {
            sectionExaminationBean = GsonUtil.createSimpleGson().fromJson(sectionExaminationBeanText, CourseSectionExamination.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long examId = -1;
        if (sectionExaminationBean != null) {
            ExaminationDetail detail = sectionExaminationBean.getExaminationDetail();
            if (detail != null) {
                mCocosMd5 = detail.getCocosMd5();
                String cocosUrl = detail.getCocosUrl();
                // The URL text goes through PwdMaker.decode, and the result is first read as a
                // FileModel JSON whose url field is kept. If that parse throws, the decoded text
                // is used, or the raw text when decoding gave an empty string. If the parse
                // returns null instead, mCocosUrl keeps its earlier value.
                String decodeCocosUrl = PwdMaker.decode(cocosUrl);
                try {
                    FileModel fileModel = GsonUtil.createGson().fromJson(decodeCocosUrl, FileModel.class);
                    if (fileModel != null) {
                        mCocosUrl = fileModel.url;
                    }
                } catch (Exception e) {
                    if (!TextUtils.isEmpty(decodeCocosUrl)) {
                        mCocosUrl = decodeCocosUrl;
                    } else {
                        mCocosUrl = cocosUrl;
                    }
                }
                // The size is fetched at most while it is still 0. A failed fetch leaves 0, so a
                // later updateList after a refresh tries again.
                if (mCocosSize == 0) {
                    BTExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            mCocosSize = getCocosZipSize(mCocosUrl);
                        }
                    });
                }

                List<CourseSectionExaminationPrepare> sectionExaminationPrepareList = sectionExaminationBean.getPrepares();
                if (sectionExaminationPrepareList != null && !sectionExaminationPrepareList.isEmpty()) {
                    // Only the first prepare entry is displayed; any others are ignored.
                    CourseSectionExaminationPrepare prepare = sectionExaminationPrepareList.get(0);
                    if (prepare != null) {
                        int knowledgCount = prepare.getKnowledgeCount() == null ? 0 : prepare.getKnowledgeCount();
                        // Counts under 10 get a leading zero: 7 shows as "07", while 12 stays
                        // "12". A null count shows as "00".
                        String countText = knowledgCount < 10 ? "0" + knowledgCount : String.valueOf(knowledgCount);
                        mTvKnowledgePoint.setText(countText);

                        int missionCount = prepare.getMissionCount() == null ? 0 : prepare.getMissionCount();
                        countText = missionCount < 10 ? "0" + missionCount : String.valueOf(missionCount);
                        mTvSubjectNumber.setText(countText);

                        mReportId = prepare.getReportId() == null ? -1 : prepare.getReportId();

                        // An empty title or subhead leaves whatever text the layout already holds.
                        String title = prepare.getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            mTvTitle.setText(title);
                        }
                        String subhead = prepare.getSubhead(); //副标题
                        if (!TextUtils.isEmpty(subhead)) {
                            mTvDesc.setText(subhead);
                        }
                    }
                }
                //保存测试任务信息
                if (detail.getExamId() != null) {
                    examId = detail.getExamId();
                }
                // examId stays -1 when the detail has none. The submit object replaces the one
                // held by the course manager on every successful parse.
                ExaminationSubmit examinationSubmit = new ExaminationSubmit();
                examinationSubmit.setMissios(detail.getMissions());
                examinationSubmit.setSectionId(mSectionId);
                examinationSubmit.setLessonId(mLessonId);
                examinationSubmit.setCourseId(mCourseId);
                examinationSubmit.setBid(mBid);
                examinationSubmit.setExamId(examId);
                StudyEngine.singleton().getCourseMgr().setExaminationSubmit(examinationSubmit);
            } else {
                showEmptyView(false);
            }
            // The track info feeds the report container click analytics as well as CocosMgr.
            mLogTrackInfo = sectionExaminationBean.getLogTrackInfo();
            StudyEngine.singleton().getCocosMgr().setLogTrackInfo(mLogTrackInfo);
        } else {
            showEmptyView(false);
        }
    }

    private void initViews() {
        mTvSubjectNumber = findViewById(R.id.tv_operation_number);
        mTvKnowledgePoint = findViewById(R.id.tv_video_duration_value);
        View btnStartStudy = findViewById(R.id.tv_start_study);
        // Analytics fire before the network check. On mobile data the label falls back to the
        // generic word when the network is not 4G, 3G or 2G. On any other connection the loading
        // page opens at once.
        btnStartStudy.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                HashMap<String, String> map = new HashMap<>();
                map.put("itemId", "To_Evaluate");
                map.put("itemType", "Button");
                if (mReportId == -1) {
                    map.put("Status", "0");
                } else {
                    map.put("Status", "1");
                }
                AliAnalytics.logStudyEventV3(getPageName(), "Click", null, map, getPageItemId());
                if (NetWorkUtils.isMobileNetwork(EvaluationPrepareActivity.this)) {
                    String t = "数据";
                    if (NetWorkUtils.is4GNetwork(EvaluationPrepareActivity.this)) {
                        t = "4G";
                    } else if (NetWorkUtils.is3GNetwork(EvaluationPrepareActivity.this)) {
                        t = "3G";
                    } else if (NetWorkUtils.is2GNetwork(EvaluationPrepareActivity.this)) {
                        t = "2G";
                    }
                    // The size-bearing tip is used only once the background fetch has returned a
                    // nonzero length, formatted by getPrintSize.
                    String message = mCocosSize != 0 ? getString(R.string.edustudy_edustudy_cocos_download_tips, t, getPrintSize(mCocosSize)) : getString(R.string.edustudy_edustudy_cocos_download_tips2, t);
                    showMobileNetTips(message);
                } else {
                    goDownLoadingPage();
                }
            }
        }));

        mEmptyView = findViewById(R.id.empty_view);
        // The empty and loading overlays consume touches, so the content underneath cannot be
        // tapped while either is shown.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);

        mLoadingView = findViewById(R.id.progress_view);
        BTViewUtils.setOnTouchListenerReturnTrue(mLoadingView);

        mReportContainer = findViewById(R.id.report_container);
        mReportContainer.setOnClickListener(this);

        mTvTitle = findViewById(R.id.tv_title);
        mTvDesc = findViewById(R.id.tv_desc);
        //close按钮
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        ImageView closeIv = findViewById(R.id.iv_close);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeIv.getLayoutParams();
        // Puts the close icon 10dp below the status bar height.
        params.topMargin = statusBarHeight + ScreenUtils.dp2px(this, 10);
        closeIv.requestLayout();
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                finish();
            }
        });
    }

    /**
     * 进入下载页面
     */
    private void goDownLoadingPage() {
        // Opens the loading page with the package location and checksum collected by updateList.
        Intent intent = EvaluationLoadingActivity.buildIntent(this, mCourseId, mCocosMd5, mCocosUrl);
        startActivity(intent);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mBid = intent.getLongExtra("extra_bid", -1);
            mLessonId = intent.getLongExtra("extra_lessonId", -1);
            mCourseId = intent.getLongExtra("extra_courseId", -1);
            mSectionId = intent.getLongExtra("extra_section", -1);
        }
        // The close receiver is registered here, unlike the refresh receiver; onDestroy
        // unregisters both.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SectionConstants.ACTION_CLOSE_PAGE);
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(closeReceiver, filter);
    }

    private void loadData() {
        // Each call replaces mRequestId, so any reply to an earlier request no longer matches and
        // is dropped.
        mRequestId = StudyEngine.singleton().getCourseMgr().requestSectionDetailV2(mBid, mLessonId, mCourseId, mSectionId);
        BTViewUtils.setViewVisible(mLoadingView);
    }

    /**
     * 显示无结果页面
     */
    private void showEmptyView(boolean showRetry) {
        // showRetry is true only after a failed reply. The retry click reloads only when
        // mRequestId is 0, so taps while a request is pending start nothing new.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, showRetry, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mRequestId == 0) {
                    BTViewUtils.setViewGone(mEmptyView);
                    loadData();
                }
            }
        });
    }

    // Reads the content length of the package at the given URL, 0 on failure
    private int getCocosZipSize(String urlstr) {
        // getContentLength gives -1 when the length is unknown, and Math.max turns that into 0.
        // Lengths past the int range are not reported.
        int size = 0;
        try {
            URL url = new URL(urlstr);
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                // The 30-second timeouts block only the executor thread this runs on.
                conn.setConnectTimeout(30 * 1000);
                conn.setReadTimeout(30 * 1000);
                conn.setDoInput(true);
                conn.connect();
                size = Math.max(conn.getContentLength(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 打印文件大小
     */
    private String getPrintSize(long size) {
        // Worked values: 512 gives "512B" and 1536 gives "1KB". 3,500,000 is 3417 KB, which is 3
        // MB with 345 KB left over, shown as "3.3MB". The digit after the point is the leftover in
        // whole tenths of the unit.
        if (size < 1024) {
            return size + "B";
        }
        size = size / 1024;
        if (size < 1024) {
            return size + "KB";
        }
        // The MB value here truncates: 1536 KB gives 1 MB with 512 KB left, and 512*10/1024 is 5,
        // so "1.5MB".
        int mSize = (int) (size / 1024);
        int left = (int) (size % 1024);
        if (mSize < 1024) {
            return mSize + "." + left * 10 / 1024 + "MB";
        }
        // GB works the same way one unit up: 2048 MB gives gb 2 and mSize 0, shown as "2.0GB".
        int gb = mSize / 1024;
        mSize = mSize % 1024;
        return gb + "." + mSize * 10 / 1024 + "GB";
    }

    /**
     * 移动网络提示
     */
    private void showMobileNetTips(String tip) {
        // Confirming opens the loading page. Cancelling only dismisses the dialog and leaves the
        // user here.
        BTDialogV2.showCommonDialog(this, getString(R.string.base_str_prompt), tip,
                R.layout.bt_custom_hdialog, true, getString(R.string.edustudy_cocos_download), getString(R.string.base_str_cancel), new BTDialogV2.OnDlgClickListener() {

            @Override
            public void onPositiveClick() {
                goDownLoadingPage();
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    /**
     * The extra keys match those read in initData and written in onSaveInstanceState.
     */
    public static Intent buildIntent(Context context, long bid, long lessonId, long courseId, long section) {
        Intent intent = new Intent(context, EvaluationPrepareActivity.class);
        intent.putExtra("extra_bid", bid);
        intent.putExtra("extra_lessonId", lessonId);
        intent.putExtra("extra_courseId", courseId);
        intent.putExtra("extra_section", section);
        return intent;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // A reply is handled only if its requestId is nonzero and equals the pending one. The
        // loading view is hidden first. A response whose data is not a CourseSection shows neither
        // content nor the empty view. Errors show the server text if any, else the arg1 code, then
        // the empty view with retry.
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
                                CourseSection section = (CourseSection) response.data;
                                Integer sectionType = section.getType();
                                if (sectionType != null && (sectionType == 5
                                        || sectionType == 6)) {
                                    updateList(section);
                                } else {
                                    showEmptyView(false);
                                }
                            }
                        } else {
                            showEmptyView(false);
                        }
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(EvaluationPrepareActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(EvaluationPrepareActivity.this, msg.arg1);
                        }
                        showEmptyView(true);
                    }
                }
            }
        });

        // This path is handled exactly like the v2 path. Both compare against the same mRequestId,
        // so only the reply to the latest request is used.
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
                                CourseSection section = (CourseSection) response.data;
                                Integer sectionType = section.getType();
                                if (sectionType != null && (sectionType == 5
                                        || sectionType == 6)) {
                                    updateList(section);
                                } else {
                                    showEmptyView(false);
                                }
                            }
                        } else {
                            showEmptyView(false);
                        }
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(EvaluationPrepareActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(EvaluationPrepareActivity.this, msg.arg1);
                        }
                        showEmptyView(true);
                    }
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "Math_Evaluate_Prepare";
    }

    @Override
    public String getPageItemId() {
        // "-1" when no section id was supplied.
        return String.valueOf(mSectionId);
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        // The container is visible only when the section's done status is 0, and it opens the
        // stored report by id.
        if (v == mReportContainer) {
            startActivity(EvaluationReportActivity.getIntent(this, false, null, null, mReportId));
            AliAnalytics.logStudyEventV3(getPageName(), "Click", mLogTrackInfo, null, getPageItemId());
        }
    }

    /**
     * Reloads the section on "action_refresh_prepare_data" if the activity is still reachable.
     */
    static class RefreshBroadcastReceiver extends BroadcastReceiver {
        public WeakReference<EvaluationPrepareActivity> prepareActivityRef;

        public RefreshBroadcastReceiver(EvaluationPrepareActivity activity) {
            prepareActivityRef = new WeakReference<EvaluationPrepareActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            EvaluationPrepareActivity activity = prepareActivityRef.get();
            if (activity != null) {
                activity.loadData();
            }
        }
    }

    /**
     * Finishes the activity on SectionConstants.ACTION_CLOSE_PAGE, so finish() also plays its
     * slide-down transition.
     */
    static class CloseBroadcastReceiver extends BroadcastReceiver {
        public WeakReference<EvaluationPrepareActivity> prepareActivityRef;

        public CloseBroadcastReceiver(EvaluationPrepareActivity activity) {
            prepareActivityRef = new WeakReference<EvaluationPrepareActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            EvaluationPrepareActivity activity = prepareActivityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
