/*
 * Shows the study timetable as one swipeable page per course level. onCreate wires the views and
 * calls loadData, which asks the course manager for the level list and keeps the returned request
 * id. The level-list listener accepts only the reply carrying that id. From the non-null levels it
 * builds the tab titles, a parallel array of level ids and one TimeTableFragment per level, then
 * hands them to a TimeTablePageAdapter on the ViewPager. Page changes update mSelectLevelId, which
 * the fragments read through getSelectLevelId, and move pause/resume notifications from the old
 * fragment to the new one. Empty or failed replies show a clickable empty view that retries the
 * request.
 */
package com.dw.edu.maths.edustudy.timetable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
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

public class TimeTableActivity extends BaseActivity {
    private TitleBarV1 mTitleBar;
    private SimpleIndicator mIndicator;
    private ViewPager mViewPager;

    private View mLoadingView;
    private View mEmptyView;
    private String mTitle;

    /**
     * Tab titles in page order, so index i matches fragmentList and levelIds at the same index; an
     * empty string stands in for a missing title.
     */
    private List<String> mTitles = new ArrayList<String>();
    private ArrayList<BaseFragment> fragmentList;

    private List<CourseLevel> mLevels;
    /**
     * levelIds[i] is the level id shown on page i, or -1 when that level has no id; onPageSelected
     * indexes it by page position.
     */
    private long[] levelIds;

    /**
     * Id of the level-list request in flight; 0 means none is pending, which both the reply filter
     * and the retry click rely on.
     */
    private int mGetLevelListRequestId = 0;
    /**
     * Stays -1 until a level list arrives, so no fragment's level id matches it unless that id is
     * itself -1.
     */
    private long mSelectLevelId = -1;

    /**
     * Page index whose fragment is held in curFragment; starts at 0 because the pager opens on the
     * first page.
     */
    private int mCurrentTab = 0;

    /**
     * Fragment of the page currently selected; it receives notifyPause when the user leaves that
     * page.
     */
    private BaseFragment curFragment;

    /**
     * Carries no extras; the screen loads everything for the current baby when it opens.
     */
    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, TimeTableActivity.class);

        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_time_table_layout);

        initViews();

        loadData();
    }


    @Override
    public String getPageName() {
        return "Math_Schedule";
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Handles the level-list reply; it assumes msg.obj holds a Response of CourseLevelList
        // when isMessageOK passes.
        registerMessageReceiver("/edu/course/v2/level/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Replies for other request ids are ignored; the zero check keeps a stray id-less
                // message from matching when nothing is pending.
                if (requestId != 0 && requestId == mGetLevelListRequestId) {
                    // Cleared first so the empty view's retry click can start a new request.
                    mGetLevelListRequestId = 0;
                    BTViewUtils.setViewGone(mLoadingView);
                    if (isMessageOK(msg)) {
                        Response<CourseLevelList> response = (Response<CourseLevelList>) msg.obj;
                        CourseLevelList obj = response.data;
                        if (obj != null) {
                            mLevels = obj.getLevels();
                            if (mLevels != null) {
                                // Null entries are removed from a copy, so the response's own list
                                // is left as it was.
                                mLevels = new ArrayList<>(mLevels);
                                mLevels.removeAll(Collections.singleton(null));
                            }
                            // A list that was empty, or held only nulls, shows the empty view as a
                            // non-network case.
                            if (mLevels != null && !mLevels.isEmpty()) {

                                int size = mLevels.size();
                                if (fragmentList == null) {
                                    fragmentList = new ArrayList<BaseFragment>();
                                } else {
                                    fragmentList.clear();
                                }
                                // Sized after the nulls are removed, so levelIds has exactly one
                                // slot per page.
                                levelIds = new long[size];
                                for (int i = 0; i < size; i++) {
                                    CourseLevel level = mLevels.get(i);
                                    if (level != null) {
                                        String text = level.getTitle();
                                        if (!TextUtils.isEmpty(text)) {
                                            mTitles.add(text);
                                        } else {
                                            mTitles.add("");
                                        }
                                        // A null level id becomes -1, the same value passed to the
                                        // fragment and used for mSelectLevelId.
                                        levelIds[i] = level.getLevelId() == null ? -1 : level.getLevelId();
                                        // Page 0 is shown first, so its title and id become the
                                        // defaults before any swipe happens.
                                        if (i == 0) {
                                            mTitle = text;
                                            mSelectLevelId = level.getLevelId() == null ? -1 : level.getLevelId();
                                        }
                                        fragmentList.add(TimeTableFragment.
                                                newInstance(level.getLevelId() == null ? -1 : level.getLevelId(),
                                                        level.getLessonItems()));
                                    }
                                }

                                // Tabs appear only for two or more levels; with a single level its
                                // title goes into the title bar and the indicator is hidden.
                                if (size > 1) {
                                    BTViewUtils.setViewVisible(mIndicator);
                                    // With up to four levels every tab is visible at once, for
                                    // example 3 levels give 3 visible tabs; above four the
                                    // indicator keeps its own visible count.
                                    if (size <= 4) {
                                        mIndicator.setVisibleTabCount(size);
                                    }
                                    mIndicator.setTabItemTitles(mTitles);
                                    mIndicator.setViewPager(mViewPager, 0);

                                    // Sets the indicator to a 44dp strip placed directly below the
                                    // title bar.
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                            ScreenUtils.dp2px(TimeTableActivity.this, 44));
                                    params.addRule(RelativeLayout.BELOW, R.id.title_bar);
                                    mIndicator.setLayoutParams(params);
                                    mIndicator.requestLayout();
                                } else {
                                    if (!TextUtils.isEmpty(mTitle)) {
                                        mTitleBar.setTitleText(mTitle);
                                    }
                                    BTViewUtils.setViewGone(mIndicator);
                                }

                                // Tracks page 0 so that the first swipe away pauses the right
                                // fragment.
                                if (fragmentList != null && !fragmentList.isEmpty()) {
                                    curFragment = fragmentList.get(0);
                                }
                                TimeTablePageAdapter adapter = new TimeTablePageAdapter(getSupportFragmentManager(), fragmentList, mTitles);
                                // Keeps up to two pages on each side of the current page alive, so
                                // nearby levels keep their loaded lists.
                                mViewPager.setOffscreenPageLimit(2);
                                mViewPager.setAdapter(adapter);


                                // Logs the switch event for the initial page here, because the
                                // page listener below logs only when a page is selected.
                                if (mLevels != null && !mLevels.isEmpty()) {
                                    CourseLevel level = mLevels.get(0);
                                    if (level != null) {
                                        AliAnalytics.logStudyEventV3(getPageName(), "Click_Switch", level.getLogTrackInfo(), null);
                                    }
                                }
                            } else {
                                showEmptyView(false);
                            }
                        } else {
                            showEmptyView(false);
                        }
                    } else {
                        // The request failed, so the empty view is flagged as a network error; a
                        // server message is shown if one came back, otherwise the error code in
                        // arg1.
                        showEmptyView(true);

                        // 有后台返回的错误提示
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(TimeTableActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(TimeTableActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });

    }

    private void initViews() {
        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View leftItem) {
                finish();
            }
        });

        mIndicator = (SimpleIndicator) findViewById(R.id.indicator);
        mViewPager = (ViewPager) findViewById(R.id.vp_course_list);

        // Keeps mSelectLevelId, analytics and fragment pause/resume in step with the visible page.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The bounds check covers a page event that arrives before levelIds is built or
                // after it has shrunk.
                if (levelIds != null && position < levelIds.length) {
                    mSelectLevelId = levelIds[position];
                }

                if (mLevels != null && position < mLevels.size()) {
                    CourseLevel level = mLevels.get(position);
                    if (level != null) {
                        AliAnalytics.logStudyEventV3(getPageName(), "Click_Switch", level.getLogTrackInfo(), null);
                    }
                }

                // Reselecting the same page does nothing; otherwise the old fragment is flagged
                // visible while notifyPause runs and then hidden, and the new one is flagged
                // visible and resumed.
                if (mCurrentTab != position) {
                    if (curFragment != null) {
                        curFragment.setUserVisibleHint(true);
                        curFragment.notifyPause();
                        curFragment.setUserVisibleHint(false);
                    }

                    mCurrentTab = position;

                    // curFragment keeps its old value if the position is past the end of
                    // fragmentList.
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
    }


    /**
     * A missing baby id is sent as -1; the returned id is stored so the listener can match the
     * reply.
     */
    private void loadData() {
        BTUrlHelper helper = new BTUrlHelper(this);
        Long babyId = helper.getCurrentBabyId();
        mGetLevelListRequestId = StudyEngine.singleton().getCourseMgr().getEduCourseLevelListV2(babyId == null ? -1 : babyId);
    }



    /**
     * isNetworkError selects the kind of empty view; the retry click does nothing while a request
     * is still pending, which avoids duplicate requests.
     */
    private void showEmptyView(boolean isNetworkError) {
        BTViewUtils.setViewGone(mLoadingView);
        BTViewUtils.setViewVisible(mEmptyView);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, isNetworkError, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mGetLevelListRequestId == 0) {
                    BTViewUtils.setViewGone(mEmptyView);
                    BTViewUtils.setViewVisible(mLoadingView);
                    loadData();
                }
            }
        });
    }

    /**
     * Read by TimeTableFragment so that, after a section is done, only the fragment whose level is
     * on screen reloads.
     */
    public long getSelectLevelId() {
        return mSelectLevelId;
    }
}
