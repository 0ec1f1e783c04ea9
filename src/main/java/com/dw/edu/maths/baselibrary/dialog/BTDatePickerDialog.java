/*
 * Shows a year/month/day wheel picker dialog that can be limited by a minimum and a maximum date,
 * and reports the chosen date to a listener. The constructor first turns the millisecond bounds
 * into year, month and day limits. It then inflates and configures the three wheels, creates the
 * dialog, and builds every item list once in initData. The wheels receive lists only later,
 * through setDate or the selection callbacks. mYear, mMonth and mDay hold the selection with a
 * one-based month, and each wheel change re-clamps the wheels below it so the selection stays
 * inside the bounds.
 */
package com.dw.edu.maths.baselibrary.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.baselibrary.R;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("InflateParams")
public class BTDatePickerDialog extends BTWheelBaseDialog {
    public static final int INVALID_DATE = -100;
    /**
     * Sentinel stored in mDay when the unknown-day item is picked; getDayIndex maps it back to
     * index 0, where that item always sits.
     */
    public static final int UNKNOW_DAY = 9999;

    /**
     * Inclusive year bounds; they default to 1900..2100 (201 year items) and are replaced by
     * setMinDate and setMaxDate only when a positive timestamp is given.
     */
    private int mStartYear = 1900;
    private int mEndYear = 2100;
    /**
     * Current selection; mMonth is one-based (1..12) and mDay is either a day number or
     * UNKNOW_DAY.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    // 相应的限制范围
    private int mLimitMonthStart = 0;
    /**
     * One-based month and day of the minimum and maximum dates; 0 means that bound is absent, and
     * the matching limit lists then stay null.
     */
    private int mLimitMonthEnd = 0;
    private int mLimitDayStart = 0;
    private int mLimitDayEnd = 0;

    private BTWheelView mYearWheel;
    private BTWheelView mMonthWheel;
    private BTWheelView mDayWheel;

    /**
     * Built once in initData and swapped into the wheels; a wheel index refers to whichever list
     * that wheel was last given, which is why updateMonth and updateDay pick their list with the
     * same year and month tests.
     */
    private ArrayList<BTWheelView.WheelItem> mYearWheelItems;
    private ArrayList<BTWheelView.WheelItem> mMonthWheelItems;
    /**
     * Day lists for 28-, 29-, 30- and 31-day months; with unKnowOpen each gets the unknown item at
     * index 0, so the 31-day list then holds 32 items.
     */
    private ArrayList<BTWheelView.WheelItem> mDady28WheelItems;
    private ArrayList<BTWheelView.WheelItem> mDady29WheelItems;
    private ArrayList<BTWheelView.WheelItem> mDady30WheelItems;
    private ArrayList<BTWheelView.WheelItem> mDady31WheelItems;
    /**
     * Month lists for the start year (start month..12) and the end year (1..end month); in a
     * single-year range both fields refer to one list running from start month to end month.
     */
    private ArrayList<BTWheelView.WheelItem> mLimitMonthWheelItemsStart;
    private ArrayList<BTWheelView.WheelItem> mLimitMonthWheelItemsEnd;
    /**
     * Day lists for the start month (start day..month end, capped at the maximum day when both
     * bounds share a month) and the end month (1..end day), each led by the unknown item when
     * enabled.
     */
    private ArrayList<BTWheelView.WheelItem> mLimitDayWheelItemsStart;
    private ArrayList<BTWheelView.WheelItem> mLimitDayWheelItemsEnd;


    private OnBTDateSetListener mOnBTDateSetListener;
    /**
     * unKnowOpen adds the unknown day item to every day list; unitOpen turns on wheel units and
     * makes updateTitle show a constant title.
     */
    private boolean unKnowOpen = false;
    private boolean unitOpen = false;
    /**
     * When positive, updateTitle shows this string resource in place of the computed date.
     */
    private int blockTitleStrId;
    private String unKnowStr;

    /**
     * Receives the confirmed date with a zero-based month (0..11) and a day that may be
     * UNKNOW_DAY.
     */
    public interface OnBTDateSetListener {
        void onBTDateSet(int year, int month, int day);
    }

    /**
     * The shorter constructors default unKnowOpen and unitOpen to false and showDayWheel to true.
     */
    public BTDatePickerDialog(Context context, boolean all, long minimumDate, long maximumDate) {
        this(context, all, minimumDate, maximumDate, false);
    }
    public BTDatePickerDialog(Context context, boolean all, long minimumDate, long maximumDate,
                              boolean unKnowOpen) {
        this(context, all, minimumDate, maximumDate, unKnowOpen, false);
    }
    // minimumDate 限制最小值，maximumDate 限制最大值
    public BTDatePickerDialog(Context context, boolean all, long minimumDate, long maximumDate,
                              boolean unKnowOpen, boolean unitOpen) {
        this(context, all, minimumDate, maximumDate, unKnowOpen, unitOpen, true);
    }

    /**
     * Order matters: the bounds must be set before initData builds the lists from them, and the
     * layout must exist before create receives it. A timestamp of zero or less leaves the matching
     * default in place.
     */
    public BTDatePickerDialog(Context context, boolean all, long minimumDate, long maximumDate,
                              boolean unKnowOpen, boolean unitOpen, boolean showDayWheel) {
        super(context);
        this.unKnowOpen = unKnowOpen;
        this.unitOpen = unitOpen;
        this.unKnowStr = context.getResources().getString(R.string.base_str_mile_stone_date_unknow);
        // 设置最小日期
        setMinDate(minimumDate);
        // 设置最大日期
        setMaxDate(maximumDate);
        // 初始化摇轮
        View datePickerView = initialize(showDayWheel);
        // 创建Dialog
        create(all, datePickerView);
        // 加载数据
        initData();
    }

    /**
     * 设置最小日期
     *
     * @param time 最小日期
     */
    private void setMinDate(long time) {
        // Example: a timestamp on 15 March 2020 in the default time zone gives mStartYear 2020,
        // mLimitMonthStart 3 (Calendar.MONTH is zero-based, hence the +1) and mLimitDayStart 15.
        if (time > 0) {
            Calendar minDate = Calendar.getInstance();
            minDate.setTimeInMillis(time);
            mStartYear = minDate.get(Calendar.YEAR);
            mLimitMonthStart = minDate.get(Calendar.MONTH) + 1;
            mLimitDayStart = minDate.get(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * 设置最大日期
     *
     * @param time 最大日期
     */
    private void setMaxDate(long time) {
        // Same derivation as setMinDate for the upper bound; a non-positive time keeps mEndYear at
        // 2100 and both end limits at 0.
        if (time > 0) {
            Calendar maxDate = Calendar.getInstance();
            maxDate.setTimeInMillis(time);
            mEndYear = maxDate.get(Calendar.YEAR);
            mLimitMonthEnd = maxDate.get(Calendar.MONTH) + 1;
            mLimitDayEnd = maxDate.get(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * 初始化日期选择器
     */
    private View initialize(boolean showDayWheel) {
        // Inflated without a parent because the view is handed to create as the dialog content.
        View datePickerView = LayoutInflater.from(mContext).inflate(R.layout.bt_date_picker_dialog, null);
        mTitleTv = datePickerView.findViewById(R.id.title_tv);
        mYearWheel = datePickerView.findViewById(R.id.year);
        mMonthWheel = datePickerView.findViewById(R.id.month);
        mDayWheel = datePickerView.findViewById(R.id.day);
        mConfirmTv = datePickerView.findViewById(R.id.confirm_tv);
        mCancelTv = datePickerView.findViewById(R.id.cancel_tv);
        // Both buttons go to onClick, which tells them apart by comparing the clicked view with
        // mConfirmTv.
        mConfirmTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        // A hidden day wheel is still configured and later fed data, so mDay keeps being tracked
        // and clamped.
        if (!showDayWheel) {
            BTViewUtils.setViewGone(mDayWheel);
        }
        // 设置摇轮
        setupWheels(showDayWheel);
        return datePickerView;
    }

    /**
     * Delegates to each wheel's own resetWheel and skips any wheel the layout did not provide.
     */
    @Override
    protected void resetWheel() {
        if (mYearWheel != null) {
            mYearWheel.resetWheel();
        }
        if (mMonthWheel != null) {
            mMonthWheel.resetWheel();
        }
        if (mDayWheel != null) {
            mDayWheel.resetWheel();
        }
    }

    /**
     * 初始化摇轮
     */
    private void setupWheels(boolean isDayShow) {
        // Each wheel gets three quarters of mScreenWidth, e.g. 810 on a 1080-pixel screen,
        // together with the count of visible wheels: 3, or 2 without the day wheel.
        int parentWidth = (int) (mScreenWidth * 0.75f);

        // The dialog listens to all three wheels; the wheel order set here is what onSelected
        // switches on to learn which wheel moved.
        mYearWheel.setOnBTWheelViewSelectedListener(this);
        mYearWheel.setWheelOrder(BTWheelView.WHEELORDER.FIRST);
        mYearWheel.setWheelCount(isDayShow ? 3 : 2);
        mYearWheel.setWheelTextSize(16);
        mYearWheel.setHalfOffset(1);
        mYearWheel.setParentViewWidth(parentWidth);
        mYearWheel.setShowUnit(unitOpen);

        mMonthWheel.setOnBTWheelViewSelectedListener(this);
        mMonthWheel.setWheelOrder(BTWheelView.WHEELORDER.SECOND);
        mMonthWheel.setWheelCount(isDayShow ? 3 : 2);
        mMonthWheel.setWheelTextSize(16);
        mMonthWheel.setHalfOffset(1);
        mMonthWheel.setParentViewWidth(parentWidth);
        mMonthWheel.setShowUnit(unitOpen);

        mDayWheel.setOnBTWheelViewSelectedListener(this);
        mDayWheel.setWheelOrder(BTWheelView.WHEELORDER.THIRD);
        mDayWheel.setWheelCount(isDayShow ? 3 : 2);
        mDayWheel.setWheelTextSize(16);
        mDayWheel.setHalfOffset(1);
        mDayWheel.setParentViewWidth(parentWidth);
        mDayWheel.setShowUnit(unitOpen);
    }

    /**
     * Without a listener, confirming only closes the dialog; destory clears it again.
     */
    public void setOnBTDateSetListener(OnBTDateSetListener onBTDateSetListener) {
        this.mOnBTDateSetListener = onBTDateSetListener;
    }

    /**
     * 设置当前的年月日
     *
     * @param year  当前的年
     * @param month 当前的月
     * @param day   当前的日
     */
    public void setDate(int year, int month, int day) {
        // 日期无效，设置日期为当前日期
        if (year <= 0 || month <= 0 || day <= 0) {
            // A non-positive year, month or day discards all three values and falls back to
            // today's date.
            setDefaultDate();
        } else {
            this.mYear = year;
            this.mMonth = month;
            this.mDay = day;
        }

        // The branches choose which month and day lists the wheels show. A single-year range goes
        // to setSpecialDate. The start year or end year gets the limited month list, and the
        // limited day list only in the bound month. Any other year gets the full lists. Example:
        // with range 2019-05-10..2021-08-20 and date 2019-05-12, the isMinYear branch runs with
        // isMinMonth true, so days 10..31 are shown.
        boolean isMaxYear = mYear == mEndYear;
        boolean isMinYear = mYear == mStartYear;
        boolean isSameYear = mEndYear == mStartYear;

        if (isSameYear) {/* 固定年份 */
            if (mLimitMonthStart > 0 && mMonth == mLimitMonthStart) {
                setSpecialDate(0);
            } else if (mLimitMonthEnd > 0 && mMonth == mLimitMonthEnd) {
                setSpecialDate(2);
            } else {
                setSpecialDate(1);
            }
        } else if (isMinYear) {
            // 设置头限制日期
            boolean isMinMonth = mLimitMonthStart > 0 && mMonth == mLimitMonthStart;
            setLimitDateStart(!isMinMonth);
        } else if (isMaxYear) {
            // 设置尾限制日期
            boolean isMaxMonth = mLimitMonthEnd > 0 && mMonth == mLimitMonthEnd;
            setLimitDateEnd(!isMaxMonth);
        } else {
            // Years strictly between the bounds, or no bounds at all, need no limited lists.
            updateWheels();
        }
    }

    /**
     * 更新摇轮
     */
    private void updateWheels() {
        // 选置摇轮
        mYearWheel.setData(mYearWheelItems);
        // Each list is set before its index is computed, because the index is looked up in the
        // list the wheel now holds.
        mYearWheel.setSelection(getYearIndex(), true, false);
        mMonthWheel.setData(mMonthWheelItems);
        mMonthWheel.setSelection(getMonthIndex(1), true, false);
        mDayWheel.setData(getDayWheelItems());
        mDayWheel.setSelection(getDayIndex(1), true, false);
        updateTitle();
    }

    /**
     * 设置限制的结束日期
     */
    private void setLimitDateEnd(boolean all) {
        // 选置摇轮
        mYearWheel.setData(mYearWheelItems);
        mYearWheel.setSelection(getYearIndex(), true, false);
        // Without an end-month limit the full month list stands in, so getMonthIndex(2) still
        // finds the month.
        if (mLimitMonthWheelItemsEnd == null) {
            mLimitMonthWheelItemsEnd = mMonthWheelItems;
        }
        mMonthWheel.setData(mLimitMonthWheelItemsEnd);
        mMonthWheel.setSelection(getMonthIndex(2), true, false);
        // all is false only when the current month is the end month, where the days stop at
        // mLimitDayEnd.
        if (all) {
            mDayWheel.setData(getDayWheelItems());
            mDayWheel.setSelection(getDayIndex(1), true, false);
        } else {
            mDayWheel.setData(mLimitDayWheelItemsEnd);
            mDayWheel.setSelection(getDayIndex(2), true, false);
        }
        updateTitle();
    }

    /**
     * 设置限制的起始日期
     */
    private void setLimitDateStart(boolean all) {
        // 选置摇轮
        mYearWheel.setData(mYearWheelItems);
        mYearWheel.setSelection(getYearIndex(), true, false);

        // Without a start-month limit the full month list stands in, so getMonthIndex(0) still
        // finds the month.
        if (mLimitMonthWheelItemsStart == null) {
            mLimitMonthWheelItemsStart = mMonthWheelItems;
        }

        mMonthWheel.setData(mLimitMonthWheelItemsStart);
        mMonthWheel.setSelection(getMonthIndex(0), true, false);

        // all is false only in the start month, where the days begin at mLimitDayStart.
        if (all) {
            mDayWheel.setData(getDayWheelItems());
            mDayWheel.setSelection(getDayIndex(1), true, false);
        } else {
            mDayWheel.setData(mLimitDayWheelItemsStart);
            mDayWheel.setSelection(getDayIndex(0), true, false);
        }
        updateTitle();
    }

    /**
     * 设置指定日期
     *
     * @param type 0，最小日期；1，普通日期，2，最大日期
     */
    private void setSpecialDate(int type) {
        // 选置摇轮
        mYearWheel.setData(mYearWheelItems);
        mYearWheel.setSelection(getYearIndex(), true, false);
        // In a single-year range the start list already holds the months from start to end month,
        // so it serves for every type.
        mMonthWheel.setData(mLimitMonthWheelItemsStart);
        mMonthWheel.setSelection(getMonthIndex(0), true, false);
        // type 1 is a month strictly between the bound months, 0 the start month, and anything
        // else the end month.
        if (type == 1) {
            mDayWheel.setData(getDayWheelItems());
            mDayWheel.setSelection(getDayIndex(1), true, false);
        } else if (type == 0) {
            mDayWheel.setData(mLimitDayWheelItemsStart);
            mDayWheel.setSelection(getDayIndex(0), true, false);
        } else {
            mDayWheel.setData(mLimitDayWheelItemsEnd);
            mDayWheel.setSelection(getDayIndex(2), true, false);
        }
        updateTitle();
    }

    /**
     * 设置默认的日期
     */
    private void setDefaultDate() {
        // Calendar months are zero-based, so the +1 keeps mMonth one-based like the wheel titles.
        Calendar defaultCalendar = Calendar.getInstance();
        mYear = defaultCalendar.get(Calendar.YEAR);
        mMonth = defaultCalendar.get(Calendar.MONTH) + 1;
        mDay = defaultCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Finds the item whose title equals the current year; an unmatched year, such as one outside
     * the range, falls back to index 0, the start year.
     */
    private int getYearIndex() {
        if (mYearWheelItems != null) {
            for (int i = 0; i < mYearWheelItems.size(); i++) {
                BTWheelView.WheelItem item = mYearWheelItems.get(i);
                if (item != null && TextUtils.equals(String.valueOf(mYear), item.title)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * @param type，0，最小月；1，普通月，2，最大月
     */
    private int getMonthIndex(int type) {
        // Searches the same list the month wheel was given for this type and returns the position
        // of mMonth in it, or 0 if it is absent.
        ArrayList<BTWheelView.WheelItem> items;
        if (type == 0) {
            items = mLimitMonthWheelItemsStart;
        } else if (type == 1) {
            items = mMonthWheelItems;
        } else {
            items = mLimitMonthWheelItemsEnd;
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BTWheelView.WheelItem item = items.get(i);
                if (item != null && TextUtils.equals(String.valueOf(mMonth), item.title)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * @param type，0，最小日期；1，普通日期，2，最大日期
     */
    private int getDayIndex(int type) {
        ArrayList<BTWheelView.WheelItem> items;
        if (type == 0) {
            items = mLimitDayWheelItemsStart;
        } else if (type == 1) {
            items = getDayWheelItems();
        } else {
            items = mLimitDayWheelItemsEnd;
        }
        // The unknown item is inserted at index 0 of every day list, so the sentinel maps straight
        // to 0 without a search.
        if (unKnowOpen && mDay == UNKNOW_DAY) {
            return 0;
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BTWheelView.WheelItem item = items.get(i);
                if (item != null && TextUtils.equals(String.valueOf(mDay), item.title)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 摇轮在动时忽略点击
     *
     * @param v 点击的View
     */
    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        // A click while any wheel is still scrolling is dropped, so the reported date is taken
        // only after the wheels have settled.
        if (isFling()) {
            // 摇轮在快速动时，不触发事件
            return;
        }
        // Both buttons close the dialog; only the confirm button also reports the date.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mConfirmTv.equals(v)) {
            // 确定
            if (mOnBTDateSetListener != null) {
                // The month goes back to zero-based, matching Calendar.MONTH; the day is passed as
                // is, including UNKNOW_DAY.
                mOnBTDateSetListener.onBTDateSet(mYear, mMonth - 1, mDay);
            }
        }
    }

    /**
     * 摇轮是否在动
     *
     * @return ture：摇轮在动，false：摇轮没在动
     */
    private boolean isFling() {
        // If any wheel is missing this returns false, so clicks then go through.
        if (mYearWheel != null && mMonthWheel != null && mDayWheel != null) {
            return !mYearWheel.isFinished() || !mMonthWheel.isFinished() || !mDayWheel.isFinished();
        }
        return false;
    }

    @Override
    public void onSelected(int index, int wheelOrder) {
        // A year change can alter both the allowed months and the month length, so it re-clamps
        // both lower wheels. A month change affects only the days, and a day change affects
        // nothing else. The title is refreshed in every case.
        switch (wheelOrder) {
            case BTWheelView.WHEELORDER.FIRST:
                // updateYear must run first because updateMonthWheel reads the new mYear, and
                // updateDayWheel reads the month that updateMonthWheel may have clamped.
                updateYear(index);
                updateMonthWheel();
                updateDayWheel();
                break;
            case BTWheelView.WHEELORDER.SECOND:
                updateMonth(index);
                updateDayWheel();
                break;
            case BTWheelView.WHEELORDER.THIRD:
                updateDay(index);
                break;
        }
        updateTitle();
    }

    /**
     * 更新月份摇轮
     */
    private void updateMonthWheel() {
        if (mMonthWheel == null) {
            return;
        }
        // type records which month list is in use (0 start, 1 full, 2 end) so that getMonthIndex
        // searches that list.
        int type = 0;
        // Example: the range ends in June 2021 and mMonth is 9 when the user scrolls to 2021, so
        // mMonth becomes 6 and the list 1..6 is shown.
        if (mYear == mEndYear) {
            // 查看月份是否正确,不能超过结束月份
            if (mLimitMonthWheelItemsEnd != null && !mLimitMonthWheelItemsEnd.isEmpty()) {
                boolean isUpdate = false;
                BTWheelView.WheelItem endItem = mLimitMonthWheelItemsEnd.get(mLimitMonthWheelItemsEnd.size() - 1);
                if (endItem != null && !TextUtils.isEmpty(endItem.title)) {
                    if (mMonth > Integer.valueOf(endItem.title)) {
                        isUpdate = true;
                        mMonth = Integer.valueOf(endItem.title);
                    }
                }
                // The lower clamp is tried only if the upper one did not fire.
                if (!isUpdate) {
                    BTWheelView.WheelItem startItem = mLimitMonthWheelItemsEnd.get(0);
                    if (startItem != null && !TextUtils.isEmpty(startItem.title)) {
                        if (mMonth < Integer.valueOf(startItem.title)) {
                            mMonth = Integer.valueOf(startItem.title);
                        }
                    }
                }
                mMonthWheel.setData(mLimitMonthWheelItemsEnd);
                type = 2;
            } else {
                // Without an end-month list the wheel keeps its current data and the month is
                // looked up in the full list.
                type = 1;
            }
        } else if (mYear == mStartYear) {
            // 查看月份是否正确,不能小于开始月份
            if (mLimitMonthWheelItemsStart != null && !mLimitMonthWheelItemsStart.isEmpty()) {
                // Example: the range starts in March 2019 and mMonth is 1 when the user scrolls to
                // 2019, so mMonth becomes 3 and the list 3..12 is shown.
                boolean isUpdate = false;
                BTWheelView.WheelItem startItem = mLimitMonthWheelItemsStart.get(0);
                if (startItem != null && !TextUtils.isEmpty(startItem.title)) {
                    if (mMonth < Integer.valueOf(startItem.title)) {
                        isUpdate = true;
                        mMonth = Integer.valueOf(startItem.title);
                    }
                }
                if (!isUpdate) {
                    BTWheelView.WheelItem endItem = mLimitMonthWheelItemsStart.get(mLimitMonthWheelItemsStart.size() - 1);
                    if (endItem != null && !TextUtils.isEmpty(endItem.title)) {
                        if (mMonth > Integer.valueOf(endItem.title)) {
                            mMonth = Integer.valueOf(endItem.title);
                        }
                    }
                }
                mMonthWheel.setData(mLimitMonthWheelItemsStart);
                type = 0;
            } else {
                mMonthWheel.setData(mMonthWheelItems);
                type = 1;
            }
        } else {
            mMonthWheel.setData(mMonthWheelItems);
            type = 1;
        }
        mMonthWheel.setSelection(getMonthIndex(type));
    }

    /**
     * 按摇轮选中项进行更新数据
     *
     * @param index 摇轮中选中的项索引
     */
    private void updateYear(int index) {
        // Out-of-range indexes and empty titles leave mYear unchanged; the titles are plain
        // decimal years, so Integer.valueOf parses them.
        if (mYearWheelItems != null && index >= 0 && index < mYearWheelItems.size()) {
            BTWheelView.WheelItem item = mYearWheelItems.get(index);
            if (item != null && !TextUtils.isEmpty(item.title)) {
                mYear = Integer.valueOf(item.title);
            }
        }
    }

    private void updateMonth(int index) {
        // The index is read from the list the month wheel currently holds: the start list in the
        // start year, the end list in the end year, and the full list otherwise.
        if (mYear == mStartYear && mLimitMonthWheelItemsStart != null) {
            if (mLimitMonthWheelItemsStart != null && index >= 0 && index < mLimitMonthWheelItemsStart.size()) {
                BTWheelView.WheelItem item = mLimitMonthWheelItemsStart.get(index);
                if (item != null && !TextUtils.isEmpty(item.title)) {
                    mMonth = Integer.valueOf(item.title);
                }
            }
        } else if (mYear == mEndYear) {
            if (mLimitMonthWheelItemsEnd != null && index >= 0 && index < mLimitMonthWheelItemsEnd.size()) {
                BTWheelView.WheelItem item = mLimitMonthWheelItemsEnd.get(index);
                if (item != null && !TextUtils.isEmpty(item.title)) {
                    mMonth = Integer.valueOf(item.title);
                }
            }
        } else {
            if (mMonthWheelItems != null && index >= 0 && index < mMonthWheelItems.size()) {
                BTWheelView.WheelItem item = mMonthWheelItems.get(index);
                if (item != null && !TextUtils.isEmpty(item.title)) {
                    mMonth = Integer.valueOf(item.title);
                }
            }
        }
    }

    private void updateDay(int index) {
        // Day lists start at different values and may begin with the unknown item, so the item's
        // title, not the index, gives the day. Example: for the start list 10..31 led by the
        // unknown item, index 3 has title 12.
        if (mYear == mStartYear && mMonth == mLimitMonthStart) {
            if (mLimitDayWheelItemsStart != null && index >= 0 && index < mLimitDayWheelItemsStart.size()) {
                BTWheelView.WheelItem item = mLimitDayWheelItemsStart.get(index);
                if (item != null && !TextUtils.isEmpty(item.title)) {
                    // The unknown item's title is the localized unKnowStr and cannot be parsed, so
                    // it maps to the sentinel.
                    if (item.title.equals(unKnowStr)) {
                        mDay = UNKNOW_DAY;
                    } else {
                        mDay = Integer.valueOf(item.title);
                    }
                }
            }
        } else if (mYear == mEndYear && mMonth == mLimitMonthEnd) {
            if (mLimitDayWheelItemsEnd != null && index >= 0 && index < mLimitDayWheelItemsEnd.size()) {
                BTWheelView.WheelItem item = mLimitDayWheelItemsEnd.get(index);
                if (item != null && !TextUtils.isEmpty(item.title)) {
                    if (item.title.equals(unKnowStr)) {
                        mDay = UNKNOW_DAY;
                    } else {
                        mDay = Integer.valueOf(item.title);
                    }
                }
            }
        } else {
            ArrayList<BTWheelView.WheelItem> wheelItems = getDayWheelItems();
            if (wheelItems != null && index >= 0 && index < wheelItems.size()) {
                BTWheelView.WheelItem item = wheelItems.get(index);
                if (item != null && !TextUtils.isEmpty(item.title)) {
                    if (item.title.equals(unKnowStr)) {
                        mDay = UNKNOW_DAY;
                    } else {
                        mDay = Integer.valueOf(item.title);
                    }
                }
            }
        }
    }

    /**
     * 更新日摇轮
     */
    private void updateDayWheel() {
        if (mDayWheel == null) {
            return;
        }
        int type = 0;
        // The end-month branch is skipped when start and end share the same year and month. In
        // that case the start list, already capped at the maximum day, covers both bounds; for
        // 2020-02-20..2020-02-25 it holds 20..25.
        if (mYear == mEndYear && mMonth == mLimitMonthEnd && !(mYear == mStartYear && mMonth == mLimitMonthStart)) {
            if (mLimitDayWheelItemsEnd != null && !mLimitDayWheelItemsEnd.isEmpty()) {
                boolean isUpdate = false;
                BTWheelView.WheelItem endItem = mLimitDayWheelItemsEnd.get(mLimitDayWheelItemsEnd.size() - 1);
                if (endItem != null && !TextUtils.isEmpty(endItem.title)) {
                    // The equals check keeps Integer.valueOf away from the unknown title.
                    if (!endItem.title.equals(unKnowStr)) {
                        if (mDay > Integer.valueOf(endItem.title)) {
                            isUpdate = true;
                            mDay = Integer.valueOf(endItem.title);
                        }
                    }
                }
                // The smallest numeric day sits at index 1 when the unknown item takes index 0.
                if (!isUpdate) {
                    if (!unKnowOpen) {
                        endItem = mLimitDayWheelItemsEnd.get(0);
                    } else {
                        if (mLimitDayWheelItemsEnd.size() > 1) {
                            endItem = mLimitDayWheelItemsEnd.get(1);
                        }
                    }

                    if (endItem != null && !TextUtils.isEmpty(endItem.title)) {
                        if (!endItem.title.equals(unKnowStr)) {
                            if (mDay < Integer.valueOf(endItem.title)) {
                                // With the unknown item enabled, a day below the first allowed day
                                // becomes unknown instead of being raised.
                                if (unKnowOpen) {
                                    mDay = UNKNOW_DAY;
                                } else {
                                    mDay = Integer.valueOf(endItem.title);
                                }
                            }
                        }
                    }
                }
                mDayWheel.setData(mLimitDayWheelItemsEnd);
                type = 2;
            } else {
                type = 1;
            }
        } else if (mYear == mStartYear && mMonth == mLimitMonthStart) {
            if (mLimitDayWheelItemsStart != null && !mLimitDayWheelItemsStart.isEmpty()) {
                boolean isUpdate = false;
                BTWheelView.WheelItem startItem = null;
                // Skips the leading unknown item to reach the smallest allowed day, e.g. 20 in a
                // list starting at 20.
                if (!unKnowOpen) {
                    startItem = mLimitDayWheelItemsStart.get(0);
                } else {
                    if (mLimitDayWheelItemsStart.size() > 1) {
                        startItem = mLimitDayWheelItemsStart.get(1);
                    }
                }

                if (startItem != null && !TextUtils.isEmpty(startItem.title)) {
                    if (!startItem.title.equals(unKnowStr)) {
                        // Example: with start day 20, mDay 5 after moving into the start month
                        // becomes 20, or UNKNOW_DAY when the unknown item is enabled.
                        if (mDay < Integer.valueOf(startItem.title)) {
                            if (unKnowOpen) {
                                mDay = UNKNOW_DAY;
                            } else {
                                mDay = Integer.valueOf(startItem.title);
                            }
                            isUpdate = true;
                        }
                    }
                }

                if (!isUpdate) {
                    // The upper clamp uses the list's last day, e.g. 31 becomes 29 when the start
                    // is 2020-02-20.
                    startItem = mLimitDayWheelItemsStart.get(mLimitDayWheelItemsStart.size() - 1);
                    if (startItem != null && !TextUtils.isEmpty(startItem.title)) {
                        if (!startItem.title.equals(unKnowStr)) {
                            if (mDay > Integer.valueOf(startItem.title)) {
                                mDay = Integer.valueOf(startItem.title);
                            }
                        }
                    }
                }

                mDayWheel.setData(mLimitDayWheelItemsStart);
                type = 0;
            } else {
                type = 1;
            }
        } else {
            // Picks the 28-, 29-, 30- or 31-day list for the current month and year; e.g. moving
            // from 31 January to April gives mDay 30.
            ArrayList<BTWheelView.WheelItem> dayWheelItems = getDayWheelItems();
            if (dayWheelItems != null && dayWheelItems.size() > 0) {
                BTWheelView.WheelItem item = dayWheelItems.get(dayWheelItems.size() - 1);
                if (item != null && !TextUtils.isEmpty(item.title)) {
                    if (!item.title.equals(unKnowStr)) {
                        if (mDay > Integer.valueOf(item.title)) {
                            mDay = Integer.valueOf(item.title);
                        }
                    }
                }
                mDayWheel.setData(getDayWheelItems());
            }
            type = 1;
        }
        // type selects the list in which mDay is searched, following the branch taken above.
        mDayWheel.setSelection(getDayIndex(type));
    }

    /**
     * 加载数据
     */
    private void initData() {
        // 加载年摇轮内容
        if (mYearWheelItems == null) {
            // Runs once from the constructor after the bounds are known; lists are only appended
            // to, so the null checks only create them.
            mYearWheelItems = new ArrayList<>();
        }
        // One item per year, inclusive: 1900..2100 gives 201 items. Their titles are the decimal
        // years that getYearIndex and updateYear match and parse.
        for (int i = mStartYear; i <= mEndYear; i++) {
            BTWheelView.WheelItem item = new BTWheelView.WheelItem(String.valueOf(i));
            mYearWheelItems.add(item);
        }

        // 加载月份摇轮内容
        if (mMonthWheelItems == null) {
            mMonthWheelItems = new ArrayList<>();
        }
        for (int i = 1; i <= 12; i++) {
            BTWheelView.WheelItem item = new BTWheelView.WheelItem(String.valueOf(i));
            mMonthWheelItems.add(item);
        }

        // 加载最大最小摇轮
        if (mStartYear == mEndYear) {
            // A single-year range builds one list from start to end month, and only when both
            // month limits exist and are ordered. That list is shared as the end list.
            if (mLimitMonthStart > 0 && mLimitMonthEnd > 0 && mLimitMonthEnd >= mLimitMonthStart) {
                if (mLimitMonthWheelItemsStart == null) {
                    mLimitMonthWheelItemsStart = new ArrayList<>();
                }
                for (int i = mLimitMonthStart; i <= mLimitMonthEnd; i++) {
                    BTWheelView.WheelItem item = new BTWheelView.WheelItem(String.valueOf(i));
                    mLimitMonthWheelItemsStart.add(item);
                }
                mLimitMonthWheelItemsEnd = mLimitMonthWheelItemsStart;
            }
        } else {
            // Across several years the start year allows start month..12 and the end year 1..end
            // month; e.g. limits in March and August give 3..12 and 1..8.
            if (mLimitMonthStart > 0) {
                if (mLimitMonthWheelItemsStart == null) {
                    mLimitMonthWheelItemsStart = new ArrayList<>();
                }
                for (int i = mLimitMonthStart; i <= 12; i++) {
                    BTWheelView.WheelItem item = new BTWheelView.WheelItem(String.valueOf(i));
                    mLimitMonthWheelItemsStart.add(item);
                }
            }

            if (mLimitMonthEnd > 0) {
                if (mLimitMonthWheelItemsEnd == null) {
                    mLimitMonthWheelItemsEnd = new ArrayList<>();
                }
                for (int i = 1; i <= mLimitMonthEnd; i++) {
                    BTWheelView.WheelItem item = new BTWheelView.WheelItem(String.valueOf(i));
                    mLimitMonthWheelItemsEnd.add(item);
                }
            }
        }

        // The start-day list depends on mStartYear and mLimitMonthStart, which setMinDate has
        // already filled.
        getLimitDayWheelItemsStart();

        // The end-month days run from 1 to the maximum day, e.g. 1..20 for an end on the 20th.
        if (mLimitDayEnd > 0) {
            if (mLimitDayWheelItemsEnd == null) {
                mLimitDayWheelItemsEnd = new ArrayList<>();
            }
            for (int i = 1; i <= mLimitDayEnd; i++) {
                BTWheelView.WheelItem item = new BTWheelView.WheelItem(String.valueOf(i));
                mLimitDayWheelItemsEnd.add(item);
            }
            // The unknown item goes to index 0, where getDayIndex and the clamps in updateDayWheel
            // expect it.
            if (unKnowOpen) {
                BTWheelView.WheelItem item = new BTWheelView.WheelItem(unKnowStr);
                mLimitDayWheelItemsEnd.add(0, item);
            }
        }

        if (mDady28WheelItems == null) {
            mDady28WheelItems = new ArrayList<>();
        }

        // Fixed-length lists that getDayWheelItems picks from by month and leap year.
        for (int i = 1; i <= 28; i++) {
            BTWheelView.WheelItem item = new BTWheelView.WheelItem(String.valueOf(i));
            mDady28WheelItems.add(item);
        }
        if (unKnowOpen) {
            BTWheelView.WheelItem item = new BTWheelView.WheelItem(unKnowStr);
            mDady28WheelItems.add(0, item);
        }

        if (mDady29WheelItems == null) {
            mDady29WheelItems = new ArrayList<>();
        }

        for (int i = 1; i <= 29; i++) {
            BTWheelView.WheelItem item = new BTWheelView.WheelItem(String.valueOf(i));
            mDady29WheelItems.add(item);
        }
        if (unKnowOpen) {
            BTWheelView.WheelItem item = new BTWheelView.WheelItem(unKnowStr);
            mDady29WheelItems.add(0, item);
        }

        if (mDady30WheelItems == null) {
            mDady30WheelItems = new ArrayList<>();
        }

        for (int i = 1; i <= 30; i++) {
            BTWheelView.WheelItem item = new BTWheelView.WheelItem(String.valueOf(i));
            mDady30WheelItems.add(item);
        }
        if (unKnowOpen) {
            BTWheelView.WheelItem item = new BTWheelView.WheelItem(unKnowStr);
            mDady30WheelItems.add(0, item);
        }

        if (mDady31WheelItems == null) {
            mDady31WheelItems = new ArrayList<>();
        }

        for (int i = 1; i <= 31; i++) {
            BTWheelView.WheelItem item = new BTWheelView.WheelItem(String.valueOf(i));
            mDady31WheelItems.add(item);
        }
        if (unKnowOpen) {
            BTWheelView.WheelItem item = new BTWheelView.WheelItem(unKnowStr);
            mDady31WheelItems.add(0, item);
        }
    }

    /**
     * 加载起始月份的限制日摇轮内容
     */
    private void getLimitDayWheelItemsStart() {
        // Length of the start month in the start year, using the Gregorian leap rule (divisible by
        // 4 and not by 100, or by 400): 2000 and 2024 get a 29th of February, 1900 does not. An
        // mLimitMonthStart of 0 leaves lastDay at 0.
        int lastDay = 0;
        switch (mLimitMonthStart) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                lastDay = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                lastDay = 30;
                break;
            case 2:
                if ((mStartYear % 4 == 0 && mStartYear % 100 != 0) || (mStartYear % 400 == 0)) {
                    lastDay = 29;
                } else {
                    lastDay = 28;
                }
                break;
        }
        // When both bounds fall in the same month of the same year, the list stops at the maximum day.
        if (mStartYear == mEndYear && mLimitMonthStart == mLimitMonthEnd && mLimitDayEnd > 0) {
            lastDay = Math.min(lastDay, mLimitDayEnd);
        }
        // Example: a start of 2020-02-20 gives items 20..29; if the maximum date is 2020-02-25,
        // the cap above gives 20..25.
        if (mLimitDayStart > 0) {
            if (mLimitDayWheelItemsStart == null) {
                mLimitDayWheelItemsStart = new ArrayList<>();
            }
            for (int i = mLimitDayStart; i <= lastDay; i++) {
                BTWheelView.WheelItem item = new BTWheelView.WheelItem(String.valueOf(i));
                mLimitDayWheelItemsStart.add(item);
            }
            if (unKnowOpen) {
                BTWheelView.WheelItem item = new BTWheelView.WheelItem(unKnowStr);
                mLimitDayWheelItemsStart.add(0, item);
            }
        }
    }

    /**
     * 得到应该显示的日选择器
     */
    private ArrayList<BTWheelView.WheelItem> getDayWheelItems() {
        // A month outside 1..12 matches no case and yields null.
        ArrayList<BTWheelView.WheelItem> dayWheelItems = null;
        switch (mMonth) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dayWheelItems = mDady31WheelItems;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                dayWheelItems = mDady30WheelItems;
                break;
            case 2:
                // Same leap rule as for the start month, applied to the current year; e.g. 2100
                // gets 28 days.
                if ((mYear % 4 == 0 && mYear % 100 != 0) || (mYear % 400 == 0)) {
                    dayWheelItems = mDady29WheelItems;
                } else {
                    dayWheelItems = mDady28WheelItems;
                }
                break;
        }
        return dayWheelItems;
    }


    private void updateTitle() {
        if (mTitleTv == null) {
            return;
        }

        // Priority order: a fixed block title, then the fixed unit title, then a date built from
        // the selection.
        if (blockTitleStrId > 0){
            mTitleTv.setText(blockTitleStrId);
        } else {
            if (unitOpen) {
                mTitleTv.setText(R.string.base_str_bt_date_picker_title);
            } else {
                // An unknown day shows only year and month, since no weekday can be computed.
                if (unKnowOpen && mDay == UNKNOW_DAY) {
                    mTitleTv.setText(mContext.getResources().getString(R.string.base_str_bt_data_pick_dialog_format1, mYear, mMonth));
                } else {
                    Calendar calendar = Calendar.getInstance();
                    // Calendar months are zero-based; the weekday is then read from this date,
                    // e.g. 2024-03-15 gives FRIDAY.
                    calendar.set(mYear, mMonth  - 1, mDay);
                    String week = "";
                    switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.MONDAY:
                            week = mContext.getResources().getString(R.string.base_str_pgnt_one);
                            break;
                        case Calendar.TUESDAY:
                            week = mContext.getResources().getString(R.string.base_str_pgnt_two);
                            break;
                        case Calendar.WEDNESDAY:
                            week = mContext.getResources().getString(R.string.base_str_pgnt_three);
                            break;
                        case Calendar.THURSDAY:
                            week = mContext.getResources().getString(R.string.base_str_pgnt_four);
                            break;
                        case Calendar.FRIDAY:
                            week = mContext.getResources().getString(R.string.base_str_pgnt_five);
                            break;
                        case Calendar.SATURDAY:
                            week = mContext.getResources().getString(R.string.base_str_pgnt_six);
                            break;
                        case Calendar.SUNDAY:
                            week = mContext.getResources().getString(R.string.base_str_pgnt_seven);
                            break;
                    }

                    mTitleTv.setText(mContext.getResources().getString(R.string.base_str_bt_data_pick_dialog_format, mYear, mMonth, mDay, week));
                }
            }
        }
    }

    /**
     * Releases the item lists and the listener; call it only when the dialog is finished with,
     * since setDate and the selection handlers read these fields. The limit month lists can refer
     * to the same list as each other or as mMonthWheelItems, so clearing one empties the others
     * too.
     */
    public void destory() {
        if (mYearWheelItems != null) {
            mYearWheelItems.clear();
            mYearWheelItems = null;
        }
        if (mMonthWheelItems != null) {
            mMonthWheelItems.clear();
            mMonthWheelItems = null;
        }
        if (mDady28WheelItems != null) {
            mDady28WheelItems.clear();
            mDady28WheelItems = null;
        }

        if (mDady29WheelItems != null) {
            mDady29WheelItems.clear();
            mDady29WheelItems = null;
        }

        if (mDady30WheelItems != null) {
            mDady30WheelItems.clear();
            mDady30WheelItems = null;
        }

        if (mDady31WheelItems != null) {
            mDady31WheelItems.clear();
            mDady31WheelItems = null;
        }

        if (mLimitMonthWheelItemsStart != null) {
            mLimitMonthWheelItemsStart.clear();
            mLimitMonthWheelItemsStart = null;
        }

        if (mLimitMonthWheelItemsEnd != null) {
            mLimitMonthWheelItemsEnd.clear();
            mLimitMonthWheelItemsEnd = null;
        }

        if (mLimitDayWheelItemsStart != null) {
            mLimitDayWheelItemsStart.clear();
            mLimitDayWheelItemsStart = null;
        }

        if (mLimitDayWheelItemsEnd != null) {
            mLimitDayWheelItemsEnd.clear();
            mLimitDayWheelItemsEnd = null;
        }

        mOnBTDateSetListener = null;
    }
}
