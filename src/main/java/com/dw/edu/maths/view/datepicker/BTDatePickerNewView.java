/*
 * Shows a vertical month calendar: a header with a title and previous/next arrows sits above a
 * ViewPager whose pages are seven-column day grids, with a container below for extra views. A
 * caller sets the current date (and optionally the minimum and maximum dates), then calls
 * generateView, which works out how many month pages span the bounds, jumps to the current month
 * and sets the arrows. Each page position is a month offset from mMinDate; MonthAdapter turns it
 * into a grid via generateDates, which pads the month with days of the neighbouring months so the
 * first row starts on Sunday. Tapping an in-month cell stores the date in mCurDate, tells the
 * listener and rebuilds every page, because getItemPosition returns POSITION_NONE. Each cell's
 * look comes from DayView.setState, optionally followed by the DayItemRenderInterface hook.
 */
package com.dw.edu.maths.view.datepicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.utils.BTDateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class BTDatePickerNewView extends LinearLayout {
    public TextView dateTv;
    public View preMonthImg;
    public View nextMonthImg;
    public ViewPager mViewPager;
    /**
     * Number of month pages, from mMinDate's month to mMaxDate's month inclusive; it stays 0 until
     * generateView runs, so the pager shows no pages before then.
     */
    public int mMonthCount = 0;
    /**
     * Selected date; generateView and the title formatting dereference it, so it must be set
     * before generateView.
     */
    public Date mCurDate;
    public Date mMaxDate;
    /**
     * Page 0 is this date's month, and every page position and setCurrentMonth offset is counted
     * from it.
     */
    public Date mMinDate;

    public MonthAdapter mMonthAdapter;
    public OnDateSelectListener onDateSelectListener;

    /**
     * Integer.MIN_VALUE is the sentinel meaning "use the default day layout"; any other value is
     * inflated by DayView instead.
     */
    public int mDayCustomLayoutId = Integer.MIN_VALUE;
    /**
     * Read only when a page is instantiated, so changing it affects only pages built afterwards.
     */
    public boolean mDayClickAble = true;

    public OnDayViewCustom mViewCustom;

    public OnDatePickCloseListener closeListener;
    public FrameLayout mBottomLayout;
    public DayItemRenderInterface mDayItemRenderInterface;

    public BTDatePickerNewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_date_picker_top_date, this, true);
        // Consumes touches on the inflated content so they do not fall through to views behind the
        // picker.
        ViewUtils.setOnTouchListenerReturnTrue(view);
        mBottomLayout = view.findViewById(R.id.layout_datepicker_bottom);
        dateTv = view.findViewById(R.id.tv_date_picker_date);

        preMonthImg = view.findViewById(R.id.img_date_picker_pre_month);
        nextMonthImg = view.findViewById(R.id.img_date_picker_next_month);

        // mViewPager is assigned further down; these listeners read it only on click, after the
        // constructor has finished.
        preMonthImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                int currPage = mViewPager.getCurrentItem();
                // Stops at page 0, the month of mMinDate.
                if(currPage <= 0){
                    return;
                }
                mViewPager.setCurrentItem(currPage - 1, true);
            }
        });

        nextMonthImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                int currPage = mViewPager.getCurrentItem();
                // Stops at the last page, mMonthCount - 1, the month of mMaxDate.
                if(currPage >= mMonthCount - 1){
                    return;
                }
                mViewPager.setCurrentItem(currPage + 1, true);
            }
        });

        mViewPager = view.findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Recomputes the shown month from the page offset, then hides an arrow when that
                // month is an end month, so arrows and title follow swipes as well as arrow taps.
                Date date = BTDateUtils.offsetDateWithMonth(mMinDate, position);
                ViewUtils.setViewVisible(preMonthImg);
                ViewUtils.setViewVisible(nextMonthImg);
                if(isSameMonth(date, mMinDate)){
                    ViewUtils.setViewInVisible(preMonthImg);
                }
                if(isSameMonth(date, mMaxDate)){
                    ViewUtils.setViewInVisible(nextMonthImg);
                }
                setTopDate(date);
            }
        });
        mMonthAdapter = new MonthAdapter();
        mViewPager.setAdapter(mMonthAdapter);
        setBackgroundColor(Color.WHITE);
    }

    public BTDatePickerNewView(Context context) {
        this(context, null);
    }

    public BTDatePickerNewView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BTDatePickerNewView addBottomView(View view){
        if(mBottomLayout != null){
            mBottomLayout.addView(view);
        }
        return this;
    }

    public BTDatePickerNewView setCustomDayLayoutId(int id){
        mDayCustomLayoutId = id;
        return this;
    }

    public BTDatePickerNewView setDayClickAble(boolean dayClickAble){
        this.mDayClickAble = dayClickAble;
        return this;
    }

    public BTDatePickerNewView setRenderDayInterface(DayItemRenderInterface renderDayInterface){
        this.mDayItemRenderInterface = renderDayInterface;
        return this;
    }

    /**
     * Lets a host forward its own close button to the registered close listener; nothing happens
     * when none is set.
     */
    public void onCloseClick(){
        if(closeListener != null){
            closeListener.onClose();
        }
    }

    public void setCloseClickListener(OnDatePickCloseListener listener){
        this.closeListener = listener;
    }

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectedListener) {
        this.onDateSelectListener = onDateSelectedListener;
    }

    public void setOnDayViewCustom(OnDayViewCustom viewCustom){
        this.mViewCustom = viewCustom;
    }

    public BTDatePickerNewView setCurrentDate(Date date){
        // Stores a copy so later changes to the caller's Date object do not move the selection; a
        // null argument throws NullPointerException.
        this.mCurDate = new Date(date.getTime());
        return this;
    }

    public Date getCurrentDate(){
        return mCurDate;
    }

    public void setMinDate(Date date){
        this.mMinDate = new Date(date.getTime());
    }

    public void setMaxDate(Date date){
        this.mMaxDate = new Date(date.getTime());
    }

    /**
     * Turns a date into a page offset from mMinDate and ignores offsets outside 0..count-1; before
     * generateView has run the count is 0, so the call then has no effect.
     */
    public void setCurrentMonth(Date date) {
        int offset = BTDateUtils.calculateDiffMonth(mMinDate, date);
        if(mViewPager != null && mMonthAdapter != null){
            if(offset >= 0 && offset < mMonthAdapter.getCount()){
                mViewPager.setCurrentItem(offset, false);
            }
        }
    }

    public void generateView(){
        //选中日期，以及该日期所在的月份
        if(mMinDate == null){
            mMinDate = new Date(1, 0, 1);
        }
        if(mMaxDate == null){
            mMaxDate = new Date(99 + 900, 0, 1);
        }
        setTopDate(mCurDate);
        // The +1 includes both end months; for example a minimum in January and a maximum in March
        // of the same year give 3 pages.
        mMonthCount = BTDateUtils.calculateDiffMonth(mMinDate, mMaxDate) + 1;
        int offset = BTDateUtils.calculateDiffMonth(mMinDate, mCurDate);
        ViewUtils.setViewVisible(preMonthImg);
        ViewUtils.setViewVisible(nextMonthImg);
        // Same arrow rule as onPageSelected, applied here because setCurrentItem(offset, false)
        // does not fire onPageSelected when the pager is already on that page.
        if(isSameMonth(mCurDate, mMinDate)){
            ViewUtils.setViewInVisible(preMonthImg);
        }
        if(isSameMonth(mCurDate, mMaxDate)){
            ViewUtils.setViewInVisible(nextMonthImg);
        }
        if(mMonthAdapter != null){
            // The adapter returns POSITION_NONE, so this makes the pager drop and rebuild its
            // pages for the new count and bounds.
            mMonthAdapter.notifyDataSetChanged();
        }
        if(mViewPager != null){
            mViewPager.setCurrentItem(offset, false);
        }
    }

    private void setTopDate(Date date){
        // Title pattern comes from a string resource and is formatted in the device's default
        // locale.
        final String f = new SimpleDateFormat(getResources().getString(R.string.str_pgnt_moth_picker_title), Locale.getDefault()).format(date);
        dateTv.setText(f);
    }

    /**
     * Builds the cells for the month containing date: the month's own days, with days of the
     * previous month before them and days of the next month after them; a null date falls back to
     * mMinDate, or to now if that is also unset.
     */
    public final MonthItem generateDates(Date date){
        List<Date> dates = new ArrayList<>();
        final GregorianCalendar gregorianCalendar = new GregorianCalendar();
        if(date == null){
            date = mMinDate != null ? mMinDate : new Date();
        }
        gregorianCalendar.setTime(date);
        int year = gregorianCalendar.get(Calendar.YEAR);
        int month = gregorianCalendar.get(Calendar.MONTH);
        int maxDay = gregorianCalendar.getActualMaximum(Calendar.DATE);
        int firstDayWeek = -1;
        int sundayIndex = 0;
        // Walks day 1 to the last day, recording the weekday of day 1 and the index of the last
        // Sunday; the month days are passed to checkToZeroClock before being stored.
        for (int i = 0; i < maxDay; i++){
            gregorianCalendar.set(Calendar.DATE, i + 1);
            Date dayDate = gregorianCalendar.getTime();
            BTDateUtils.checkToZeroClock(dayDate);
            dates.add(dayDate);
            if(i == 0){
                int days = gregorianCalendar.get(Calendar.DAY_OF_YEAR);
                firstDayWeek = gregorianCalendar.get(Calendar.DAY_OF_WEEK);
            }
            if(i == maxDay - 1){
                int days = gregorianCalendar.get(Calendar.DAY_OF_YEAR);
                int week = gregorianCalendar.get(Calendar.DAY_OF_WEEK);
            }
            if(gregorianCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
                sundayIndex = i;
            }
        }
        int lastIndex = dates.size() - 1;
        // Calendar.SUNDAY is 1, so this counts the cells before day 1 in a Sunday-first week; a
        // month starting on Wednesday (4) gets 3 leading cells.
        int startPadding = firstDayWeek - 1;
        // Number of days from the last Sunday through the month's end; in a 30-day month starting
        // Wednesday the Sundays fall at indexes 4, 11, 18 and 25, giving 29 - 25 + 1 = 5.
        int endPadding = lastIndex - sundayIndex + 1;
        // days of the previous month shown before the first day
        gregorianCalendar.setTime(BTDateUtils.offsetDateWithMonth(date, -1));
        int minDay = gregorianCalendar.getActualMaximum(Calendar.DATE);
        // Counts down from the previous month's last day and inserts each at the front, so the
        // leading cells end up ascending, for example 29, 30, 31 before a Wednesday day 1 after a
        // 31-day month.
        for (int i = 0; i < startPadding; i++){
            // getTime returns a new Date each time, so setDate on it does not alter the dates
            // already in the list.
            Date dayDate = gregorianCalendar.getTime();
            dayDate.setDate(minDay);
            dates.add(0, dayDate);
            minDay--;
        }
        // days of the next month shown after the last day
        gregorianCalendar.setTime(BTDateUtils.offsetDateWithMonth(date, 1));
        if(endPadding > 0){
            int dayPaddingBegin = 1;
            // Appends next-month days 1, 2, ... to fill 14 - endPadding cells; the 30-day
            // Wednesday example gets 9, for 3 + 30 + 9 = 42 cells, six full rows.
            for (int i = 0; i<14 - endPadding; i++){
                Date dayDate = gregorianCalendar.getTime();
                dayDate.setDate(dayPaddingBegin);
                dates.add(dayDate);
                dayPaddingBegin++;
            }
        }
        return new MonthItem(month, dates);
    }

    private class MonthAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return mMonthCount;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The object returned by instantiateItem is the grid view itself, so identity with the
            // view is the match.
            return view.equals(object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A fresh grid is built for every page, generating that month's dates from its offset
            // to mMinDate.
            final MyGridView gridView = new MyGridView(getContext());
            gridView.setNumColumns(7);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            MonthItem monthItem = generateDates(BTDateUtils.offsetDateWithMonth(mMinDate, position));
            if(mDayClickAble) {
                gridView.setOnItemClickListener(new OnDayItemClick(monthItem));
            }
            gridView.setAdapter(new DateListAdapter(monthItem));
            container.addView(gridView);
            return gridView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if(object instanceof View){
                container.removeView((View) object);
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Marks every page as changed, so notifyDataSetChanged destroys and re-instantiates
            // all pages, regenerating their dates and cell states.
            return POSITION_NONE;
        }
    }

    private class MonthItem{
        public int mMonth;
        /**
         * Cells in display order, including the padding days of the neighbouring months.
         */
        public List<Date> date;

        public MonthItem(int month, List<Date> datesList) {
            this.mMonth = month;
            this.date = datesList;
        }
    }

    private class DateListAdapter extends BaseAdapter{
        public MonthItem mMonthItem;

        public DateListAdapter(MonthItem item) {
            this.mMonthItem = item;
        }

        @Override
        public int getCount() {
            // Shows at most 6 rows of 7; any extra cells from generateDates are not displayed.
            return (mMonthItem == null || mMonthItem.date == null) ? 0 : Math.min(6*7, mMonthItem.date.size());
        }

        @Override
        public Object getItem(int position) {
            if (mMonthItem != null && mMonthItem.date != null) {
                return mMonthItem.date.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = new DayView(BTDatePickerNewView.this.getContext(), mDayCustomLayoutId);
                final Resources resources = getResources();
                // Each row gets a sixth of the content height dimension, matching the 6-row
                // maximum.
                convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                        resources.getDimensionPixelOffset(R.dimen.date_picker_content_height) / 6));
            }
            if(convertView instanceof DayView){
                final Date data = mMonthItem.date.get(position);
                if(data == null){
                    convertView.setVisibility(View.INVISIBLE);
                    return convertView;
                }
                DayView dayView = ((DayView) convertView);
                dayView.setDayText(data);
                // Compares only the month number with the page's month, so padding days from
                // neighbouring months get the disabled state.
                boolean isCurMonth = (data.getMonth() == mMonthItem.mMonth);
                if(isCurMonth){
                    dayView.setState(DayView.DAY_STATE_NORMAL);
                    if(mDayItemRenderInterface != null){
                        // The hook runs after setState so a host can restyle the view the default
                        // state produced.
                        mDayItemRenderInterface.renderDayItem(data, convertView, DayView.DAY_STATE_NORMAL);
                    }
                }else {
                    dayView.setState(DayView.DAY_STATE_DISABLE);
                    if(mDayItemRenderInterface != null){
                        mDayItemRenderInterface.renderDayItem(data, convertView, DayView.DAY_STATE_DISABLE);
                    }
                }
            }
            return convertView;
        }
    }

    private class OnDayItemClick implements AdapterView.OnItemClickListener {
        public MonthItem mMonthItem;
        public OnDayItemClick(MonthItem monthItem) {
            this.mMonthItem = monthItem;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores positions outside the list before indexing it.
            if(mMonthItem == null || mMonthItem.date == null || position < 0 || position >= mMonthItem.date.size()){
                return;
            }
            Date date = mMonthItem.date.get(position);
            if(view != null){
                Object tag = view.getTag();
                // The tag is the state integer written by DayView.setState, so disabled padding
                // cells cannot be selected.
                if(tag instanceof Integer && (Integer) tag != DayView.DAY_STATE_DISABLE){
                    mCurDate = date;
                    if(onDateSelectListener != null){
                        onDateSelectListener.onDateSelected(mCurDate);
                    }
                    if(mMonthAdapter != null){
                        // Rebuilds all pages so cells can be redrawn against the new mCurDate.
                        mMonthAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private class MyGridView extends GridView{

        public MyGridView(Context context) {
            this(context, null);
        }

        public MyGridView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            // A transparent selector keeps the grid from drawing its default highlight over tapped
            // cells.
            setSelector(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public interface OnDayViewCustom{
        boolean isSpecialDay(Date date);

        int onDotType(Date date);

        String onDayViewTagCustom(Date date);
    }

    public static class DayView extends FrameLayout{
        public TextView dayTv;
        public final ImageView selectBgImg;

        /**
         * Cell states, also stored as the view tag by setState and read by the click handler.
         */
        public static final int DAY_STATE_DISABLE = 0x000;
        public static final int DAY_STATE_NORMAL = 0x001;
        public static final int DAY_STATE_SELECTED = 0x002;
        public static final int DAY_STATE_SPECIAL = 0x003;
        public static final int DAY_STATE_SELECTED_NOT_TODAY = 0x004;
        public static final int DAY_STATE_TODAY_NOT_SELECT = 0x005;

        public int customDayView = Integer.MIN_VALUE;
        public int color_disable = Color.parseColor("#d4d4d4");
        public int color_normal = Color.parseColor("#333333");
        public int color_special = Color.parseColor("#6581bb");
        public int color_selected = Color.WHITE;
        public int color_today_not_selected = Color.parseColor("#333333");

        public DayView(Context context, int customDayView) {
            this(context, null, customDayView);
        }

        public DayView(Context context, @Nullable AttributeSet attrs, int customDayView) {
            this(context, attrs, 0, customDayView);
        }

        public DayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int customDayView) {
            super(context, attrs, defStyleAttr);
            this.customDayView = customDayView;
            LayoutInflater inflater = LayoutInflater.from(context);
            // A custom layout is inflated in place of the default one and must contain views with
            // the same two ids used below.
            if(this.customDayView == Integer.MIN_VALUE){
                inflater.inflate(R.layout.view_date_picker_item_day_view, this, true);
                dayTv = findViewById(R.id.tv_date_picker_day_view_day);
                selectBgImg = findViewById(R.id.img_date_picker_day_view_selected);
            }else {
                inflater.inflate(this.customDayView, this, true);
                dayTv = findViewById(R.id.tv_date_picker_day_view_day);
                selectBgImg = findViewById(R.id.img_date_picker_day_view_selected);
            }
        }

        public void setDayText(Date date){
            GregorianCalendar c = new GregorianCalendar();
            c.setTime(date);
            String s = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
            dayTv.setText(s);
        }

        /**
         * Resets the background image before applying the new state because grid cells are reused,
         * so a cell that showed a selection would otherwise keep it.
         */
        public void setState(int state){
            setTag(state);
            selectBgImg.setVisibility(INVISIBLE);
            selectBgImg.setImageResource(0);
            selectBgImg.setBackgroundResource(0);
            switch (state){
                case DAY_STATE_DISABLE:
                    dayTv.setTextColor(color_disable);
                    break;
                case DAY_STATE_NORMAL:
                    dayTv.setTextColor(color_normal);
                    break;
                case DAY_STATE_SELECTED:
                    selectBgImg.setVisibility(VISIBLE);
                    // Both selected states show the same drawable; this one sets it as the image,
                    // while DAY_STATE_SELECTED_NOT_TODAY sets it as the background.
                    selectBgImg.setImageResource(R.drawable.shape_day_view_sel_bg);
                    dayTv.setTextColor(color_selected);
                    break;
                case DAY_STATE_SPECIAL:
                    dayTv.setTextColor(color_special);
                    break;
                case DAY_STATE_SELECTED_NOT_TODAY:
                    selectBgImg.setVisibility(VISIBLE);
                    selectBgImg.setBackgroundResource(R.drawable.shape_day_view_sel_bg);
                    dayTv.setTextColor(color_selected);
                    break;
                case DAY_STATE_TODAY_NOT_SELECT:
                    dayTv.setTextColor(color_today_not_selected);
                    break;
            }
        }
    }

    public interface DayItemRenderInterface{
        /**
         * @param state   0:disable 1:普通日 2:当前选中日 3:特殊日期 4:选中形式(非当前天) 5:当前天(未选中)
         */
        void renderDayItem(Date date, View view, int state);
    }

    public interface OnDatePickCloseListener{
        void onClose();
    }

    public interface OnDateSelectListener{
        void onDateSelected(Date date);
    }

    /**
     * Forces every page to be rebuilt, for example after a host changes the render hook or day
     * layout.
     */
    public void update() {
        if(mMonthAdapter != null){
            mMonthAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares year and month in the default calendar and time zone; the day and time are ignored.
     */
    public static boolean isSameMonth(Date date1, Date date2){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        calendar.setTime(date2);
        int year2 = calendar.get(Calendar.YEAR);
        int month2 = calendar.get(Calendar.MONTH);
        return year == year2 && month == month2;
    }
}
