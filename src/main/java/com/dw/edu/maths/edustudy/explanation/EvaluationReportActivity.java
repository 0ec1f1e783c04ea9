/*
 * Shows an exam evaluation report as a list, built from one of two server calls: submitting the
 * answers and answer times just given, or fetching a saved report by id. onCreate reads the
 * extras, builds the list and adapter around the shared mItems, then sends one request and stores
 * its id in mRequestId. Each of the two registered receivers acts only on the response whose
 * requestId matches. A match clears mRequestId and hides the loading view, then either rebuilds
 * the list through updateList or shows an empty view whose click retries. When a submit response
 * carries a section-done result, finish opens the interaction-finish screen.
 */
package com.dw.edu.maths.edustudy.explanation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.course.api.CourseSectionDoneResult;
import com.dw.edu.maths.edubean.course.api.CourseStudySuggestion;
import com.dw.edu.maths.edubean.course.api.CourseStudySuggestionItem;
import com.dw.edu.maths.edubean.examination.api.ExaminationReport;
import com.dw.edu.maths.edubean.examination.api.ExaminationReportRemind;
import com.dw.edu.maths.edubean.examination.api.ExaminationReportRes;
import com.dw.edu.maths.edubean.examination.api.ExaminationReportScore;
import com.dw.edu.maths.edubean.examination.api.ExaminationSubmit;
import com.dw.edu.maths.edubean.examination.api.ExaminationSubmitResult;
import com.dw.edu.maths.edubean.member.Teacher;
import com.dw.edu.maths.edustudy.InteractionFinishActivity;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.edustudy.explanation.adapter.EvaluationReportAdapter;
import com.dw.edu.maths.edustudy.explanation.adapter.EvaluationReportHeaderItem;
import com.dw.edu.maths.edustudy.explanation.adapter.EvaluationReportKnowledgePointItem;
import com.dw.edu.maths.edustudy.explanation.adapter.EvaluationReportSuggestionItem;
import com.dw.edu.maths.edustudy.explanation.adapter.EvaluationReportSuggestionTextItem;
import com.dw.edu.maths.edustudy.explanation.adapter.EvaluationReportSuggestionTitleItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Pages: Math_Evaluate_Report
 */
public class EvaluationReportActivity extends BaseActivity {

    /**
     * Public action string of the local broadcast sent when a submit succeeds.
     */
    public static final String ACTION_REFRESH_PREPARE_DATA = "action_refresh_prepare_data";

    // EXTRA
    private static final String EXTRA_SUBMIT = "extra_submit";
    /**
     * These keys link the static getIntent builder to initData; if one side is renamed, initData
     * falls back to its defaults (false, empty arrays, id -1).
     */
    private static final String EXTRA_RESULT = "extra_result";
    private static final String EXTRA_TIMES = "extra_times";
    private static final String EXTRA_REPORT_ID = "extra_report_id";
    /**
     * 判断是否是提交试卷
     */
    private boolean mSubmit = false;
    /**
     * 随课听课点题作答结果
     */
    private int[] mResult = new int[0];
    /**
     * 随课听课点题作答时间
     */
    private int[] mTimes = new int[0];
    /**
     * 报告id
     */
    private long mReportId;
    /**
     * 评测报告
     */
    private EvaluationReportAdapter mEvaluationReportAdapter;
    /**
     * The adapter holds this same list, so updateList clears and refills it in place instead of
     * replacing it.
     */
    private List<BaseItem> mItems;
    /**
     * 0 means no request is in flight. The receivers drop any response whose id differs from this,
     * so a stale response is ignored. The retry click only reloads while this is 0.
     */
    private int mRequestId = 0;
    // View
    private View mEmptyView;
    private View mLoadingView;
    /**
     * These ids stay -1 unless the submit path fills them. In the report-get path the reminder
     * data is therefore saved under -1 keys.
     */
    private long mLessonId = -1L;
    private long mCourseId = -1L;
    private long mSectionId = -1;
    private long mBId = -1L;
    /**
     * Taken from the first report that arrives; once it is set, every later onResume logs a view
     * event.
     */
    private String mReportLogTrackInfo;
    /**
     * Set only by the submit receiver; while it is non-null, finish opens the interaction-finish
     * screen.
     */
    private CourseSectionDoneResult mSectionDoneResult;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData must run before loadData, which reads mSubmit, mResult, mTimes and mReportId.
        // initViews must also run first, because loadData shows mLoadingView.
        setContentView(R.layout.activity_evaluation_report_layout);

        initData();
        initViews();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start this runs before any response, so nothing is logged; the receivers log
        // that first view themselves.
        if (!TextUtils.isEmpty(mReportLogTrackInfo)) {
            AliAnalytics.logStudyEventV3(getPageName(), "View", mReportLogTrackInfo, null);
        }
    }


    @Override
    public void finish() {
        // super.finish runs first, and the follow-up screen is started afterwards. This happens on
        // every finish call, the title-bar back button included.
        super.finish();
        if (mSectionDoneResult != null) {
            Intent intent = InteractionFinishActivity.buildIntent(this, mLessonId, mCourseId, mSectionId, mSectionDoneResult);
            startActivity(intent);
        }
    }


    private void updateList(ExaminationReport report) {

        // initViews normally creates the list already, so the clear branch is the usual path.
        if (mItems == null) {
            mItems = new ArrayList<>();
            if (mEvaluationReportAdapter != null) {
                mEvaluationReportAdapter.setItems(mItems);
            }
        } else {
            mItems.clear();
        }
        // EvaluationReportHeaderItem
        String title = report.getTitle();
        String desc = report.getDesc();
        // A null cup status or exam type counts as 0. Exam type 0 keeps the description and uses
        // the common layout; any other value blanks the description and uses the review layout.
        int cupStatus = report.getCupStatus() == null ? 0 : report.getCupStatus();
        int type = report.getExamType() == null ? 0 : report.getExamType();
        if (type == 0) {
            mItems.add(new EvaluationReportHeaderItem(EvaluationReportAdapter.TYPE_HEADER, cupStatus,title, desc));
        } else {
            mItems.add(new EvaluationReportHeaderItem(EvaluationReportAdapter.TYPE_HEADER, cupStatus,title, ""));
        }
        // 保存复习提醒数据
        ExaminationReportRemind remind = report.getRemind();
        // The reminder is stored as Gson JSON. A missing reminder writes an empty string, which
        // overwrites any earlier value for the same baby, lesson and course keys.
        if (remind != null) {
            String json = GsonUtil.createGson().toJson(remind);
            StudyEngine.singleton().getStudySpMgr().getCourseSp().setRelearnDialogData(mBId, mLessonId, mCourseId, json);
        } else {
            StudyEngine.singleton().getStudySpMgr().getCourseSp().setRelearnDialogData(mBId, mLessonId, mCourseId, "");
        }
        List<ExaminationReportScore> scores = report.getScores();
        CourseStudySuggestion suggestion = report.getStudySuggestion();
        // Item order after the header: for type 0, knowledge points, then the suggestion title,
        // then the suggestion texts; otherwise, the teacher suggestion, then knowledge points.
        if (type == 0) {
            setCommonEvaluationInfo(report, scores, suggestion);
        } else {
            setReviewLessonEvaluationInfo(scores, suggestion);
        }
        // The whole list was rebuilt, so a full data-set refresh is used.
        if (mEvaluationReportAdapter != null) {
            mEvaluationReportAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used when the exam type is not 0. The teacher avatar and description may stay null when the
     * suggestion has no teacher.
     */
    private void setReviewLessonEvaluationInfo( List<ExaminationReportScore> scores,
                                                CourseStudySuggestion suggestion) {
        // 评测老师建议
        if (suggestion != null) {
            Teacher teacher = suggestion.getTeacher();
            String suggestionStr = suggestion.getSuggestion();
            String teacherImg = null;
            String teacherName = null;
            if (teacher != null) {
                teacherImg = teacher.getAvatar();
                teacherName = teacher.getDesc();
            }
            // An empty suggestion text adds no item, even if a teacher is present.
            if (!TextUtils.isEmpty(suggestionStr)) {
                mItems.add(new EvaluationReportSuggestionItem(EvaluationReportAdapter.TYPE_STUDY_SUGGESTION, this, teacherImg, teacherName, suggestionStr));
            }
        }
        // EvaluationReportKnowledgePointItem
        if (scores != null && !scores.isEmpty()) {
            mItems.add(new EvaluationReportKnowledgePointItem(EvaluationReportAdapter.TYPE_KNOWLEDGE_POINT, scores));
        }
    }

    private void setCommonEvaluationInfo(ExaminationReport report,
                                         List<ExaminationReportScore> scores,
                                         CourseStudySuggestion suggestion) {
        // EvaluationReportKnowledgePointItem
        if (scores != null && !scores.isEmpty()) {
            mItems.add(new EvaluationReportKnowledgePointItem(EvaluationReportAdapter.TYPE_KNOWLEDGE_POINT, scores));
        }
        // 评测老师建议
        if (suggestion != null) {
            Teacher teacher = suggestion.getTeacher();
            String suggestionStr = suggestion.getSuggestion();
            String suggestionTitle = suggestion.getTitle();
            String teacherImg = null;

            if (teacher != null) {
                teacherImg = teacher.getAvatar();
            }

            // The title item depends only on the suggestion text being non-empty. The text items
            // below are added regardless, so they can appear without a title.
            if (!TextUtils.isEmpty(suggestionStr)) {
                mItems.add(new EvaluationReportSuggestionTitleItem(EvaluationReportAdapter.TYPE_SUGGESTION_TITLE, this, suggestionTitle, suggestionStr, teacherImg));
            }

            List<CourseStudySuggestionItem> studySuggestionItems = suggestion.getSuggestionItems();
            if (studySuggestionItems != null) {
                for (int i = 0; i < studySuggestionItems.size(); i++) {
                    CourseStudySuggestionItem item = studySuggestionItems.get(i);
                    // Null entries are skipped, and each non-null entry adds one text item in list
                    // order.
                    if (item != null) {
                        mItems.add(new EvaluationReportSuggestionTextItem(EvaluationReportAdapter.TYPE_SUGGESTION_TEXT,
                                item.getTitle(), item.getDesc()));
                    }
                }
            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mSubmit = intent.getBooleanExtra(EXTRA_SUBMIT, false);
            // A missing array becomes an empty one, so Arrays.copyOf in loadData never gets null.
            mResult = intent.getIntArrayExtra(EXTRA_RESULT) == null ? new int[0] : intent.getIntArrayExtra(EXTRA_RESULT);
            // Without the extra the id is -1, and loadData then asks for report -1.
            mReportId = intent.getLongExtra(EXTRA_REPORT_ID, -1L);
            mTimes = intent.getIntArrayExtra(EXTRA_TIMES) == null ? new int[0] : intent.getIntArrayExtra(EXTRA_TIMES);
        }
    }

    private void initViews() {

        TitleBarV1 titleBar = findViewById(R.id.title_bar);

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                // Goes through the overridden finish, so it may open the interaction-finish
                // screen.
                finish();
            }
        });
        RecyclerListView reportRecyclerView = findViewById(R.id.rl_report);

        // This list is created here and handed to the adapter; updateList later refills it.
        mItems = new ArrayList<>();
        mEvaluationReportAdapter = new EvaluationReportAdapter(reportRecyclerView);
        mEvaluationReportAdapter.setItems(mItems);

        reportRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        reportRecyclerView.setAdapter(mEvaluationReportAdapter);

        mEmptyView = findViewById(R.id.empty_view);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);

        mLoadingView = findViewById(R.id.progress_view);
        BTViewUtils.setOnTouchListenerReturnTrue(mLoadingView);

    }

    private void loadData() {
        if (mSubmit) {
            // 如果是做完习题直接跳转进来的把习题结果提交服务器获得报告
            mRequestId = StudyEngine.singleton().getCourseMgr().submitExaminationV2(Arrays.copyOf(mResult, mResult.length), Arrays.copyOf(mTimes, mTimes.length));
            Long currentBabyId = new BTUrlHelper(this).getCurrentBabyId();
            // A null baby id is stored as -1.
            mBId = currentBabyId == null ? -1L : currentBabyId;
            // 获取需要的数据
            ExaminationSubmit examinationSubmit = StudyEngine.singleton().getCourseMgr().getExaminationSubmit();
            if (examinationSubmit != null) {
                mCourseId = examinationSubmit.getCourseId();
                mLessonId = examinationSubmit.getLessonId();
                mSectionId = examinationSubmit.getSectionId();
            }

        } else {
            // 不是直接作答跳转的取mReportId获得list
            mRequestId = StudyEngine.singleton().getCourseMgr().getExaminationReport(mReportId);
        }

        // Shown after the request is sent; both receivers hide it on a matching response.
        BTViewUtils.setViewVisible(mLoadingView);
    }

    private void showEmptyView(boolean visible) {
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, visible, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        // The retry works only when no request is pending. In submit mode it
                        // submits the same answers again.
                        if (mRequestId == 0) {
                            BTViewUtils.setViewGone(mEmptyView);
                            loadData();
                        }
                    }
                });
    }

    /**
     * Pass submit true with the answer and time arrays, or false with examId; initData reads these
     * back under the same keys.
     */
    public static Intent getIntent(Context context,
                                   boolean submit,
                                   int[] choiceIndexList,
                                   int[] timeList,
                                   long examId) {
        Intent intent = new Intent(context, EvaluationReportActivity.class);
        intent.putExtra(EXTRA_SUBMIT, submit);
        intent.putExtra(EXTRA_RESULT, choiceIndexList);
        intent.putExtra(EXTRA_TIMES, timeList);
        intent.putExtra(EXTRA_REPORT_ID, examId);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Math_Evaluate_Report";
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // 提交试卷回调
        registerMessageReceiver("/edu/examination/submit/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message m) {
                Bundle bundle = m.getData();
                int requestId = bundle.getInt("requestId", 0);
                // A requestId of 0 or a non-matching one is ignored and leaves the loading view as
                // it is.
                if (requestId == 0) {
                    return;
                }
                if (requestId == mRequestId) {
                    // Reset before anything else, so the retry click is allowed again whatever
                    // happens below.
                    mRequestId = 0;
                    BTViewUtils.setViewGone(mLoadingView);
                    if (isMessageOK(m)) {
                        // 刷新准备界面的标志
                        Intent intent = new Intent(ACTION_REFRESH_PREPARE_DATA);
                        BTEngine.singleton().getBroadcastMgr().sendLocalBroadcast(intent);
                        // 评测报告
                        Response rsp = (Response) m.obj;
                        if (rsp != null) {
                            // 保存服务器时间
                            StudyEngine.singleton().getStudySpMgr().getCourseSp().setCurrentTime(rsp.getServerTime());
                            // 判断一下 有时候 可能是报告结果是空的
                            if (rsp.data instanceof ExaminationSubmitResult) {
                                ExaminationSubmitResult result = (ExaminationSubmitResult) rsp.data;
                                // 显示
                                ExaminationReport report = result.getExaminationReport();
                                if (report != null) {
                                    // Logs the first view here, because onResume has already run
                                    // without track info.
                                    if (TextUtils.isEmpty(mReportLogTrackInfo)) {
                                        mReportLogTrackInfo = report.getLogTrackInfo();
                                        AliAnalytics.logStudyEventV3(getPageName(), "View", mReportLogTrackInfo, null);
                                    }
                                    updateList(report);
                                } else {
                                    showEmptyView(false);
                                }
                                // Set even when the report is null, so closing the page can still
                                // open the finish screen.
                                mSectionDoneResult = result.getSectionDoneResult();
                            }
                        }
                    } else {
                        // The server's error text is preferred; when it is empty, the code in arg1
                        // is shown. A retryable empty view follows, along with a monitor event
                        // that uses arg1 as its id.
                        if (!TextUtils.isEmpty(getErrorInfo(m))) {
                            CommonUI.showError(EvaluationReportActivity.this, getErrorInfo(m));
                        } else {
                            CommonUI.showError(EvaluationReportActivity.this, m.arg1);
                        }
                        showEmptyView(true);
                        HashMap<String, String> map = new HashMap<>(2);
                        map.put("monitorType", "Examination_Submit_Fail");
                        map.put("monitorId", String.valueOf(m.arg1));
                        AliAnalytics.logUserEventV3(getPageName(), "selfMonitor", null, map);
                    }
                }
            }
        });
        // 获取提交过的试卷回调
        registerMessageReceiver("/edu/examination/report/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message m) {
                Bundle bundle = m.getData();
                // Same matching rule as the submit receiver. This path sends no broadcast, saves
                // no server time and sets no section result.
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (requestId == mRequestId) {
                    mRequestId = 0;
                    BTViewUtils.setViewGone(mLoadingView);
                    if (isMessageOK(m)) {
                        // 展示报告
                        ExaminationReportRes result = (ExaminationReportRes) m.obj;
                        if (result != null) {
                            ExaminationReport report = result.getReport();
                            if (report != null) {
                                updateList(report);
                                if (TextUtils.isEmpty(mReportLogTrackInfo)) {
                                    mReportLogTrackInfo = report.getLogTrackInfo();
                                    AliAnalytics.logStudyEventV3(getPageName(), "View", mReportLogTrackInfo, null);
                                }
                            } else {
                                showEmptyView(false);
                            }
                        } else {
                            showEmptyView(false);
                        }
                    } else {
                        // Handles failure the same way as the submit receiver, but with its own
                        // monitor type.
                        if (!TextUtils.isEmpty(getErrorInfo(m))) {
                            CommonUI.showError(EvaluationReportActivity.this, getErrorInfo(m));
                        } else {
                            CommonUI.showError(EvaluationReportActivity.this, m.arg1);
                        }
                        showEmptyView(true);
                        HashMap<String, String> map = new HashMap<>(2);
                        map.put("monitorType", "Examination_Report_Get_Fail");
                        map.put("monitorId", String.valueOf(m.arg1));
                        AliAnalytics.logUserEventV3(getPageName(), "selfMonitor", null, map);
                    }
                }
            }
        });
    }
}
