/*
 * Builds a year/month/day wheel dialog that lets the user pick a date inside an optional inclusive
 * minimum and maximum, and reports it to a listener. The constructor records the bounds, inflates
 * and configures the three wheels, then precomputes every item list: years, all months, month
 * lists trimmed at the bounding years, day lists of 28 to 31 entries, and day lists trimmed at the
 * bounding months. setDate seeds the selection in mYear, mMonth and mDay and loads the lists that
 * fit it. After that, onSelected turns each wheel index back into a field value and re-clamps and
 * reloads the lower wheels, month before day. When unKnowOpen is set, every day list starts with
 * an extra entry for an unknown day, stored as UNKNOW_DAY, and confirming sends a zero-based
 * month, like Calendar.
 */
package com.dw.edu.maths.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.edu.maths.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * InflateParams is suppressed because initialize inflates the layout with a null parent and hands
 * the view to create as the dialog content.
 */
@SuppressLint("InflateParams")
public class BTDatePickerDialog extends BTWheelBaseDialog {

    /**
     * Wheels found in the inflated layout; the mYear, mMonth and mDay fields below mirror what
     * they show, and every update path writes selection through them.
     */
    public BTWheelView mYearWheel;
    public BTWheelView mMonthWheel;
    public BTWheelView mDayWheel;
    /**
     * Year titles are the decimal years mStartYear through mEndYear, and month titles are the
     * numbers 1 to 12; lookups compare these titles as strings against the int fields.
     */
    public ArrayList<BTWheelView.WheelItem> mYearWheelItems;
    public ArrayList<BTWheelView.WheelItem> mMonthWheelItems;
    /**
     * Default year range used when no positive min or max time is given; setMinDate and setMaxDate
     * overwrite it, and initData makes one item per year in the inclusive range, 201 items for the
     * defaults.
     */
    public int mStartYear = 1900;
    public int mEndYear = 2100;
    /**
     * Current selection: mMonth is one-based (1 to 12) to match the month titles, and mDay holds
     * either a day number or UNKNOW_DAY.
     */
    public int mYear;
    public int mMonth;
    public int mDay;
    /**
     * Shared day lists for months of 28, 29, 30 and 31 days, picked by getDayWheelItems; with
     * unKnowOpen each gets the unknown entry at index 0, so day N sits at index N instead of N -
     * 1.
     */
    public ArrayList<BTWheelView.WheelItem> mDady28WheelItems;
    public ArrayList<BTWheelView.WheelItem> mDady29WheelItems;
    public ArrayList<BTWheelView.WheelItem> mDady30WheelItems;
    public ArrayList<BTWheelView.WheelItem> mDady31WheelItems;
    /**
     * One-based month of the minimum and maximum time; 0 means that side has no bound, and the
     * matching limited lists are then not built.
     */
    public int mLimitMonthStart = 0;
    public int mLimitMonthEnd = 0;
    /**
     * Month lists shown in the first and last allowed year. When both bounds fall in one year,
     * both fields refer to the same list; setLimitDateStart and setLimitDateEnd may also point
     * them at mMonthWheelItems.
     */
    public ArrayList<BTWheelView.WheelItem> mLimitMonthWheelItemsStart;
    public ArrayList<BTWheelView.WheelItem> mLimitMonthWheelItemsEnd;

    /**
     * Day of month of each bound; 0 means no bound.
     */
    public int mLimitDayStart = 0;
    public int mLimitDayEnd = 0;
    /**
     * Day lists used only in the bounding month of the bounding year: the start list runs from
     * mLimitDayStart to the end of that month (or to mLimitDayEnd when both bounds share a month),
     * the end list from 1 to mLimitDayEnd.
     */
    public ArrayList<BTWheelView.WheelItem> mLimitDayWheelItemsStart;
    public ArrayList<BTWheelView.WheelItem> mLimitDayWheelItemsEnd;
    /**
     * Sentinel stored in mDay when the unknown entry is picked; it is larger than any real day,
     * and getDayIndex maps it straight to index 0.
     */
    public static final int UNKNOW_DAY = 9999;
    public static final int INVALID_DATE = -100;

    /**
     * Receives the confirmed date; destory sets it back to null.
     */
    public OnBTDateSetListener mOnBTDateSetListener;

    /**
     * When true, every day list gets an extra leading entry titled unKnowStr, and picking it sets
     * mDay to UNKNOW_DAY.
     */
    public boolean unKnowOpen = false;
    /**
     * String resource id that, when positive, replaces the computed title in updateTitle.
     */
    public int blockTitleStrId;
    /**
     * Passed to each wheel's setShowUnit; when true it also fixes the title to a single string
     * resource instead of the formatted date.
     */
    public boolean unitOpen = false;
    /**
     * Title of the unknown-day entry; updateDay and updateDayWheel compare item titles against it
     * to tell that entry from a number.
     */
    public String unKnowStr;

    /**
     * Uses the default flags: no unknown entry, no units, day wheel shown.
     */
    public BTDatePickerDialog(Context context, boolean cancelable, long minDate, long maxDate) {
        this(context, cancelable, minDate, maxDate, false);
    }

    /**
     * Adds the unknown-day option while units stay off and the day wheel stays shown.
     */
    public BTDatePickerDialog(Context context, boolean cancelable, long minDate, long maxDate, boolean unKnowOpen){
        this(context, cancelable, minDate, maxDate, unKnowOpen, false);
    }


    public BTDatePickerDialog(Context context, boolean cancelable, long minDate, long maxDate, boolean unKnowOpen, boolean unitOpen) {
        this(context, cancelable, minDate, maxDate, unKnowOpen, unitOpen, true);
    }

    /**
     * Order matters here: the flags and unKnowStr must be set and both bounds recorded before
     * initData, which reads all of them to build the lists. Nothing in this constructor puts data
     * into the wheels, so callers follow it with setDate.
     */
    public BTDatePickerDialog(Context context, boolean cancelable, long minDate, long maxDate, boolean unKnowOpen, boolean unitOpen, boolean showDay) {
        super(context);
        this.unKnowOpen = unKnowOpen;
        this.unitOpen = unitOpen;
        unKnowStr = context.getResources().getString(R.string.str_mile_stone_date_unknow);
        setMinDate(minDate);
        setMaxDate(maxDate);
        View contentView = initialize(showDay);
        create(cancelable, contentView);
        initData();
    }

    /**
     * Records the minimum as year, one-based month and day in the default time zone; 0 or less
     * keeps the 1900 start and leaves month and day unbounded. Calendar.MONTH is zero-based, so a
     * time in March (MONTH 2) gives mLimitMonthStart 3.
     */
    public final void setMinDate(long minDate) {
        if (minDate <= 0) {
            return;
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(minDate);
        mStartYear = calendar.get(Calendar.YEAR);
        mLimitMonthStart = calendar.get(Calendar.MONTH) + 1;
        mLimitDayStart = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Upper-bound counterpart of setMinDate: sets mEndYear, mLimitMonthEnd and mLimitDayEnd, or
     * keeps the 2100 end unbounded for 0 or less.
     */
    public final void setMaxDate(long maxDate) {
        if (maxDate <= 0) {
            return;
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(maxDate);
        mEndYear = calendar.get(Calendar.YEAR);
        mLimitMonthEnd = calendar.get(Calendar.MONTH) + 1;
        mLimitDayEnd = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Inflates the layout, binds the title, wheels and buttons, and routes both button clicks to
     * onClick. Hiding the day wheel only removes it from view; it is still configured, loaded by
     * the update methods and checked by isFling.
     */
    public final View initialize(boolean showDay) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.bt_date_picker_dialog, null);
        mTitleTv = (TextView) view.findViewById(R.id.title_tv);
        mYearWheel = (BTWheelView) view.findViewById(R.id.year);
        mMonthWheel = (BTWheelView) view.findViewById(R.id.month);
        mDayWheel = (BTWheelView) view.findViewById(R.id.day);
        mConfirmTv = (TextView) view.findViewById(R.id.confirm_tv);
        mCancelTv = (TextView) view.findViewById(R.id.cancel_tv);
        mConfirmTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        if (!showDay) {
            ViewUtils.setViewGone(mDayWheel);
        }
        setupWheels(showDay);
        return view;
    }

    @Override
    public void resetWheel() {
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
     * Configures all three wheels the same way except for their order: 1 for year, 2 for month and
     * 3 for day, the same values onSelected switches on. Each wheel gets three quarters of the
     * screen width as its parent width and a wheel count of 3, or 2 when the day wheel is hidden.
     */
    public final void setupWheels(boolean showDay) {
        int width = (int) (mScreenWidth * 0.75F);
        mYearWheel.setOnBTWheelViewSelectedListener(this);
        mYearWheel.setWheelOrder(1);
        mYearWheel.setWheelCount(showDay ? 3 : 2);
        mYearWheel.setWheelTextSize(16);
        mYearWheel.setHalfOffset(1);
        mYearWheel.setParentViewWidth(width);
        mYearWheel.setShowUnit(unitOpen);

        mMonthWheel.setOnBTWheelViewSelectedListener(this);
        mMonthWheel.setWheelOrder(2);
        mMonthWheel.setWheelCount(showDay ? 3 : 2);
        mMonthWheel.setWheelTextSize(16);
        mMonthWheel.setHalfOffset(1);
        mMonthWheel.setParentViewWidth(width);
        mMonthWheel.setShowUnit(unitOpen);

        mDayWheel.setOnBTWheelViewSelectedListener(this);
        mDayWheel.setWheelOrder(3);
        mDayWheel.setWheelCount(showDay ? 3 : 2);
        mDayWheel.setWheelTextSize(16);
        mDayWheel.setHalfOffset(1);
        mDayWheel.setParentViewWidth(width);
        mDayWheel.setShowUnit(unitOpen);
    }

    public void setOnBTDateSetListener(OnBTDateSetListener listener) {
        mOnBTDateSetListener = listener;
    }

    /**
     * Seeds the selection with a one-based month; if any part is 0 or below, the dialog falls back
     * to today. It then picks the lists from where the date sits against the bounds: both bounds
     * in one year, the first year, the last year, or any other year. Example: bounds in one year
     * from month 3 day 10 to month 8 day 20, with setDate(y, 8, 5), go to setSpecialDate(2), so
     * days 1 to 20 are offered. Values are not clamped here; lookups that find no match fall back
     * to index 0.
     */
    public void setDate(int year, int month, int day) {
        if (year > 0 && month > 0 && day > 0) {
            mYear = year;
            mMonth = month;
            mDay = day;
        } else {
            setDefaultDate();
        }

        // Computed before the branches; the same-year test must come first because both flags
        // would be true in that case.
        boolean isEndYear = (mYear == mEndYear);
        boolean isStartYear = (mYear == mStartYear);
        //判断是否只在同一年可以选择月份日期
        if (mEndYear == mStartYear) {
            if (mLimitMonthStart > 0 && mMonth == mLimitMonthStart) {
                //最小值月份的日期限制(既可以选最大值限制，也可以选最小值限制）
                setSpecialDate(0);
            } else if (mLimitMonthEnd > 0 && mMonth == mLimitMonthEnd) {
                //最大值月份的日期限制(既可以选最大值限制，也可以选最小值限制）
                setSpecialDate(2);
            } else {
                //只在同一年的情况，月份不是限制月份，则最大月和最小月之间的日期不需要限制
                setSpecialDate(1);
            }
        } else if (isStartYear) {
            // In the first year the start-limited day list applies only in the bounding month;
            // later months get the full list of days for that month.
            if (mLimitMonthStart > 0 && mMonth == mLimitMonthStart) {
                setLimitDateStart(false);//小于mLimitDayStart
            } else {
                setLimitDateStart(true);
            }
        } else if (isEndYear) {
            // Mirror of the first-year case for the last year and its final month.
            if (mLimitMonthEnd > 0 && mMonth == mLimitMonthEnd) {
                setLimitDateEnd(false);//限制大于mLimitDayEnd这个 时间
            } else {
                setLimitDateEnd(true);
            }
        } else {
            // Any other year uses the full month list and the full day list for mMonth.
            updateWheels();
        }
    }
    /**
     * Loads the unrestricted lists into all three wheels and selects the entries matching the
     * fields; type 1 in the index lookups means the full lists.
     */
    public final void updateWheels() {
        mYearWheel.setData(mYearWheelItems);
        mYearWheel.setSelection(getYearIndex(), true, false);
        mMonthWheel.setData(mMonthWheelItems);
        mMonthWheel.setSelection(getMonthIndex(1), true, false);
        mDayWheel.setData(getDayWheelItems());
        mDayWheel.setSelection(getDayIndex(1), true, false);
        updateTitle();
    }

    /**
     * Shows the last allowed year: months come from the end-limited list, and days come from the
     * end-limited day list (isNormal false, in the bounding month) or the full list for mMonth.
     */
    public final void setLimitDateEnd(boolean isNormal) {
        mYearWheel.setData(mYearWheelItems);
        mYearWheel.setSelection(getYearIndex(),true,false);
        // With no end month bound the full list stands in, and the field keeps pointing at it, so
        // later updateMonth and updateMonthWheel calls in that year also see all 12 months.
        if (mLimitMonthWheelItemsEnd == null) {
            mLimitMonthWheelItemsEnd = mMonthWheelItems;
        }
        mMonthWheel.setData(mLimitMonthWheelItemsEnd);
        mMonthWheel.setSelection(getMonthIndex(2), true, false);
        if (isNormal) {
            mDayWheel.setData(getDayWheelItems());
            mDayWheel.setSelection(getDayIndex(1), true, false);
        } else {
            mDayWheel.setData(mLimitDayWheelItemsEnd);
            mDayWheel.setSelection(getDayIndex(2), true, false);
        }
        updateTitle();
    }

    /**
     * Counterpart of setLimitDateEnd for the first allowed year, using the start-limited lists and
     * type 0 lookups.
     */
    public final void setLimitDateStart(boolean isNormal) {
        mYearWheel.setData(mYearWheelItems);
        mYearWheel.setSelection(getYearIndex(), true, false);
        if (mLimitMonthWheelItemsStart == null) {
            mLimitMonthWheelItemsStart = mMonthWheelItems;
        }
        mMonthWheel.setData(mLimitMonthWheelItemsStart);
        mMonthWheel.setSelection(getMonthIndex(0), true, false);
        if (isNormal) {
            mDayWheel.setData(getDayWheelItems());
            mDayWheel.setSelection(getDayIndex(1), true, false);
        } else {
            mDayWheel.setData(mLimitDayWheelItemsStart);
            mDayWheel.setSelection(getDayIndex(0), true, false);
        }
        updateTitle();
    }

    /**
     * Used when both bounds fall in one year. The month wheel shows the start list, which initData
     * makes the same list as the end list. type 0 shows the start-limited days, 2 the end-limited
     * days and 1 the full days of mMonth.
     */
    public final void setSpecialDate(int type) {
        mYearWheel.setData(mYearWheelItems);
        mYearWheel.setSelection(getYearIndex(), true, false);
        mMonthWheel.setData(mLimitMonthWheelItemsStart);
        mMonthWheel.setSelection(getMonthIndex(0), true, false);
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
     * Today's date from the default Calendar, with MONTH shifted to one-based.
     */
    public final void setDefaultDate() {
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH) + 1;
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Linear search comparing mYear as a decimal string with each title; returns 0 when the list
     * is missing or no title matches. Example: with the default 1900 start, mYear 1905 is found at
     * index 5.
     */
    public final int getYearIndex() {
        if (mYearWheelItems == null) {
            return 0;
        }
        for (int i = 0; i < mYearWheelItems.size(); i++) {
            BTWheelView.WheelItem wheelItem = mYearWheelItems.get(i);
            if (wheelItem != null && TextUtils.equals(String.valueOf(mYear), wheelItem.title)) {
                return i;
            }
        }
        return 0;
    }

    // type: 0 = start-limited list, 1 = full list, other = end-limited list
    public final int getMonthIndex(int type) {
        // Finds mMonth by title in the chosen list, so the index depends on where that list
        // starts: in a start list beginning at month 10, month 11 is index 1. Returns 0 for a
        // missing list or no match.
        ArrayList<BTWheelView.WheelItem> items;
        if (type == 0) {
            items = mLimitMonthWheelItemsStart;
        }else if (type == 1) {
            items = mMonthWheelItems;
        }else {
            items = mLimitMonthWheelItemsEnd;
        }
        if (items == null) {
            return 0;
        }
        for (int i = 0; i < items.size(); i++) {
            BTWheelView.WheelItem wheelItem = items.get(i);
            if (wheelItem != null && TextUtils.equals(String.valueOf(mMonth), wheelItem.title)) {
                return i;
            }
        }
        return 0;
    }

    // type: 0 = start-limited list, 1 = full list, other = end-limited list
    public final int getDayIndex(int type) {
        // Picks the list as getMonthIndex does; type 1 goes through getDayWheelItems, so its
        // result depends on the current mMonth and mYear.
        ArrayList<BTWheelView.WheelItem> items;
        if (type == 0) {
            items = mLimitDayWheelItemsStart;
        }else if (type == 1) {
            items = getDayWheelItems();
        }else {
            items = mLimitDayWheelItemsEnd;
        }
        // The unknown entry is inserted at index 0 of every day list, so UNKNOW_DAY needs no title
        // search.
        if (unKnowOpen && mDay == UNKNOW_DAY) {
            return 0;
        }
        if (items == null) {
            return 0;
        }
        // Day titles are compared as strings; with the unknown entry present, day 1 is found at
        // index 1.
        for (int i = 0; i < items.size(); i++) {
            BTWheelView.WheelItem wheelItem = items.get(i);
            if (wheelItem != null && TextUtils.equals(String.valueOf(mDay), wheelItem.title)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Both buttons dismiss the dialog, but only the confirm button reports the date. Clicks are
     * ignored while any wheel is still moving, so the fields are not read before the wheels
     * settle.
     */
    @Override
    public void onClick(View view) {
        AopLog.autoLog(view);
        if (isFling()) {
            return;
        }
        Dialog dialog = mDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (mConfirmTv.equals(view)) {
            if (mOnBTDateSetListener != null) {
                // The listener gets a zero-based month like Calendar.MONTH, so mMonth 12 is sent
                // as 11; mDay is passed as is and may be UNKNOW_DAY.
                mOnBTDateSetListener.onBTDateSet(mYear, mMonth - 1, mDay);
            }
        }
    }

    /**
     * A wheel that has not finished its motion counts as moving; if any wheel is missing, the
     * result is false.
     */
    public final boolean isFling() {
        if (mYearWheel == null || mMonthWheel == null || mDayWheel == null) {
            return false;
        }
        return !mYearWheel.isFinished() || !mMonthWheel.isFinished() || !mDayWheel.isFinished();
    }

    /**
     * Handles which values 1, 2 and 3, the orders given to the year, month and day wheels, and
     * treats val as an index into the list that wheel shows. A year change re-clamps the month
     * before the day, because the day list depends on both mYear and mMonth; the title is
     * refreshed after every case.
     */
    @Override
    public void onSelected(int val, int which) {
        switch (which) {
            case 1:
                updateYear(val);
                updateMonthWheel();
                updateDayWheel();
                break;
            case 2:
                updateMonth(val);
                updateDayWheel();
                break;
            case 3:
                updateDay(val);
                break;
        }
        updateTitle();
    }

    /**
     * Re-selects the month after a year change. In the last or first allowed year, it clamps
     * mMonth into the limited list's first-to-last range and loads that list. Example: an end list
     * of 1 to 6 with mMonth 9, when scrolling into the last year, gives mMonth 6. The end-year
     * branch is tested first, which works when both bounds share a year because the two lists are
     * then one.
     */
    public final void updateMonthWheel() {
        int index;
        if (mMonthWheel == null) {
            return;
        }
        if (mYear == mEndYear) {
            if (mLimitMonthWheelItemsEnd != null && !mLimitMonthWheelItemsEnd.isEmpty()) {
                boolean check = false;
                BTWheelView.WheelItem refItem = mLimitMonthWheelItemsEnd.get(mLimitMonthWheelItemsEnd.size() - 1);
                if (refItem != null && !TextUtils.isEmpty(refItem.title) && mMonth > Integer.valueOf(refItem.title)) {
                    mMonth = Integer.valueOf(refItem.title);
                    check = true;
                }
                if (!check) {
                    refItem = mLimitMonthWheelItemsEnd.get(0);
                    if (refItem != null && !TextUtils.isEmpty(refItem.title) && mMonth < Integer.valueOf(refItem.title)) {
                        mMonth = Integer.valueOf(refItem.title);
                    }
                }
                mMonthWheel.setData(mLimitMonthWheelItemsEnd);
                index = getMonthIndex(2);
            } else {
                index = getMonthIndex(1);
            }
        } else if (mYear == mStartYear) {
            if (mLimitMonthWheelItemsStart != null && !mLimitMonthWheelItemsStart.isEmpty()) {
                // Only one side can move mMonth, so the flag skips the second test once the first
                // has clamped.
                boolean check = false;
                BTWheelView.WheelItem refItem = mLimitMonthWheelItemsStart.get(0);
                if (refItem != null && !TextUtils.isEmpty(refItem.title) && mMonth < Integer.valueOf(refItem.title)) {
                    mMonth = Integer.valueOf(refItem.title);
                    check = true;
                }
                if (!check) {
                    refItem = mLimitMonthWheelItemsStart.get(mLimitMonthWheelItemsStart.size() - 1);
                    if (refItem != null && !TextUtils.isEmpty(refItem.title) && mMonth > Integer.valueOf(refItem.title)) {
                        mMonth = Integer.valueOf(refItem.title);
                    }
                }
                mMonthWheel.setData(mLimitMonthWheelItemsStart);
                index = getMonthIndex(0);
            } else {
                mMonthWheel.setData(mMonthWheelItems);
                index = getMonthIndex(1);
            }
        } else {
            mMonthWheel.setData(mMonthWheelItems);
            index = getMonthIndex(1);
        }
        mMonthWheel.setSelection(index);
    }

    /**
     * Turns the year wheel's index into mYear by parsing its title; an out-of-range index or a
     * blank title leaves mYear unchanged.
     */
    public final void updateYear(int index) {
        if (mYearWheelItems != null && index >=0 && index < mYearWheelItems.size()) {
            BTWheelView.WheelItem item = mYearWheelItems.get(index);
            if (item != null && !TextUtils.isEmpty(item.title)) {
                mYear = Integer.valueOf(item.title);
            }
        }
    }

    /**
     * Maps the month index through the list the month wheel shows for mYear: start-limited in the
     * first year, end-limited in the last, full otherwise. It must pick the same list
     * updateMonthWheel loaded, or the index would read a different month; when both bounds share a
     * year the two fields hold one list, so the order of the tests does not change the result.
     */
    public final void updateMonth(int index) {
        if (mYear == mStartYear && mLimitMonthWheelItemsStart != null) {
            if (mLimitMonthWheelItemsStart != null && index >=0 && index < mLimitMonthWheelItemsStart.size()) {
                BTWheelView.WheelItem item = mLimitMonthWheelItemsStart.get(index);
                if (item != null && !TextUtils.isEmpty(item.title)) {
                    mMonth = Integer.valueOf(item.title);
                }
            }
        } else if (mYear == mEndYear) {
            if (mLimitMonthWheelItemsEnd != null && index >=0 && index < mLimitMonthWheelItemsEnd.size()) {
                BTWheelView.WheelItem item = mLimitMonthWheelItemsEnd.get(index);
                if (item != null && !TextUtils.isEmpty(item.title)) {
                    mMonth = Integer.valueOf(item.title);
                }
            }
        } else {
            if (mMonthWheelItems != null && index >=0 && index < mMonthWheelItems.size()) {
                BTWheelView.WheelItem item = mMonthWheelItems.get(index);
                if (item != null && !TextUtils.isEmpty(item.title)) {
                    mMonth = Integer.valueOf(item.title);
                }
            }
        }
    }

    /**
     * Maps the day index to mDay through the list that matches the current year and month, and
     * stores UNKNOW_DAY for the unknown entry. The start-month test comes first, so when both
     * bounds share a month the start list, already capped at mLimitDayEnd, is used.
     */
    public final void updateDay(int index) {
        if (mYear == mStartYear && mMonth == mLimitMonthStart) {
            if (mLimitDayWheelItemsStart != null && index >=0 && index < mLimitDayWheelItemsStart.size()) {
                BTWheelView.WheelItem item = mLimitDayWheelItemsStart.get(index);
                if (item != null && !TextUtils.isEmpty(item.title)) {
                    if (item.title.equals(unKnowStr)) {
                        mDay = UNKNOW_DAY;
                    } else {
                        mDay = Integer.valueOf(item.title);
                    }
                }
            }
        } else if (mYear == mEndYear && mMonth == mLimitMonthEnd) {
            if (mLimitDayWheelItemsEnd != null && index >=0 && index < mLimitDayWheelItemsEnd.size()) {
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
            ArrayList<BTWheelView.WheelItem> items = getDayWheelItems();
            if (items != null && index >=0 && index < items.size()) {
                BTWheelView.WheelItem item = items.get(index);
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
     * Reloads the day wheel after a year or month change and keeps mDay inside the list it shows.
     * The end-bound branch is skipped when the date also sits at the start bound, which leaves
     * that case to the start list, capped at the end day by getLimitDayWheelItemsStart.
     */
    public final void updateDayWheel() {
        int index;
        if (mDayWheel == null) {
            return;
        }
        if (mYear == mEndYear && mMonth == mLimitMonthEnd && !(mYear == mStartYear && mMonth == mLimitMonthStart)) {
            if (mLimitDayWheelItemsEnd != null && !mLimitDayWheelItemsEnd.isEmpty()) {
                boolean check = false;
                // Upper clamp: a day past the last real day becomes that day.
                BTWheelView.WheelItem refItem = mLimitDayWheelItemsEnd.get(mLimitDayWheelItemsEnd.size() - 1);
                if (refItem != null && !TextUtils.isEmpty(refItem.title) && !refItem.title.equals(unKnowStr) && mDay > Integer.valueOf(refItem.title)) {
                    mDay = Integer.valueOf(refItem.title);
                    check = true;
                }
                // Lower clamp: with the unknown entry at index 0, the first real day is at index
                // 1. A day below it becomes UNKNOW_DAY when that entry exists, and the first real
                // day otherwise.
                if (!check) {
                    if (!unKnowOpen) {
                        refItem = mLimitDayWheelItemsEnd.get(0);
                    } else if (mLimitDayWheelItemsEnd.size() > 1) {
                    	refItem = mLimitDayWheelItemsEnd.get(1);
                    }
                    if (refItem != null && !TextUtils.isEmpty(refItem.title) && !refItem.title.equals(unKnowStr) && mDay < Integer.valueOf(refItem.title)) {
                            mDay = unKnowOpen ? UNKNOW_DAY : Integer.valueOf(refItem.title);
                    }
                }
                mDayWheel.setData(mLimitDayWheelItemsEnd);
                index = getDayIndex(2);
            } else {
                index = getDayIndex(1);
            }
        } else if (mYear == mStartYear && mMonth == mLimitMonthStart) {
            // Example without the unknown entry: with a start list of 15 to 30, mDay 3 becomes 15
            // and mDay 31 becomes 30. With the unknown entry, mDay 3 becomes UNKNOW_DAY instead.
            if (mLimitDayWheelItemsStart != null && !mLimitDayWheelItemsStart.isEmpty()) {
                boolean check = false;
                BTWheelView.WheelItem refItem = null;
                if (!unKnowOpen) {
                    refItem = mLimitDayWheelItemsStart.get(0);
                } else if (mLimitDayWheelItemsStart.size() > 1) {
                    refItem = mLimitDayWheelItemsStart.get(1);
                }
                if (refItem != null && !TextUtils.isEmpty(refItem.title) && !refItem.title.equals(unKnowStr) && mDay < Integer.valueOf(refItem.title)) {
                    mDay = unKnowOpen ? UNKNOW_DAY : Integer.valueOf(refItem.title);
                    check = true;
                }
                if (!check) {
                    refItem = mLimitDayWheelItemsStart.get(mLimitDayWheelItemsStart.size() - 1);
                    if (refItem != null && !TextUtils.isEmpty(refItem.title) && !refItem.title.equals(unKnowStr) && mDay > Integer.valueOf(refItem.title)) {
                        mDay = Integer.valueOf(refItem.title);
                    }
                }
                mDayWheel.setData(mLimitDayWheelItemsStart);
                index = getDayIndex(0);
            } else {
                index = getDayIndex(1);
            }
        } else {
            // Outside the bounding months only the upper end can be exceeded: day 31 moved to
            // month 4 becomes 30, and day 29 in February of 1900 becomes 28, because 1900 is not a
            // leap year.
            ArrayList<BTWheelView.WheelItem> items = getDayWheelItems();
            if (items != null && items.size() > 0) {
                BTWheelView.WheelItem refItem = items.get(items.size() - 1);
                if (refItem != null && !TextUtils.isEmpty(refItem.title) && !refItem.title.equals(unKnowStr) && mDay > Integer.valueOf(refItem.title)) {
                    mDay = Integer.valueOf(refItem.title);
                }
                mDayWheel.setData(getDayWheelItems());
            }
            index = getDayIndex(1);
        }
        mDayWheel.setSelection(index);
    }

    /**
     * Fills every item list from the bounds and flags, creating only the lists that are null and
     * appending to them; the constructor calls it once, after the bounds are set.
     */
    public final void initData() {
        //默认年份数据
        if (mYearWheelItems == null) {
            mYearWheelItems = new ArrayList<>();
        }
        for (int i = mStartYear; i <= mEndYear; i++) {
            BTWheelView.WheelItem yearItem = new BTWheelView.WheelItem(String.valueOf(i));
            mYearWheelItems.add(yearItem);
        }
        //默认月份数据
        if (mMonthWheelItems == null) {
            mMonthWheelItems = new ArrayList<>();
        }
        for (int i = 1; i <= 12; i++) {
            BTWheelView.WheelItem month = new BTWheelView.WheelItem(String.valueOf(i));
            mMonthWheelItems.add(month);
        }
        //设置最小月份和最大月份
        if (mStartYear == mEndYear) {
            // When both bounds share a year, one list from the start month to the end month serves
            // both sides, for example 3 to 8; a missing or reversed month bound leaves both lists
            // null.
            if (mLimitMonthStart <= 0 || mLimitMonthEnd <= 0 || mLimitMonthEnd < mLimitMonthStart) {
                //不添加限制月份
            } else {
                if (mLimitMonthWheelItemsStart == null) {
                    mLimitMonthWheelItemsStart = new ArrayList<>();
                }
                for (int i = mLimitMonthStart; i <= mLimitMonthEnd; i++) {
                    BTWheelView.WheelItem month = new BTWheelView.WheelItem(String.valueOf(i));
                    mLimitMonthWheelItemsStart.add(month);
                }
                mLimitMonthWheelItemsEnd = mLimitMonthWheelItemsStart;
            }
        } else {
            // Across different years, the first year offers mLimitMonthStart to 12 and the last
            // year offers 1 to mLimitMonthEnd, for example 10, 11, 12 and 1, 2, 3.
            if (mLimitMonthStart > 0) {
                if (mLimitMonthWheelItemsStart == null) {
                    mLimitMonthWheelItemsStart = new ArrayList<>();
                }
                for (int i = mLimitMonthStart; i <= 12; i++) {
                    BTWheelView.WheelItem month = new BTWheelView.WheelItem(String.valueOf(i));
                    mLimitMonthWheelItemsStart.add(month);
                }
            }
            if (mLimitMonthEnd > 0) {
                if (mLimitMonthWheelItemsEnd == null) {
                    mLimitMonthWheelItemsEnd = new ArrayList<>();
                }
                for (int i = 1; i <= mLimitMonthEnd; i++) {
                    BTWheelView.WheelItem month = new BTWheelView.WheelItem(String.valueOf(i));
                    mLimitMonthWheelItemsEnd.add(month);
                }
            }
        }
        //设置最小天和最大天的数据
        getLimitDayWheelItemsStart();
        // The end day list does not look at month length; it runs from 1 to mLimitDayEnd, which
        // comes from a real date and so never exceeds that month's days.
        if (mLimitDayEnd > 0) {
            if (mLimitDayWheelItemsEnd == null) {
                mLimitDayWheelItemsEnd = new ArrayList<>();
            }
            for (int i = 1; i <= mLimitDayEnd; i++) {
                BTWheelView.WheelItem day = new BTWheelView.WheelItem(String.valueOf(i));
                mLimitDayWheelItemsEnd.add(day);
            }
            // The unknown entry goes in front, so each day moves to the index equal to its number.
            if (unKnowOpen) {
                BTWheelView.WheelItem day = new BTWheelView.WheelItem(unKnowStr);
                mLimitDayWheelItemsEnd.add(0, day);
            }
        }
        //设置默认天数据
        if (mDady28WheelItems == null) {
            mDady28WheelItems = new ArrayList<>();
        }
        // Each of the four month-length lists gets the numbers 1 up to its length, plus the
        // leading unknown entry when enabled.
        for (int i = 1; i <= 28; i++) {
            BTWheelView.WheelItem day = new BTWheelView.WheelItem(String.valueOf(i));
            mDady28WheelItems.add(day);
        }
        if (unKnowOpen) {
            BTWheelView.WheelItem day = new BTWheelView.WheelItem(unKnowStr);
            mDady28WheelItems.add(0, day);
        }
        if (mDady29WheelItems == null) {
            mDady29WheelItems = new ArrayList<>();
        }
        for (int i = 1; i <= 29; i++) {
            BTWheelView.WheelItem day = new BTWheelView.WheelItem(String.valueOf(i));
            mDady29WheelItems.add(day);
        }
        if (unKnowOpen) {
            BTWheelView.WheelItem day = new BTWheelView.WheelItem(unKnowStr);
            mDady29WheelItems.add(0, day);
        }
        if (mDady30WheelItems == null) {
            mDady30WheelItems = new ArrayList<>();
        }
        for (int i = 1; i <= 30; i++) {
            BTWheelView.WheelItem day = new BTWheelView.WheelItem(String.valueOf(i));
            mDady30WheelItems.add(day);
        }
        if (unKnowOpen) {
            BTWheelView.WheelItem day = new BTWheelView.WheelItem(unKnowStr);
            mDady30WheelItems.add(0, day);
        }
        if (mDady31WheelItems == null) {
            mDady31WheelItems = new ArrayList<>();
        }
        for (int i = 1; i <= 31; i++) {
            BTWheelView.WheelItem day = new BTWheelView.WheelItem(String.valueOf(i));
            mDady31WheelItems.add(day);
        }
        if (unKnowOpen) {
            BTWheelView.WheelItem day = new BTWheelView.WheelItem(unKnowStr);
            mDady31WheelItems.add(0, day);
        }
    }

    /**
     * Builds mLimitDayWheelItemsStart from mLimitDayStart up to the length of the start month in
     * mStartYear, using the Gregorian leap rule: 1900 is divisible by 100 but not by 400, so its
     * February has 28 days. With no start month bound maxDay is 0, and the list is built only when
     * mLimitDayStart is positive, which setMinDate sets together with the month.
     */
    public final void getLimitDayWheelItemsStart() {
        int maxDay;
        switch (mLimitMonthStart) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                maxDay = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                maxDay = 30;
                break;
            case 2:// 2月
                maxDay = (mStartYear % 4 == 0 && mStartYear % 100 != 0) || (mStartYear % 400 == 0) ? 29 : 28;
                break;
            default:
                maxDay = 0;
                break;
        }
        // When both bounds fall in the same month of the same year, the list stops at the maximum day.
        if (mStartYear == mEndYear && mLimitMonthStart == mLimitMonthEnd && mLimitDayEnd > 0) {
            maxDay = Math.min(maxDay, mLimitDayEnd);
        }
        if (mLimitDayStart > 0) {
            if (mLimitDayWheelItemsStart == null) {
                mLimitDayWheelItemsStart = new ArrayList<>();
            }
            // Example: start day 15 in a 30-day month gives 15 to 30, which is 16 items, or 17
            // with the unknown entry.
            for (int i = mLimitDayStart; i <= maxDay; i++) {
                BTWheelView.WheelItem day = new BTWheelView.WheelItem(String.valueOf(i));
                mLimitDayWheelItemsStart.add(day);
            }
            if (unKnowOpen) {
                BTWheelView.WheelItem day = new BTWheelView.WheelItem(unKnowStr);
                mLimitDayWheelItemsStart.add(0, day);
            }
        }
    }

    /**
     * Returns one of the shared month-length lists for mMonth, choosing February's list by the
     * same leap rule on mYear; returns null when mMonth is outside 1 to 12. Callers get the stored
     * list itself and must not modify it.
     */
    public final ArrayList<BTWheelView.WheelItem> getDayWheelItems() {
        ArrayList<BTWheelView.WheelItem> items = null;
        switch (mMonth) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                items = mDady31WheelItems;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                items = mDady30WheelItems;
                break;
            case 2:// 2月
                items = (mYear % 4 == 0 && mYear % 100 != 0) || (mYear % 400 == 0) ? mDady29WheelItems : mDady28WheelItems;
                break;
        }
        return items;
    }

    /**
     * Stores the override and applies it at once if the title view exists; updateTitle keeps
     * showing it on later selections.
     */
    public void setBlockTitleStrId(int strId) {
        blockTitleStrId = strId;
        if (mTitleTv != null && blockTitleStrId > 0) {
            mTitleTv.setText(blockTitleStrId);
        }
    }

    /**
     * Title priority: a positive blockTitleStrId first, then the fixed unit title, then year and
     * month alone for an unknown day, and otherwise the full date with its weekday.
     */
    public final void updateTitle() {
        if (mTitleTv == null) {
            return;
        }
        if (blockTitleStrId > 0) {
            mTitleTv.setText(blockTitleStrId);
            return;
        }
        if (unitOpen) {
            mTitleTv.setText(R.string.str_bt_date_picker_title);
        } else {
            if (unKnowOpen && mDay == UNKNOW_DAY) {
                mTitleTv.setText(mContext.getResources().getString(R.string.str_bt_data_pick_dialog_format1, mYear, mMonth));
            } else {

                // Calendar months are zero-based, so mMonth - 1 is passed; DAY_OF_WEEK is then
                // computed from the year, month and day just set.
                Calendar calendar = Calendar.getInstance();
                calendar.set(mYear, mMonth - 1, mDay);
                int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
                String weekString;
                switch (weekDay) {
                    case Calendar.MONDAY:
                        weekString = mContext.getResources().getString(R.string.str_pgnt_one);
                        break;
                    case Calendar.TUESDAY:
                        weekString = mContext.getResources().getString(R.string.str_pgnt_two);
                        break;
                    case Calendar.WEDNESDAY:
                        weekString = mContext.getResources().getString(R.string.str_pgnt_three);
                        break;
                    case Calendar.THURSDAY:
                        weekString = mContext.getResources().getString(R.string.str_pgnt_four);
                        break;
                    case Calendar.FRIDAY:
                        weekString = mContext.getResources().getString(R.string.str_pgnt_five);
                        break;
                    case Calendar.SATURDAY:
                        weekString = mContext.getResources().getString(R.string.str_pgnt_six);
                        break;
                    case Calendar.SUNDAY:
                        weekString = mContext.getResources().getString(R.string.str_pgnt_seven);
                        break;
                    default:
                        weekString = "";
                        break;
                }
                // The format gets the one-based month and the localized weekday string.
                mTitleTv.setText(mContext.getResources().getString(R.string.str_bt_data_pick_dialog_format, mYear, mMonth, mDay, weekString));
            }
        }
    }

    /**
     * Clears and drops every list and the listener. A list shared by two fields, such as the
     * same-year month list, is cleared through the first field and then found already empty. After
     * this, index lookups find no lists and return 0, and getDayWheelItems returns null.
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

    /**
     * Receives the confirmed date: monthOfYear is zero-based, and dayOfMonth is UNKNOW_DAY when
     * the unknown entry was chosen.
     */
    public interface OnBTDateSetListener {
        void onBTDateSet(int year, int monthOfYear, int dayOfMonth);
    }
}
