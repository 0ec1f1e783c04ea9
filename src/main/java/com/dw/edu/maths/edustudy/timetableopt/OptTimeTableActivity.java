/*
 * Lets the user enter a course id, requests that course's levels, and shows one timetable page per
 * level in a ViewPager. On start a dialog collects the id; confirming stores it and sends the
 * request, whose id is kept so the message receiver accepts only the matching reply. A successful
 * reply builds a fragment, a tab title and a level id for each non-null level, then wires the
 * adapter and the indicator. A failed reply or an empty level list shows an empty view whose tap
 * retries the request. Page changes update the selected level id, log an analytics event and move
 * pause and resume from the old fragment to the new one.
 */
package com.dw.edu.maths.edustudy.timetableopt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.SimpleIndicator;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.course.api.CourseLessonItem;
import com.dw.edu.maths.edubean.course.api.CourseLevel;
import com.dw.edu.maths.edubean.course.api.CourseLevelList;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.edustudy.timetable.adapter.TimeTablePageAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptTimeTableActivity extends BaseActivity {

    /**
     * Tab titles in page order; a level without a title gets an empty string, so each position
     * still lines up with fragmentList.
     */
    private List<String> mTitles = new ArrayList<>();
    private ArrayList<BaseFragment> fragmentList;
    private TitleBarV1 mTitleBar;
    private SimpleIndicator mIndicator;
    private ViewPager mViewPager;
    private View mLoadingView;
    private View mEmptyView;

    private List<CourseLevel> mLevels;
    /**
     * Fragment of the page now shown; a page change pauses it and resumes the next one.
     */
    private BaseFragment curFragment;

    /**
     * Level id for each page position, or -1 where the level has no id; onPageSelected reads it to
     * update mSelectLevelId.
     */
    private long[] levelIds;
    private String mTitle;
    /**
     * Id of the level-list request in flight, or 0 when there is none. Replies with any other id
     * are dropped, and the empty view's retry does nothing while this is non-zero.
     */
    private int mGetLevelListRequestId = 0;
    /**
     * Stays -1 until levels load, and is also -1 when the chosen level has no id.
     */
    private long mSelectLevelId = -1;

    /**
     * Last page position handled by onPageSelected; it starts at 0, matching the first fragment
     * that becomes curFragment after loading.
     */
    private int mCurrentTab = 0;

    /**
     * Course id parsed from the dialog and passed to the level-list request.
     */
    private long mCourseId = 0L;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table_layout);
        initViews();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/course/appopt/level/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Ignores stale or unrequested replies. Clearing the id right after lets the empty
                // view's retry send a new request.
                if (requestId == 0 || requestId != mGetLevelListRequestId) {
                    return;
                }
                mGetLevelListRequestId = 0;

                BTViewUtils.setViewGone(mLoadingView);

                if (isMessageOK(msg)) {
                    Response response = (Response) msg.obj;
                    CourseLevelList levelList = (CourseLevelList) response.data;
                    if (levelList != null) {
                        mLevels = levelList.getLevels();
                        if (mLevels != null) {
                            // Copies the list before removing null entries, so the response's own
                            // list is not changed and later indexing by position meets no null
                            // level.
                            mLevels = new ArrayList<>(mLevels);
                            mLevels.removeAll(Collections.singleton(null));
                        }
                        if (mLevels != null && !mLevels.isEmpty()) {
                            int levelSize = mLevels.size();
                            if (fragmentList == null) {
                                fragmentList = new ArrayList<>();
                            } else {
                                fragmentList.clear();
                            }
                            // One slot per level, so index i matches page i and fragment i.
                            levelIds = new long[levelSize];
                            for (int i = 0; i < levelSize; i++) {
                                CourseLevel level = mLevels.get(i);
                                if (level == null) {
                                    continue;
                                }
                                String title = level.getTitle();
                                if (!TextUtils.isEmpty(title)) {
                                    mTitles.add(title);
                                } else {
                                    mTitles.add("");
                                }
                                // A missing level id becomes -1, the same value used for
                                // mSelectLevelId.
                                levelIds[i] = level.getLevelId() == null ? -1 : level.getLevelId();
                                // The first level is the page shown first, so it sets the title
                                // used for a single-tab title bar and the initial selected level
                                // id.
                                if (i == 0) {
                                    mTitle = title;
                                    mSelectLevelId = level.getLevelId() == null ? -1 : level.getLevelId();
                                }
                                long levelId = (level.getLevelId() == null) ? -1 : level.getLevelId();
                                ArrayList<CourseLessonItem> defaultItems = level.getLessonItems();
                                // Each fragment gets its level's lesson items directly through its
                                // arguments.
                                OptTimeTableFragment fragment = OptTimeTableFragment.newInstance(levelId, defaultItems);
                                fragmentList.add(fragment);
                            }
                            // With two or more levels the indicator shows tabs. For 2 to 4 levels
                            // every tab is visible (3 levels gives 3 visible tabs); above 4 the
                            // indicator keeps its own visible count.
                            if (levelSize > 1) {
                                BTViewUtils.setViewVisible(mIndicator);
                                if (levelSize <= 4) {
                                    mIndicator.setVisibleTabCount(levelSize);
                                }
                                mIndicator.setTabItemTitles(mTitles);
                                mIndicator.setViewPager(mViewPager, 0);
                                // Places the 44dp-tall indicator directly below the title bar.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                                        (RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px
                                                (OptTimeTableActivity.this, 44));
                                params.addRule(RelativeLayout.BELOW, R.id.title_bar);
                                mIndicator.setLayoutParams(params);
                                mIndicator.requestLayout();
                            } else {
                                if (!TextUtils.isEmpty(mTitle)) {
                                    ///只有一个tab的时候，显示tab title
                                    mTitleBar.setTitleText(mTitle);
                                }
                                BTViewUtils.setViewGone(mIndicator);
                            }

                            if (fragmentList != null && !fragmentList.isEmpty()) {
                                curFragment = fragmentList.get(0);
                            }

                            TimeTablePageAdapter mPageAdapter = new TimeTablePageAdapter(getSupportFragmentManager(), fragmentList, mTitles);
                            // Keeps up to two pages on each side of the current one alive.
                            mViewPager.setOffscreenPageLimit(2);
                            mViewPager.setAdapter(mPageAdapter);
                            // Logs the switch event for the page shown first, the same event
                            // onPageSelected logs for later pages.
                            if (mLevels != null && !mLevels.isEmpty()) {
                                CourseLevel firstLevel = mLevels.get(0);
                                if (firstLevel != null) {
                                    AliAnalytics.logStudyEventV3(getPageName(), "Click_Switch", firstLevel.getLogTrackInfo(), null);
                                }
                            }
                        } else {
                            showEmptyView(false);
                        }
                    } else {
                        showEmptyView(false);
                    }
                } else {
                    // On failure the empty view shows in error mode, then the server's error text
                    // is shown, or the code in arg1 when there is no text.
                    showEmptyView(true);
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(OptTimeTableActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(OptTimeTableActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    private void initViews() {
        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });
        mIndicator = (SimpleIndicator) findViewById(R.id.indicator);

        mViewPager = (ViewPager) findViewById(R.id.vp_course_list);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Bounds checks cover page events that arrive before levels have loaded.
                if (levelIds != null && position < levelIds.length) {
                    mSelectLevelId = levelIds[position];
                }
                if (mLevels != null && position < mLevels.size()) {
                    CourseLevel level = mLevels.get(position);
                    if (level != null) {
                        AliAnalytics.logStudyEventV3(getPageName(), "Click_Switch", level.getLogTrackInfo(), null);
                    }
                }
                // Selecting the page that is already current does nothing more. Otherwise the
                // outgoing fragment gets a visible hint, then notifyPause, then a hidden hint; the
                // incoming fragment gets a visible hint and notifyResume.
                if (mCurrentTab != position) {
                    if (curFragment != null) {
                        curFragment.setUserVisibleHint(true);
                        curFragment.notifyPause();
                        curFragment.setUserVisibleHint(false);
                    }
                    mCurrentTab = position;
                    if (fragmentList != null && position < fragmentList.size()) {
                        curFragment = fragmentList.get(position);
                    }
                    if (curFragment != null) {
                        curFragment.setUserVisibleHint(true);
                        curFragment.notifyResume();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mLoadingView = findViewById(R.id.progress_view);
        mEmptyView = findViewById(R.id.empty_view);

        // No request is made until the user confirms a course id in this dialog.
        showCourseIdInputDialog();
    }

    /**
     * Stores the request id from the course manager; the reply arrives through the receiver
     * registered in onRegisterMessageReceiver.
     */
    private void loadData() {
        mGetLevelListRequestId = StudyEngine.singleton().getCourseMgr().requestCourseLevelList(mCourseId);
    }

    /**
     * Builds a centered, untitled dialog with a course-id field; only a valid confirm loads data
     * and closes it.
     */
    private void showCourseIdInputDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        View view = LayoutInflater.from(this).inflate(R.layout.edustudy_dialog_courseid_input_layout, null);
        if (window != null) {
            // requestFeature must run before content is added to the window, so it comes ahead of
            // setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The width leaves 124dp of margin in total. For example, a 1080px-wide screen at
            // density 3 gives 1080 - 372 = 708px.
            layoutParams.width = ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 124f);
            layoutParams.height = ScreenUtils.dp2px(this, 120f);
            window.setAttributes(layoutParams);
            window.setContentView(view);
        }

        EditText etCourseId = view.findViewById(R.id.et_courseId);

        Button bt = view.findViewById(R.id.bt_confirm);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Input that is not a decimal long is ignored and the dialog stays open.
                try {
                    // For example, "42" sets mCourseId to 42. The request is sent before the
                    // dialog is dismissed.
                    mCourseId = Long.valueOf(etCourseId.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }

                loadData();

                dialog.dismiss();
            }
        });

        // A tap outside does not close the dialog, but the back key can, and then no request is
        // made.
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Replaces the loading view with a clickable empty view; isError picks the error form of that
     * view.
     */
    private void showEmptyView(boolean isError) {
        BTViewUtils.setViewGone(mLoadingView);
        BTViewUtils.setViewVisible(mEmptyView);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true,
                isError, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        // Retries only when no request is pending, so repeated taps cannot send
                        // duplicate requests.
                        if (mGetLevelListRequestId == 0) {
                            BTViewUtils.setViewGone(mEmptyView);
                            BTViewUtils.setViewVisible(mLoadingView);

                            loadData();
                        }
                    }
                });
    }

    /**
     * Returns the level id of the selected page, or -1 before levels load.
     */
    public long getSelectLevelId() {
        return mSelectLevelId;
    }

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, OptTimeTableActivity.class);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Math_Schedule";
    }
}
