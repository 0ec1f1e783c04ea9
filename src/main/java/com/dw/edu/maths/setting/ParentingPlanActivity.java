/*
 * Shows the current child's lesson check-in record as a calendar that marks checked-in days, a
 * check-in count and an award progress view. onCreate builds the views, then initData sends a
 * record request for the current bid and stores its id in mRequestId. The message listener accepts
 * only the reply carrying that id, hides the loading view, and either passes the response to
 * updateList or shows the empty view. updateList stores the records, sets the calendar's date
 * range and regenerates it; the calendar uses this activity's renderDayItem as its day-render
 * callback. Scrolling fades a white title bar background in and swaps the icon and title colours.
 */
package com.dw.edu.maths.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.edubean.course.api.CourseSectionClockAward;
import com.dw.edu.maths.edubean.course.api.CourseSectionClockRecord;
import com.dw.edu.maths.edubean.course.api.CourseSectionClockRecordListRes;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.setting.view.ClockAwardsView;
import com.dw.edu.maths.baselibrary.utils.BTDateUtils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.view.datepicker.BTDatePickerNewView;
import com.dw.edu.maths.baselibrary.web.Help;

import java.util.Date;
import java.util.List;

public class ParentingPlanActivity extends BaseActivity implements BTDatePickerNewView.DayItemRenderInterface {
    /**
     * Id of the pending record request. 0 means none is in flight, and both the reply listener and
     * the retry click check for that.
     */
    public int mRequestId = 0;
    /**
     * Stays -1 until initData reads the current bid. The retry click reuses this value.
     */
    public long mBid = -1;
    public TitleBarV1 mTitleBar;
    public NestedScrollView mScrollView;
    public TextView mClockAmountTv;
    public View mLoadingView;
    public View mEmptyView;
    public ClockAwardsView mClockAwardsView;
    public BTDatePickerNewView mDateView;

    /**
     * Check-in total from the last response, also used as the awards view progress.
     */
    public int mClockAmount;
    /**
     * Records from the last response, read by renderDayItem. It stays null until a response
     * arrives, and while null no day gets a mark.
     */
    public List<CourseSectionClockRecord> mRecordList;
    /**
     * One white drawable shared by every scroll update; only its alpha changes.
     */
    public ColorDrawable whiteBgDrawable;
    public ImageView mBackImg;
    public List<CourseSectionClockAward> mAwardList;
    /**
     * Help page URL from the response. The right title button ignores taps while it is empty or
     * null.
     */
    public String h5Url;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parenting_plan);
        // initViews runs first so the loading view is already found when initData shows it.
        initViews();
        initData();
    }

    public final void initViews() {
        mScrollView = (NestedScrollView) findViewById(R.id.scroll_parenting_plan);
        mClockAmountTv = (TextView) findViewById(R.id.tv_clock_times);
        initTitleBar();
        initDateView();
        mLoadingView = findViewById(R.id.progress_view);
        ViewUtils.setOnTouchListenerReturnTrue(mLoadingView);
        mEmptyView = findViewById(R.id.empty_view);
        ViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        View layAvatar = findViewById(R.id.layout_avatar);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)layAvatar.getLayoutParams();
        // Adds the status bar height to the avatar block's top margin so the block sits below the
        // status bar.
        params.topMargin += ScreenUtils.getStatusBarHeight(this);
        layAvatar.setLayoutParams(params);
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Alpha rises linearly from 0 to 255 over the first 232dp of scroll. If 232dp is
                // 696px, scrollY 348 gives 255*348/696 = 127 in integer arithmetic, so the
                // dark-icon branch applies.
                int halfH = ScreenUtils.dp2px(ParentingPlanActivity.this, 232.0F);
                int alpha;
                if(scrollY <= halfH) {
                    alpha = 255 * scrollY / halfH;
                } else {
                    alpha = 255;
                }
                whiteBgDrawable.mutate().setAlpha(alpha);
                mTitleBar.setTitleBarBackgroundDrawable(whiteBgDrawable);
                // Below 127 the bar is mostly transparent, so white icons are used and the white
                // title fades out as alpha grows. From 127 up, dark icons are used and a black
                // title fades in.
                if (alpha < 127) {
                    mBackImg.setImageResource(R.drawable.ic_nav_back_white);
                    mTitleBar.getRightImage().setImageResource(R.drawable.ic_parenting_plan_help);
                    mTitleBar.setTitleTextColor(Color.argb(255 - alpha, 255, 255, 255));
                } else {
                    mBackImg.setImageResource(R.drawable.ic_nav_back);
                    mTitleBar.getRightImage().setImageResource(R.drawable.ic_parenting_plan_black_help);
                    mTitleBar.setTitleTextColor(Color.argb(alpha > 255 ? 255 : alpha, 0, 0, 0));
                }
            }
        });
        mClockAwardsView = (ClockAwardsView) findViewById(R.id.ca_parenting_plan);

    }

    public final void initDateView() {
        mDateView = (BTDatePickerNewView) findViewById(R.id.bt_date_view);
        View bottomView = LayoutInflater.from(this).inflate(R.layout.layout_parent_plan_date_bottom, null);
        // Days use a custom layout, cannot be clicked, start at today and are drawn through
        // renderDayItem. updateList later regenerates the calendar with the class date range.
        mDateView.addBottomView(bottomView).setCustomDayLayoutId(R.layout.view_parent_plan_day_layout)
                .setDayClickAble(false)
                .setCurrentDate(new Date()).setRenderDayInterface(this).generateView();

    }

    public final void initTitleBar() {
        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mBackImg = mTitleBar.getLeftImage();
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                if (!TextUtils.isEmpty(h5Url)) {
                    Intent intent = Help.buildIntent(ParentingPlanActivity.this, null, h5Url);
                    startActivity(intent);
                }
            }
        });
        // The bar starts fully transparent, and the scroll listener raises the alpha. mutate()
        // keeps the alpha change from reaching other drawables that share this one's state.
        whiteBgDrawable = new ColorDrawable(Color.WHITE);
        whiteBgDrawable.mutate().setAlpha(0);
        mTitleBar.setTitleBarBackgroundDrawable(whiteBgDrawable);

    }

    public final void initData() {
        mBid = UserEngine.singleton().getBabyMgr().getCurrentBid();
        ViewUtils.setViewVisible(mLoadingView);
        // The returned id is what the reply listener matches against.
        mRequestId = StudyEngine.singleton().getCourseMgr().requestLessonClockRecord(mBid);

    }


    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/course/section/clock/record/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Replies with no id or another request's id are ignored. Resetting mRequestId to
                // 0 marks the request done, so the retry click can start a new one.
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    ViewUtils.setViewGone(mLoadingView);
                    if (isMessageOK(msg)) {
                        CourseSectionClockRecordListRes res = (CourseSectionClockRecordListRes) msg.obj;
                        updateList(res);
                    } else {
                        // Server error text is preferred, and the code in arg1 is the fallback.
                        // The empty view is then shown with netError true.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(ParentingPlanActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(ParentingPlanActivity.this, msg.arg1);
                        }
                        showEmptyView(true);
                    }
                }
            }
        });

    }

    public final void updateList(CourseSectionClockRecordListRes res) {
        if (res != null) {
            // A missing count becomes 0, so the check below only skips negative counts.
            mClockAmount = res.getClockAmount() != null ? res.getClockAmount() : 0;
            if(mClockAmount >= 0 && mClockAmountTv != null){
                String clockAmount = String.valueOf(mClockAmount);
                mClockAmountTv.setText(clockAmount);
            }
            mRecordList = res.getRecords();
            // Missing class dates fall back to the current time; if both are missing, the calendar
            // range shrinks to today. generateView then rebuilds the calendar and update refreshes
            // the day views with the new mRecordList.
            Date classStartDate = res.getClassStartDate() == null ? new Date() : res.getClassStartDate();
            Date classEndDate = res.getClassEndDate() == null ? new Date() : res.getClassEndDate();
            mDateView.setMaxDate(classEndDate);
            mDateView.setMinDate(classStartDate);
            mDateView.generateView();
            mDateView.update();
            // Awards are stored before loadAwards because it reads mAwardList and mClockAmount.
            mAwardList = res.getAwards();
            h5Url = res.getIntroduceUrl();
            loadAwards();
        } else {
            // A null response shows the empty view with netError false. A failed request passes
            // true.
            showEmptyView(false);
        }
    }

    public final void showEmptyView(boolean netError) {
        // The title bar background is reset to transparent and the content is hidden, so only the
        // empty view remains.
        mTitleBar.setTitleBarBackgroundColor(Color.TRANSPARENT);
        ViewUtils.setViewGone(mScrollView);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, netError, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        // A retry starts only when no request is pending, so repeated taps during
                        // a load do nothing. It re-shows the content and loading views that
                        // showEmptyView and the reply hid.
                        if (mRequestId == 0) {
                            ViewUtils.setViewGone(mEmptyView);
                            mRequestId = StudyEngine.singleton().getCourseMgr().requestLessonClockRecord(mBid);
                            ViewUtils.setViewVisible(mScrollView);
                            ViewUtils.setViewVisible(mLoadingView);
                        }
                    }
                });
    }

    public final void loadAwards() {
        if (mAwardList != null && !mAwardList.isEmpty()) {
            // Builds three arrays in the same order as mAwardList: the threshold, its text and the
            // title. An award with no times gets -1 and the text "-1"; awards of 3 and 7 give
            // {3,7} and {"3","7"}.
            final int[] times = new int[mAwardList.size()];
            final String[] timesDes = new String[mAwardList.size()];
            final String[] titles = new String[mAwardList.size()];
            for (int i = 0; i < mAwardList.size(); i++) {
                CourseSectionClockAward award = mAwardList.get(i);
                if(award.getTimes() != null) {
                    times[i] = award.getTimes();
                } else {
                    times[i] = -1;
                }
                timesDes[i] = "" + times[i];
                titles[i] = award.getTitle();
            }
            mClockAwardsView.setProgress(mClockAmount);
            mClockAwardsView.setTimes(times);
            mClockAwardsView.setTimesDes(timesDes);
            mClockAwardsView.setTitles(titles);
        } else {
            // With no awards, max 1 and progress 0 make the view show an empty bar.
            mClockAwardsView.setMax(1);
            mClockAwardsView.setProgress(0);
        }
        // Redraws after the new values are set.
        mClockAwardsView.invalidate();
    }

    public static Intent buildIntent(Context context) {
        return new Intent(context, ParentingPlanActivity.class);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void renderDayItem(Date date, View dayView, int state) {
        View recordImageView = dayView.findViewById(R.id.iv_record_image);
        // Disabled days always hide the record mark.
        if (state == BTDatePickerNewView.DayView.DAY_STATE_DISABLE) {
            ViewUtils.setViewGone(recordImageView);
        } else if (mRecordList != null && !mRecordList.isEmpty()) {
            // Records are scanned in order, and the first non-null record on the same day with
            // status 0 shows the mark and ends the scan. Each non-null record that does not match
            // hides it, so a day with no match ends hidden. Null records are skipped, and a null
            // or empty list leaves the view unchanged.
            for (int i = 0, N = mRecordList.size(); i < N; i++) {
                CourseSectionClockRecord record = mRecordList.get(i);
                if(record != null) {
                    Date recordDate = record.getClockDate();
                    Integer status = record.getStatus();
                    if (status != null && BTDateUtils.isSameDay(recordDate, date) && status == 0) {
                        ViewUtils.setViewVisible(recordImageView);
                        return;
                    } else {
                        ViewUtils.setViewGone(recordImageView);
                    }
                }
            }
        }
    }
}
