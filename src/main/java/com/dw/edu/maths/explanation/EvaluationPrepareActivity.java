/*
 * Shows the preparation screen for an examination section. It requests the section detail, then
 * fills in the question and knowledge counts, animated start tips and a report link, and stores an
 * ExaminationSubmit on the course manager. Tapping the test button moves the game package through
 * up to three stages in handleCocosResource: a download (with a confirmation prompt on mobile data
 * and a progress bar), a background unzip, and a launch of GameActivity with the unzipped
 * directory. Network replies arrive through message receivers matched by request id, and unzip and
 * download callbacks hop back to the UI thread with runOnUiThread. Shared boolean flags link a
 * background unzip started on load with a later tap, and mEnterGame keeps callbacks from launching
 * the game while the screen is paused.
 */
package com.dw.edu.maths.explanation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.module.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.cocos.GameActivity;
import com.dw.edu.maths.dialog.BTDialogV2;
import com.dw.edu.maths.dto.auc.AucRes;
import com.dw.edu.maths.dto.course.CourseSectionExamination;
import com.dw.edu.maths.dto.course.ICourse;
import com.dw.edu.maths.dto.course.api.CourseSection;
import com.dw.edu.maths.dto.course.api.CourseSectionRes;
import com.dw.edu.maths.dto.course.api.CourseSectionStartRemind;
import com.dw.edu.maths.dto.course.api.CourseSectionStartRemindItem;
import com.dw.edu.maths.dto.examination.api.ExaminationDetail;
import com.dw.edu.maths.dto.examination.api.ExaminationMission;
import com.dw.edu.maths.dto.examination.api.ExaminationSubmit;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.engine.CocosMgr;
import com.dw.edu.maths.util.BTFileUtils;
import com.dw.edu.maths.util.BTViewUtils;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.util.GsonUtil;
import com.dw.edu.maths.util.PwdMaker;
import com.dw.edu.maths.util.RSAEncrypt;
import com.dw.edu.maths.view.TitleBarV1;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The report button is routed through this class's onClick. The test button has its own listener
 * set in initViews.
 */
public class EvaluationPrepareActivity extends BaseActivity implements View.OnClickListener {
    public TextView mTvSubjectNumber;
    public TextView mTvKnowledgePoint;
    public TextView mTvTest;
    public TextView mTvReport;

    public View mLoadingView;

    /**
     * These ids default to -1 until initData or the saved state sets them, and are passed
     * unchanged to the section request and the ExaminationSubmit.
     */
    public long mLessonId = -1;
    public long mCourseId = -1;
    public long mSectionId = -1;
    public long mBid = -1;
    /**
     * Set from the section detail, with -1 when there is no report. It decides whether the report
     * container is shown and which text the test button shows.
     */
    public long mReportId = -1;

    /**
     * Kept exactly as received. Every use passes it through PwdMaker.decode first.
     */
    public String mCocosUrl;

    /**
     * Set only by refreshListReceiver and never reset in this class. While true, updateList skips
     * the auto unzip and does not rebuild or animate the tips.
     */
    public boolean mReportPageRefresh = false;

    public View mEmptyView;
    /**
     * Id of the pending section request, with 0 meaning none is pending. Replies with any other id
     * are ignored, and the empty view's retry reloads only while this is 0.
     */
    public int mRequestId = 0;
    /**
     * Id of the pending /auc/geturl request, with 0 meaning none. It is matched and cleared the
     * same way as mRequestId.
     */
    public int mRequestAucUrlId = 0;
    public View mReportContainer;
    public LinearLayout mTipsContainer;
    public ProgressBar mPbDownloadProgressBar;
    public TextView mTvDownloadProgress;
    public TitleBarV1 mTitleBar;
    /**
     * The in-flight package download. onDestroy cancels it and onDownload clears it once a result
     * arrives.
     */
    public DownloadItem mDownloadItem;

    /**
     * On the local broadcast "action_refresh_prepare_data" this reloads the section in refresh
     * mode, so counts, report state and the submit object update without replaying the tips.
     */
    public BroadcastReceiver refreshListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mReportPageRefresh = true;
            loadData();
        }
    };
    /**
     * Package size in bytes. It is 0 until the background size lookup or the first onProgress sets
     * it, and only a value above 0 puts the size into the mobile-data prompt.
     */
    public int mCocosSize = 0;
    /**
     * mAutoUnZipFinish and mUnZipFinish let a later tap launch the game without unzipping again.
     * mAutoUnZiping is true while the load-time unzip runs, mEnterGamePressed records a tap made
     * during it, and mEnterGame is true only between onResume and onPause.
     */
    public boolean mAutoUnZipFinish = false;
    public boolean mUnZipFinish = false;
    public boolean mAutoUnZiping = false;
    public boolean mEnterGamePressed = false;
    public boolean mEnterGame = true;

    /**
     * The same four extra keys are reused as the keys in onSaveInstanceState.
     */
    public static Intent buildIntent(Context context, long bid, long lessonId, long courseId, long sectionId) {
        Intent intent = new Intent(context, EvaluationPrepareActivity.class);
        intent.putExtra("extra_bid", bid);
        intent.putExtra("extra_lessonId", lessonId);
        intent.putExtra("extra_courseId", courseId);
        intent.putExtra("extra_section", sectionId);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_prepare_layout);
        // Saved ids are read first, then initData reads the intent extras. initViews must come
        // before loadData because loadData shows mLoadingView.
        if (savedInstanceState != null) {
            mBid = savedInstanceState.getLong("extra_bid");
            mLessonId = savedInstanceState.getLong("extra_lessonId");
            mCourseId = savedInstanceState.getLong("extra_courseId");
            mSectionId = savedInstanceState.getLong("extra_section");
        }
        initData();
        initViews();
        loadData();
        // The receiver registered here is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_refresh_prepare_data");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(refreshListReceiver, filter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("extra_bid", mBid);
        outState.putLong("extra_lessonId", mLessonId);
        outState.putLong("extra_courseId", mCourseId);
        outState.putLong("extra_section", mSectionId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(refreshListReceiver);
        // Stops the fill-after tip animations started by doAnim. The null check on mTipsContainer
        // is repeated on every iteration of the loop condition.
        for (int i = 0; mTipsContainer != null && i < mTipsContainer.getChildCount(); i++) {
            View v = mTipsContainer.getChildAt(i);
            if (v != null) {
                v.clearAnimation();
            }
        }
        // Cancelling the download and dropping the listener keeps later download callbacks away
        // from this destroyed activity.
        if (mDownloadItem != null) {
            mDownloadItem.cancel();
            mDownloadItem = null;
        }
        downloadListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unzip callbacks check mEnterGame, so a package that finishes unzipping while the screen
        // is paused does not launch the game.
        mEnterGame = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mEnterGame = true;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Every reply with a matching id hides the loading view. A missing section, or a section
        // whose type is not EXAMINATION, shows the data-empty view. A failure shows the server's
        // error text, or the arg1 code when there is none, and then the network-error empty view.
        registerMessageReceiver("/edu/course/section/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0
                        && requestId == mRequestId) {
                    mRequestId = 0;
                    ViewUtils.setViewGone(mLoadingView);
                    if (isMessageOK(msg)) {
                        CourseSectionRes courseSectionRes = (CourseSectionRes) msg.obj;
                        if (courseSectionRes != null) {
                            CourseSection courseSection = courseSectionRes.getSection();
                            if (courseSection != null
                                    && courseSection.getType() != null
                                    && courseSection.getType() == ICourse.SectionType.EXAMINATION) {
                                updateList(courseSection.getData());
                            } else {
                                showEmptyView(false);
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

        // The wait dialog is hidden for every message on this path, including replies whose id
        // does not match.
        registerMessageReceiver("/auc/geturl", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0
                        && requestId == mRequestAucUrlId) {
                    mRequestAucUrlId = 0;
                    if (isMessageOK(msg)) {
                        AucRes res = (AucRes) msg.obj;
                        if (res != null) {
                            long uid = BTEngine.singleton().getUserMgr().getUID();
                            // Drops everything after the last '?' before the new query is added.
                            // For example "path?x=1" becomes "path?sign=<s>&token=<t>", where s is
                            // the RSAEncrypt result for "uid_token" under the reply's key.
                            String url = PwdMaker.decode(res.getUrl());
                            if (!TextUtils.isEmpty(url)
                                    && -1 != url.lastIndexOf("?")) {
                                url = url.substring(0, url.lastIndexOf("?"));
                            }
                            String key = res.getKey();
                            String token = res.getToken();
                            // If encryption throws, sign stays null and the URL is still built and
                            // passed on.
                            String sign = null;
                            try {
                                sign = RSAEncrypt.encrypt(uid + "_" + token, key);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            url = url + "?sign=" + sign + "&token=" + token;

                            handleCocosResource(url);
                        }
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(EvaluationPrepareActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(EvaluationPrepareActivity.this, msg.arg1);
                        }

                    }
                }
            }
        });
    }

    /**
     * Parses the section's JSON data into CourseSectionExamination with Gson. Empty data, a parse
     * failure (caught and left null) or a missing detail all end in the data-empty view. Otherwise
     * the method updates the counts, tips, report state and submit object.
     */
    public final void updateList(String data) {
        if (TextUtils.isEmpty(data)) {
            showEmptyView(false);
            return;
        }
        CourseSectionExamination courseSectionExamination = null;
        try {
            courseSectionExamination = GsonUtil.createSimpleGson().fromJson(data, CourseSectionExamination.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (courseSectionExamination != null) {
            final ExaminationDetail detail = courseSectionExamination.getExaminationDetail();
            if (detail != null) {
                mCocosUrl = detail.getCocosUrl();
                // The size lookup opens a network connection, so it runs on BTExecutorService off
                // the UI thread. It is skipped once a nonzero size is known.
                if (mCocosSize == 0) {
                    // Fetch the package size in the background for the mobile-network prompt
                    BTExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            mCocosSize = getCocosZipSize(PwdMaker.decode(mCocosUrl));
                        }
                    });
                }
                // Skipped on broadcast refreshes so the package is not unzipped again each time
                // the data reloads.
                if (!mReportPageRefresh) {
                    autoUnZipPackage();
                }

                // Null counts are shown as 0, and a null mission list also counts as 0.
                int knowledgeCount = detail.getKnowledgeCount() == null ? 0 : detail.getKnowledgeCount();
                mTvKnowledgePoint.setText(String.valueOf(knowledgeCount));

                List<ExaminationMission> list = detail.getMissios();
                int count = list == null ? 0 : list.size();
                mTvSubjectNumber.setText(String.valueOf(count));

                CourseSectionStartRemind startRemind = detail.getStartRemind();
                if (startRemind != null && !mReportPageRefresh) {
                    List<CourseSectionStartRemindItem> items = startRemind.getStartRemindItems();
                    if (items != null) {
                        if (mTipsContainer != null) {
                            mTipsContainer.removeAllViews();
                        }
                        // Builds one horizontal row per tip, with a 30dp top margin for the first
                        // row and 16dp for the rest. Each row starts INVISIBLE so that doAnim can
                        // reveal it.
                        for (int i = 0; i < items.size(); i++) {
                            View view = new LinearLayout(this);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            if (i == 0) {
                                lp.topMargin = ScreenUtils.dp2px(this, 30);
                            } else {
                                lp.topMargin = ScreenUtils.dp2px(this, 16);
                            }
                            LinearLayout item = (LinearLayout) view;
                            item.setOrientation(LinearLayout.HORIZONTAL);
                            // Hidden until the appear animation runs
                            item.setVisibility(View.INVISIBLE);
                            CourseSectionStartRemindItem tip = items.get(i);
                            if (tip != null) {
                                TextView textView = new TextView(this);
                                textView.setMaxLines(1);
                                textView.setLines(1);
                                textView.setTextColor(getResources().getColor(R.color.G2));
                                StringBuilder builder = new StringBuilder();
                                // For first "A" and second "B" the text is "A，B". When only the
                                // second part is present the text starts with the separator "，B",
                                // and when both are empty no text is set.
                                if (!TextUtils.isEmpty(tip.getFirstContent())) {
                                    builder.append(tip.getFirstContent());
                                }

                                if (!TextUtils.isEmpty(tip.getSecondContent())) {
                                    builder.append("，");
                                    builder.append(tip.getSecondContent());
                                }

                                if (!TextUtils.isEmpty(builder.toString())) {
                                    textView.setText(builder.toString());
                                }
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                textView.setCompoundDrawablePadding(ScreenUtils.dp2px(this, 16));
                                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_blue_dot, 0, 0, 0);
                                item.addView(textView);
                            }
                            // A row is added even for a null tip, so it still takes its margin and
                            // is animated as an empty row.
                            mTipsContainer.addView(view, lp);
                        }
                    }
                    // Runs whenever startRemind is present, even when the item list is null,
                    // animating whatever rows the container already holds.
                    doAnim();
                }
                // Both ids become -1 when the detail lacks them. A report id other than -1
                // switches the button text to "test again".
                long examId = detail.getExamId() == null ? -1 : detail.getExamId();
                mReportId = detail.getReportId() == null ? -1 : detail.getReportId();
                if (mReportId != -1) {
                    ViewUtils.setViewVisible(mReportContainer);
                    mTvTest.setText(R.string.test_again);
                } else {
                    ViewUtils.setViewGone(mReportContainer);
                    mTvTest.setText(R.string.start_test);
                }

                // Each successful load hands a new ExaminationSubmit to the course manager,
                // carrying the mission list, the screen's four ids and the exam id.
                ExaminationSubmit submit = new ExaminationSubmit();
                submit.setMissios(detail.getMissios());
                submit.setSectionId(mSectionId);
                submit.setLessonId(mLessonId);
                submit.setCourseId(mCourseId);
                submit.setBid(mBid);
                submit.setExamId(examId);
                BTEngine.singleton().getCourseMgr().setExaminationSubmit(submit);
            } else {
                showEmptyView(false);
            }
        } else {
            showEmptyView(false);
        }
    }

    /**
     * Binds the views and sets the listeners. Data fields are filled later by updateList.
     */
    public final void initViews() {
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setTitleBarBackgroundColor(android.R.color.transparent);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });
        mTvSubjectNumber = findViewById(R.id.tv_subject_number);
        mTvKnowledgePoint = findViewById(R.id.tv_knowledge_point);

        TextView tvTitle = findViewById(R.id.tv_title);
        ((RelativeLayout.LayoutParams) tvTitle.getLayoutParams()).topMargin = (int) (ScreenUtils.getScreenHeight(this) * 36f / 667);

        mTvTest = findViewById(R.id.tv_test);
        mTvTest.setText(R.string.start_test);
        mTvTest.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Background unzip still running: enter the game once it finishes
                if (mAutoUnZiping) {
                    mEnterGamePressed = true;
                    return;
                }

                // When the decoded URL is empty, the tap does nothing.
                String url = PwdMaker.decode(mCocosUrl);
                if (!TextUtils.isEmpty(url)) {
                    handleCocosResource(url);
                }
            }
        }));
        mTvReport = findViewById(R.id.tv_read_report);
        mTvReport.setOnClickListener(this);
        mEmptyView = findViewById(R.id.empty_view);
        ViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        mLoadingView = findViewById(R.id.progress_view);
        ViewUtils.setOnTouchListenerReturnTrue(mLoadingView);
        mTipsContainer = findViewById(R.id.tips_container);
        mTvDownloadProgress = findViewById(R.id.tv_download_progress);
        mPbDownloadProgressBar = findViewById(R.id.download_progressbar);
        mReportContainer = findViewById(R.id.report_container);
    }

    /**
     * Starts the appear animation on each tip row, staggered by 500ms per index, so the third row
     * starts after 1000ms. fillAfter keeps the rows in their final, visible state even though they
     * were set INVISIBLE.
     */
    public final void doAnim() {
        int children = mTipsContainer.getChildCount();
        for (int i = 0; i < children; i++) {
            View v = mTipsContainer.getChildAt(i);
            // Returns at the first null child, so any rows after it are not animated.
            if (v == null) {
                return;
            }
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.appear_from_bottom_with_alpha);
            animation.setFillEnabled(true);
            animation.setFillAfter(true);
            animation.setStartOffset(i * 500);
            v.startAnimation(animation);
        }
    }

    /**
     * Any missing extra becomes -1, the same value the fields start with.
     */
    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mBid = intent.getLongExtra("extra_bid", -1);
            mLessonId = intent.getLongExtra("extra_lessonId", -1);
            mCourseId = intent.getLongExtra("extra_courseId", -1);
            mSectionId = intent.getLongExtra("extra_section", -1);
        }

    }

    /**
     * Stores the new request id so that only this reply is handled, and shows the loading view
     * until the reply arrives.
     */
    public final void loadData() {
        mRequestId = BTEngine.singleton().getCourseMgr().requestCourseSectionDetail(mBid, mLessonId, mCourseId, mSectionId);
        ViewUtils.setViewVisible(mLoadingView);
    }

    /**
     * networkError picks the net-error drawable over the data-empty one. The retry click is
     * ignored while a request is still pending (mRequestId != 0).
     */
    public final void showEmptyView(boolean networkError) {
        ViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, EvaluationPrepareActivity.this, true,
                networkError, null, R.drawable.ic_color_net_error,
                R.drawable.ic_color_data_empty, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AopLog.autoLog(view);
                        if (mRequestId == 0) {
                            ViewUtils.setViewGone(mEmptyView);
                            loadData();
                        }
                    }
                });
    }

    /**
     * Called on load when the package archive is already downloaded. It starts unzipping in the
     * background and sets mAutoUnZiping, so a tap made meanwhile is recorded in mEnterGamePressed
     * instead of starting a second unzip.
     */
    public final void autoUnZipPackage() {
        CocosMgr cocosMgr = BTEngine.singleton().getCocosMgr();
        if (!TextUtils.isEmpty(PwdMaker.decode(mCocosUrl))
                && cocosMgr.checkGameHasDownloaded(mCourseId, PwdMaker.decode(mCocosUrl))) {
            mAutoUnZiping = true;
            String path = cocosMgr.getDownloadPath(PwdMaker.decode(mCocosUrl));
            cocosMgr.decompressGameFile(mCourseId, path, new CocosMgr.UnZipThread.Callback() {
                @Override
                public void onComplete(boolean success, final String unZipDir, String errorInfo) {
                    // Cleared on the callback thread before the UI work is posted. On failure
                    // mAutoUnZipFinish stays false, so a later tap goes through
                    // handleCocosResource and unzips again.
                    mAutoUnZiping = false;
                    if (success) {
                        mAutoUnZipFinish = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideBTWaittingDialog();
                                // Launches only if the user tapped during the unzip and the screen
                                // is still resumed. The pressed flag is then cleared so the tap is
                                // used once.
                                if (mEnterGamePressed && mEnterGame) {
                                    startActivity(GameActivity.buildIntent(EvaluationPrepareActivity.this, unZipDir));
                                    mEnterGamePressed = false;
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideBTWaittingDialog();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Picks one of three paths. If the archive is downloaded and already unzipped, the game
     * launches at once. If it is downloaded but not unzipped, it is unzipped under a wait dialog
     * and then launched. Otherwise it is downloaded, after a prompt when on mobile data, and
     * onDownload then unzips and launches it.
     */
    public final void handleCocosResource(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final CocosMgr cocosMgr = BTEngine.singleton().getCocosMgr();
        if (cocosMgr.checkGameHasDownloaded(mCourseId, url)) {
            final String downloadPath = cocosMgr.getDownloadPath(url);
            // Either finish flag skips the unzip. The launch directory is derived from
            // downloadPath through getUnZipDstPath.
            if (mAutoUnZipFinish || mUnZipFinish) {
                startActivity(GameActivity.buildIntent(this, cocosMgr.getUnZipDstPath(downloadPath, false)));
            } else {
                showBTWaittingDialog();
                cocosMgr.decompressGameFile(mCourseId, downloadPath, new CocosMgr.UnZipThread.Callback() {
                    @Override
                    public void onComplete(boolean success, final String unZipDir, String errorInfo) {
                        if (success) {
                            mUnZipFinish = true;
                            // When the screen is paused, the unzip is marked done without
                            // launching, so the next tap takes the direct-launch branch.
                            if (!mEnterGame) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideBTWaittingDialog();
                                    }
                                });
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideBTWaittingDialog();
                                    startActivity(GameActivity.buildIntent(EvaluationPrepareActivity.this, unZipDir));
                                }
                            });
                        } else {
                            // A failed unzip deletes the archive at downloadPath and brings back
                            // the test button in place of the progress views.
                            BTFileUtils.deleteFile(downloadPath);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideBTWaittingDialog();
                                    ToastUtils.show(EvaluationPrepareActivity.this, R.string.unzip_error);
                                    ViewUtils.setViewGone(mTvDownloadProgress);
                                    ViewUtils.setViewGone(mPbDownloadProgressBar);
                                    ViewUtils.setViewVisible(mTvTest);
                                }
                            });
                        }
                    }
                });
            }
        } else {
            // On mobile data ask before downloading
            if (NetWorkUtils.isMobileNetwork(this)) {
                // The label is checked from 4G down to 2G. Any other mobile type gets the generic
                // data label.
                String netType;
                if (NetWorkUtils.is4GNetwork(this)) {
                    netType = "4G";
                } else if (NetWorkUtils.is3GNetwork(this)) {
                    netType = "3G";
                } else if (NetWorkUtils.is2GNetwork(this)) {
                    netType = "2G";
                } else {
                    netType = "数据";
                }
                String content;
                // A known size above 0 goes into the prompt through getPrintSize. Otherwise the
                // prompt variant without a size is used.
                if (mCocosSize > 0) {
                    content = getString(R.string.cocos_download_tips, netType, getPrintSize(mCocosSize));
                } else {
                    content = getString(R.string.cocos_download_tips2, netType);
                }
                showMobileNetTips(content, cocosMgr, url);
            } else {
                // Off mobile data the download starts at once, and the progress views replace the
                // test button starting from 0 of mCocosSize.
                mDownloadItem = cocosMgr.downloadCocosResource(mCourseId, url, downloadListener);
                ViewUtils.setViewVisible(mTvDownloadProgress);
                ViewUtils.setViewVisible(mPbDownloadProgressBar);
                ViewUtils.setViewGone(mTvTest);
                showDownloadProgress(0, 0, mCocosSize);
            }
        }
    }

    /**
     * Receives the package download events. A resultCode of 0 leads to an unzip and a launch, and
     * every result restores the test button.
     */
    public CocosMgr.DownloadListenerImpl downloadListener = new CocosMgr.DownloadListenerImpl(mCourseId) {
        @Override
        public void onDownload(int resultCode, boolean fail, Bitmap photoBitmap, final String path) {
            super.onDownload(resultCode, fail, photoBitmap, path);
            // Once the activity is finishing, the method returns before any UI work, and
            // mDownloadItem is not cleared.
            if (isFinishing() || isDestroyed()) {
                return;
            }

            if (resultCode == 0) {
                final CocosMgr cocosMgr = BTEngine.singleton().getCocosMgr();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitDialog();
                    }
                });
                // The downloaded archive is unzipped right away. The game starts only if the unzip
                // succeeds and the screen is resumed, and the wait dialog is hidden either way.
                cocosMgr.decompressGameFile(mCourseId, path, new CocosMgr.UnZipThread.Callback() {
                    @Override
                    public void onComplete(boolean success, final String unZipDir, String errorInfo) {
                        if (success && mEnterGame) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideBTWaittingDialog();
                                    startActivity(GameActivity.buildIntent(EvaluationPrepareActivity.this, unZipDir));
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideBTWaittingDialog();
                                }
                            });
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(EvaluationPrepareActivity.this, R.string.cocos_download_failed);

                    }
                });
            }
            // Runs after both success and failure, putting the test button back in place of the
            // progress views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.setViewGone(mTvDownloadProgress);
                    ViewUtils.setViewGone(mPbDownloadProgressBar);
                    ViewUtils.setViewVisible(mTvTest);
                }
            });
            mDownloadItem = null;
        }

        @Override
        public void onProgress(String key, final int cur, final int total) {
            super.onProgress(key, cur, total);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCocosSize != total) {
                        mCocosSize = total;
                    }
                    ViewUtils.setViewVisible(mTvDownloadProgress);
                    ViewUtils.setViewVisible(mPbDownloadProgressBar);
                    ViewUtils.setViewGone(mTvTest);
                    // Capped at 99 until the download callback completes
                    int currentProgress = (int) ((1.0f * cur / total) * 100);
                    if (currentProgress < 0) {
                        currentProgress = 0;
                    } else if (currentProgress >= 99) {
                        currentProgress = 99;
                    }
                    showDownloadProgress(currentProgress, cur, mCocosSize);
                }
            });
        }

        @Override
        public void onError(String key, String error) {
            super.onError(key, error);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.setViewGone(mTvDownloadProgress);
                    ViewUtils.setViewGone(mPbDownloadProgressBar);
                    ViewUtils.setViewVisible(mTvTest);

                }
            });

        }
    };

    // Returns the Content-Length of the resource, 0 on failure
    public int getCocosZipSize(String url) {
        URL url2;
        int size = 0;
        HttpURLConnection urlConnection = null;
        try {
            url2 = new URL(url);
            urlConnection = (HttpURLConnection) url2.openConnection();
            // Both timeouts are 30 seconds and the call blocks, which is why updateList runs it on
            // a background executor. getContentLength returns -1 when the server sends no length,
            // so the result can be negative.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setDoInput(true);
            urlConnection.connect();
            size = urlConnection.getContentLength();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return size;
    }

    /**
     * The positive button starts the download without showing the progress views. They appear when
     * the first onProgress callback arrives. The negative button does nothing.
     */
    public final void showMobileNetTips(String content, final CocosMgr cocosMgr, final String cocosUrl) {
        BTDialogV2.showCommonDialog(this,
                getString(R.string.str_prompt),
                content,
                R.layout.bt_custom_hdialog,
                true,
                getString(R.string.cocos_download),
                getString(R.string.str_cancel), new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        mDownloadItem = cocosMgr.downloadCocosResource(mCourseId, cocosUrl, downloadListener);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });

    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        // Opens the report page for mReportId, which stays -1 when the detail has no report. The
        // report container is hidden in that case.
        if (v == mTvReport) {
            Intent intent = EvaluationReportActivity.getIntent(this, false, null, mReportId);
            startActivity(intent);
        }
    }

    /**
     * Each step divides by 1024 with integer truncation, and MB and GB show one truncated decimal
     * digit. For example, 1536 gives "1KB", and 5767168 gives 5632 KB, then 5 MB with remainder
     * 512, and 512*10/1024 = 5, so "5.5MB".
     */
    public static String getPrintSize(long size) {
        if (size < 1024) {     //如果小于1k则用B表示
            return size + "B";
        }
        size = size / 1024;
        if (size < 1024) {     //如果小于1024k则用KB表示
            return size + "KB";
        }
        int sizei, sized;
        sized = (int) (size % 1024);
        size = size / 1024;
        if (size < 1024) {     //如果小于1024M则用MB表示
            sizei = (int) (size);
            return sizei + "." + sized * 10 / 1024 + "MB";
        }
        sizei = (int) (size / 1024);
        sized = (int) (size % 1024);
        return sizei + "." + sized * 10 / 1024 + "GB";
    }

    /**
     * progress is the 0 to 99 bar value, and the two sizes are printed through getPrintSize as
     * downloaded and total.
     */
    public final void showDownloadProgress(final int progress, final int downLoadSize, final int total) {
        final String text = getString(R.string.cocos_downloading_str, getPrintSize(downLoadSize), getPrintSize(total));
        mTvDownloadProgress.setText(text);
        mPbDownloadProgressBar.setProgress(progress);
    }

    /**
     * Shows the wait dialog and sends the /auc/geturl request. The receiver for that message
     * builds the signed URL and passes it to handleCocosResource.
     */
    public void getRealUrl(String url) {
        showBTWaittingDialog();
        mRequestAucUrlId = BTEngine.singleton().getCommonMgr().getAucUrl(url);
    }

    @Override
    public String getPageName() {
        return "Math_Evaluate_Prepare";
    }
}
