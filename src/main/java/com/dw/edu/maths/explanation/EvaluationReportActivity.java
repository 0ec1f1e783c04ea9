/*
 * Shows an examination report as a list, either by submitting the answer results passed in by the
 * caller and showing the report that comes back, or by fetching an existing report by its id.
 * onCreate reads the intent extras, builds the recycler list and its adapter, then starts exactly
 * one request and keeps its id in mRequestId. Each of the two message receivers acts only on the
 * reply that carries that id: it clears the id, hides the loading view, and then either rebuilds
 * the rows or shows the empty view. The empty view's retry tap reloads only when no request is
 * pending, and only type-3 rows react to clicks.
 */
package com.dw.edu.maths.explanation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.dto.course.api.CourseSection;
import com.dw.edu.maths.dto.course.api.CourseStudySuggestion;
import com.dw.edu.maths.dto.course.api.CourseStudySuggestionItem;
import com.dw.edu.maths.dto.course.api.CourseTeacher;
import com.dw.edu.maths.dto.examination.api.ExaminationReport;
import com.dw.edu.maths.dto.examination.api.ExaminationReportRes;
import com.dw.edu.maths.dto.examination.api.ExaminationSubmit;
import com.dw.edu.maths.dto.examination.api.KnowledgeStudyResult;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.explanation.adapter.EvaluationReportAdapter;
import com.dw.edu.maths.explanation.adapter.EvaluationReportHeaderItem;
import com.dw.edu.maths.explanation.adapter.EvaluationReportKnowledgePointItem;
import com.dw.edu.maths.explanation.adapter.EvaluationReportStudyItem;
import com.dw.edu.maths.explanation.adapter.EvaluationReportSuggestionItem;
import com.dw.edu.maths.util.BTViewUtils;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.util.bturl.BTUrlHelper;
import com.dw.edu.maths.view.TitleBarV1;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 测评报告
 */
public class EvaluationReportActivity extends BaseActivity {

    /**
     * Action of the local broadcast sent after a successful submission, so components registered
     * for it can refresh their prepared data.
     */
    public static final String ACTION_REFRESH_PREPARE_DATA = "action_refresh_prepare_data";

    /** 是否为答题提交后显示报告（否则为查看已有报告） */
    private static final String EXTRA_SUBMIT = "extra_submit";

    /**
     * 用于提交的结果数据
     */
    private static final String EXTRA_RESULT = "extra_result";

    /**
     * 用于查看报告的reportId
     */
    private static final String EXTRA_REPORT_ID = "extra_report_id";

    /**
     * 是否是提交数据跳转过来的数据
     */
    public boolean mSubmit = false;

    /**
     * 答题结果
     */
    public int[] mResult = new int[0];

    /**
     * 报告ID
     */
    public long mReportId;

    /**
     * Id of the request now in flight, with 0 meaning none. loadData sets it, and the matching
     * reply clears it.
     */
    public int mRequestId = 0;
    public View mEmptyView;
    public View mLoadingView;

    /**
     * Backing list shared with the adapter. updateList clears and refills this same list, so the
     * adapter's reference stays valid.
     */
    public List<BaseItem> mItems;
    public EvaluationReportAdapter mEvaluationReportAdapter;

    /**
     * Builds the launch intent. The result array is used only when submit is true, and reportId
     * only when it is false.
     */
    public static Intent getIntent(Context context, boolean submit, int[] result, long reportId) {
        Intent intent = new Intent(context, EvaluationReportActivity.class);
        intent.putExtra(EXTRA_SUBMIT, submit);
        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_REPORT_ID, reportId);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Math_Evaluate_Report";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_report_layout);
        initData();
        initViews();
        loadData();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // 答题提交回调
        registerMessageReceiver("/edu/examination/submit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Replies with no requestId, or with another request's id, are dropped. For
                // example, with mRequestId at 7, a reply carrying 5 changes nothing.
                int requestId = message.getData().getInt("requestId", 0);
                if (requestId == 0 || requestId != mRequestId) {
                    return;
                }
                // The id is cleared before the reply is handled, so the empty view's retry check
                // passes and a new request can start.
                mRequestId = 0;

                ViewUtils.setViewGone(mLoadingView);
                if (BaseActivity.isMessageOK(message)) {

                    // The broadcast goes out on any successful reply, before the body is checked,
                    // so listeners refresh even when the report turns out to be missing.
                    Intent intent = new Intent(ACTION_REFRESH_PREPARE_DATA);
                    BTEngine.singleton().getBroadcastMgr().sendLocalBroadcast(intent);

                    ExaminationReportRes res = (ExaminationReportRes) message.obj;
                    if (res != null) {
                        ExaminationReport report = res.getReport();
                        if (report != null) {
                            updateList(report);
                        } else {
                            showEmptyView(false);
                        }
                    } else {
                        showEmptyView(false);
                    }
                } else {
                    // Server error text takes precedence, and arg1 is used as the error code only
                    // when there is none. A failure shows the empty view with its retry button,
                    // while a success without a report shows it without one.
                    if (!TextUtils.isEmpty(getErrorInfo(message))) {
                        CommonUI.showError(EvaluationReportActivity.this, getErrorInfo(message));
                    } else {
                        CommonUI.showError(EvaluationReportActivity.this, message.arg1);
                    }
                    showEmptyView(true);
                }
            }
        });
        // 测评报告回调
        registerMessageReceiver("/edu/examination/report/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Same id filter as the submit receiver, so a late reply from an earlier load is
                // ignored.
                int requestId = message.getData().getInt("requestId", 0);
                if (requestId == 0 || requestId != mRequestId) {
                    return;
                }
                mRequestId = 0;

                ViewUtils.setViewGone(mLoadingView);
                if (BaseActivity.isMessageOK(message)) {
                    ExaminationReportRes res = (ExaminationReportRes) message.obj;
                    if (res != null) {
                        ExaminationReport report = res.getReport();
                        if (report != null) {
                            updateList(report);
                        } else {
                            showEmptyView(false);
                        }
                    } else {
                        showEmptyView(false);
                    }
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(message))) {
                        CommonUI.showError(EvaluationReportActivity.this, getErrorInfo(message));
                    } else {
                        CommonUI.showError(EvaluationReportActivity.this, message.arg1);
                    }
                    showEmptyView(true);
                }
            }
        });
    }

    /**
     * Rebuilds all rows from one report in a fixed order. A header row (type 0) is always added. A
     * knowledge-point row (type 1) is added only for a non-empty list, and a teacher suggestion
     * row (type 2) only when a teacher is present. Last comes one study row (type 3) for each
     * non-null suggestion item. If mItems is null, a new list is made and handed to the adapter.
     */
    public final void updateList(ExaminationReport report) {
        ViewUtils.setViewGone(mEmptyView);
        if (mItems == null) {
            mItems = new ArrayList<>();
            if (mEvaluationReportAdapter != null) {
                mEvaluationReportAdapter.setItems(mItems);
            }
        } else {
            mItems.clear();
        }

        // 测评报告头部内容
        String title = report.getTitle();
        String desc = report.getDesc();
        int cupStatus = 0;
        // cupStatus is boxed and may be null; without this check, unboxing it would throw, so it
        // defaults to 0.
        if (report.getCupStatus() != null) {
            cupStatus = report.getCupStatus();
        }

        // 条目类型：0 头部
        mItems.add(new EvaluationReportHeaderItem(0, cupStatus, title, desc));

        // 将报告中的知识点测评条目，加到总的item中（类型 1）
        List<KnowledgeStudyResult> knowledgeStudyResults = report.getKnowledgeStudyResults();
        if (knowledgeStudyResults != null && !knowledgeStudyResults.isEmpty()) {
            mItems.add(new EvaluationReportKnowledgePointItem(1,
                    report.getKnowledgeStudyResults()));
        }

        // 学习建议
        CourseStudySuggestion studySuggestion = report.getStudySuggestion();
        if (studySuggestion != null) {
            // 老师信息（类型 2）
            CourseTeacher teacher = studySuggestion.getTeacher();
            if (teacher != null) {
                String suggestion = studySuggestion.getSuggestion();

                String icon = teacher.getAvatar();
                String name = teacher.getName();
                String teacherDesc = teacher.getDesc();

                mItems.add(new EvaluationReportSuggestionItem(2, this, icon,
                        name, teacherDesc, suggestion));
            }
            // 建议列表（类型 3）
            List<CourseStudySuggestionItem> suggestionItems = studySuggestion.getSuggestionItems();
            if (suggestionItems != null) {
                // Scans back for the index of the last non-null entry. For [a, null, b, null] this
                // gives 2, so b is flagged as last. If every entry is null, it gives -1 and
                // nothing is flagged.
                int lastIndex = suggestionItems.size() - 1;
                while (lastIndex >= 0 && suggestionItems.get(lastIndex) == null) {
                    lastIndex--;
                }
                // i indexes the source list rather than mItems, which is why comparing it with
                // lastIndex still works after null entries are skipped.
                for (int i = 0; i < suggestionItems.size(); i++) {
                    CourseStudySuggestionItem suggestionItem = suggestionItems.get(i);
                    // Null entries are skipped, and the last-item flag marks the last non-null
                    // entry in the source list.
                    if (suggestionItem == null) {
                        continue;
                    }

                    String cover = suggestionItem.getCover();
                    String title2 = suggestionItem.getTitle();
                    String desc2 = suggestionItem.getDesc();
                    String actionUrl = suggestionItem.getUrl();

                    mItems.add(new EvaluationReportStudyItem(3, this, cover, title2,
                            desc2, actionUrl, i == lastIndex));
                }
            }
        }

        // The whole list was replaced, so a full data-set change is signalled rather than
        // item-level updates.
        if (mEvaluationReportAdapter != null) {
            mEvaluationReportAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 数据初始化
     */
    public final void initData() {
        // Missing extras fall back to defaults: submit false, an empty result array, and report id
        // -1.
        Intent data = getIntent();
        if (data != null) {
            mSubmit = data.getBooleanExtra(EXTRA_SUBMIT, false);
            // A missing result array becomes an empty one, so the copy in loadData never receives
            // null.
            mResult = data.getIntArrayExtra(EXTRA_RESULT) == null ? new int[0] : data.getIntArrayExtra(EXTRA_RESULT);
            mReportId = data.getLongExtra(EXTRA_REPORT_ID, -1);
        }
    }

    public final void initViews() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        RecyclerListView rlReport = (RecyclerListView) findViewById(R.id.rl_report);

        rlReport.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (mItems != null) {
                    // Ignores positions outside the current list, such as a stale tap after the
                    // rows were rebuilt.
                    if (position < 0 || position >= mItems.size()) {
                        return;
                    }
                    BaseItem item = mItems.get(position);
                    // Only study rows navigate. The instanceof check guards the cast in case
                    // another row type ever uses 3.
                    if (item.itemType == 3) {
                        if (item instanceof EvaluationReportStudyItem) {
                            EvaluationReportStudyItem studyItem = (EvaluationReportStudyItem) item;
                            BTUrlHelper btUrlHelper = new BTUrlHelper(EvaluationReportActivity.this);
                            btUrlHelper.loadBTUrl(studyItem.getUrl());
                        }
                    }
                }
            }
        });

        // updateList later clears and refills this list instead of creating a new one.
        mItems = new ArrayList<>();

        mEvaluationReportAdapter = new EvaluationReportAdapter(rlReport);
        mEvaluationReportAdapter.setItems(mItems);
        rlReport.setLayoutManager(new LinearLayoutManager(this));
        rlReport.setAdapter(mEvaluationReportAdapter);

        mEmptyView = findViewById(R.id.empty_view);
        // Both overlay views consume touches, so the list beneath them cannot be tapped while
        // either one is shown.
        ViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        mLoadingView = findViewById(R.id.progress_view);
        ViewUtils.setOnTouchListenerReturnTrue(mLoadingView);
    }

    /**
     * Starts one request, records its id and shows the loading view. The reply is handled by the
     * receivers registered in onRegisterMessageReceiver.
     */
    public final void loadData() {
        // 首先判断是否为提交测评结果,如果是提交则显示测评报告,否则显示对应的报告
        if (mSubmit) {
            // A copy of the answers is passed, so the array given to the manager is separate from
            // mResult.
            mRequestId = BTEngine.singleton().getCourseMgr().submitExamination(Arrays.copyOf(mResult, mResult.length));

            // 标记对应的课程小节已完成
            long bid = BTEngine.singleton().getBabyMgr().getCurrentBid();
            // 获取上次答题提交数据
            ExaminationSubmit submit = BTEngine.singleton().getCourseMgr().getExaminationSubmit();
            // 获取对应的课程小节
            long courseId = -1;
            long lessonId = -1;
            long sectionId = -1;
            // With no stored submission, all three ids stay -1, and those are the values passed to
            // getCourseSection.
            if (submit != null) {
                courseId = submit.getCourseId();
                lessonId = submit.getLessonId();
                sectionId = submit.getSectionId();
            }
            CourseSection summarySection = BTEngine.singleton().getCourseMgr().
                    getCourseSection(lessonId, courseId, sectionId);

            // Marks the section done as soon as the submission is sent, without waiting for the
            // submission reply.
            BTEngine.singleton().getCourseMgr().requestDoneCourseSection(bid, summarySection);

        } else {
            // View-only path. The id may be -1 when the intent carried none.
            mRequestId = BTEngine.singleton().getCourseMgr().getExaminationReport(mReportId);
        }

        // Shown after the request starts. Each receiver hides it once the matching reply arrives.
        ViewUtils.setViewVisible(mLoadingView);
    }

    /**
     * showButton controls whether the retry button appears. Failed replies pass true, and missing
     * report data passes false.
     */
    public final void showEmptyView(boolean showButton) {
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, showButton, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        // Taps are ignored while a request is pending, so only one reply is ever
                        // awaited.
                        if(mRequestId == 0){
                            loadData();
                        }
                    }
                });
    }
}
