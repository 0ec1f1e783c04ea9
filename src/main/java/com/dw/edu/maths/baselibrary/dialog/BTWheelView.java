/*
 * A vertical picker wheel built on ScrollView. setData pads the caller's list with blank rows and
 * builds one fixed-height TextView per row inside a vertical LinearLayout that is sized to show
 * mDisplayCount rows. While scrolling, onScrollChanged recolors the row nearest the middle. On
 * finger lift, mScrollTask polls scrollY every 50 ms until it stops, snaps to the nearest row and
 * reports the data index and mOrder to OnBTWheelViewSelectedListener. Row clicks and setSelection
 * scroll the wheel in code. The configuration setters should run before setData, because row
 * building and layout sizing read them.
 */
package com.dw.edu.maths.baselibrary.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.R;
import com.dw.edu.maths.edubean.mall.api.AreaItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BTWheelView extends ScrollView {

    public void setOnBTWheelViewSelectedListener(OnBTWheelViewSelectedListener l) {
        mOnBTWheelViewSelectedListener = l;
    }

    public void setShowUnit(boolean showUnit) {
        this.showUnit = showUnit;
    }

    public void setWheelOrder(int order) {
        mOrder = order;
    }

    public void setHalfOffset(int offset) {
        mHalfOffset = offset;
    }

    public void setWheelCount(int wheelCount) {
        mWheelCount = wheelCount;
    }

    public void setWheelTextSize(int wheelTextSize) {
        this.mWheelTextSize = wheelTextSize;
    }

    public void setParentViewWidth(int width) {
        this.mParentWidth = width;
    }

    /**
     * Must be the same Context that was passed to initialize; makeChild uses it to create row
     * TextViews.
     */
    public Context mContext;
    public LinearLayout mViewGroup;

    /**
     * Padded list: mHalfOffset blank items, then the caller's data, then mHalfOffset blank items,
     * so list index minus mHalfOffset is the data index.
     */
    public List<WheelItem> mItems;
    /**
     * Number of blank rows above and below the middle row; it decides both the padding and the
     * visible row count (2 * mHalfOffset + 1).
     */
    public int mHalfOffset = 1;
    public int mDisplayCount;
    public int mWheelCount = 1;
    public int mParentWidth;
    public int mOrder;
    public boolean showUnit;

    public static final float WIDTH_SCALE = 0.75f;

    /**
     * Index into the padded mItems, not into the caller's data; onItemSelected subtracts
     * mHalfOffset before reporting.
     */
    public int mSelectedIndex;// 默认选中的Index

    /**
     * One shared instance reused for every padding row; its empty title gives it no text and no
     * click listener.
     */
    public WheelItem mEmptyItem = new WheelItem("");

    public int mWheelTextColorNor;
    public int mWheelTextColorSel;
    public int mWheelTextSize = 16;
    /**
     * Height of every row in pixels, used as the scroll step: scrollY / mItemWheelH is the number
     * of rows scrolled past.
     */
    public int mItemWheelH;

    public Paint mPaint;
    public String yearStr;
    public String monthStr;
    public String dayStr;

    public final void initBg() {
        setBackgroundDrawable(new Drawable() {
            @Override
            public void draw(@NonNull final Canvas canvas){
                // Draws a horizontal line of lineWidth, centered horizontally, at y = (mHalfOffset
                // + 1) * mItemWheelH. That is the lower edge of the middle row; with mHalfOffset 1
                // and a row height of 50 it is y = 100.
                int lineWidth = getResources().getDimensionPixelSize(R.dimen.wheel_item_selected_width);
                int startX = (getWidth() - lineWidth) / 2;
                canvas.drawLine(startX, (mHalfOffset + 1) * mItemWheelH, startX + lineWidth, (mHalfOffset + 1) * mItemWheelH, mPaint);
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter cf) {

            }

            @Override
            public int getOpacity() {
                return 0;
            }
        });
    }

    public BTWheelView(Context context) {
        super(context);
        initialize(context);
    }

    public BTWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public BTWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @SuppressLint("NewApi")
    public final void initialize(Context context) {
        mContext = context;
        // The same dimension is also used as the marker line width in initBg.
        mItemWheelH = getResources().getDimensionPixelOffset(R.dimen.wheel_item_selected_width);
        mWheelTextColorNor = getResources().getColor(R.color.bt_wheel_text_nor);
        mWheelTextColorSel = getResources().getColor(R.color.bt_wheel_text_sel);

        yearStr = context.getResources().getString(R.string.str_bt_wheel_year_unit);
        monthStr = context.getResources().getString(R.string.str_bt_wheel_month_unit);
        dayStr = context.getResources().getString(R.string.str_bt_wheel_day_unit);

        if (android.os.Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        }
        setScrollbarFadingEnabled(false);
        setVerticalScrollBarEnabled(false);

        // The single child that ScrollView allows; every row TextView goes into it.
        mViewGroup = new LinearLayout(mContext);
        mViewGroup.setOrientation(LinearLayout.VERTICAL);
        addView(mViewGroup);

        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.bt_dialog_confirm_color));
        mPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.wheel_item_selected_height));

        initBg();
    }

    public void setData(List<WheelItem> data) {
        // Null or empty input still gets a list, so the wheel is rebuilt with padding rows only.
        if (data == null || data.isEmpty()) {
            data = new ArrayList<>();
        }
        List<WheelItem> realData = new ArrayList<>(data);
        // Example: data [A, B, C] with mHalfOffset 1 becomes ["", A, B, C, ""], and mSelectedIndex
        // 1 points at A.
        for (int i = 0; i < mHalfOffset; i++) {
            realData.add(0, mEmptyItem);
            realData.add(mEmptyItem);
        }
        mSelectedIndex = mHalfOffset;
        mItems = realData;
        buildWheelItems();
    }

    public final void buildWheelItems() {
        if (mItems == null || mItems.isEmpty() || mViewGroup == null) {
            return;
        }
        mViewGroup.removeAllViews();

        // Visible rows: the selected middle row plus mHalfOffset rows on each side; makeChild
        // sizes the views from this value.
        mDisplayCount = mHalfOffset * 2 + 1;
        for (int i = 0; i < mItems.size(); i++) {
            WheelItem itemData = mItems.get(i);
            // Only a null WheelItem is skipped; an item whose title is null still gets a blank,
            // unclickable row.
            if (itemData != null) {
                TextView child = makeChild(itemData.title, i);
                if (child != null) {
                    mViewGroup.addView(child);
                }
            }
        }

    }

    public final TextView makeChild(String title, int index) {
        TextView child = new TextView(mContext);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.wheel_item_text_max_width),
                mItemWheelH);
        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        child.setLayoutParams(textParams);
        child.setSingleLine(true);
        child.setEllipsize(TextUtils.TruncateAt.END);
        child.setTextSize(TypedValue.COMPLEX_UNIT_SP, mWheelTextSize);

        setTextAndUnit(child, title);
        // Blank padding rows get no listener, so only real items can be tapped into the middle.
        if (!TextUtils.isEmpty(title)) {
            child.setOnClickListener(new ItemWheelClickListener(index));
        }
        child.setGravity(Gravity.CENTER);


        // Called once per row, but it always sets the same sizes: the content layout and the wheel
        // itself are exactly mDisplayCount rows tall. The wheel's width is the parent width
        // divided by mWheelCount, so mWheelCount must not be 0.
        mViewGroup.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemWheelH * mDisplayCount));

        setLayoutParams(new LinearLayout.LayoutParams(mParentWidth / mWheelCount, mItemWheelH * mDisplayCount));
        return child;
    }

    public final void setTextAndUnit(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        // Empty text returns before setText, so padding rows keep no text and never receive a unit
        // suffix.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (showUnit) {
            // Only FIRST, SECOND and THIRD add a unit (year, month, day); FORTH and any other
            // value show the text unchanged.
            switch (mOrder) {
                case WHEELORDER.FIRST:
                    text += yearStr;
                    break;
                case WHEELORDER.SECOND:
                    text += monthStr;
                    break;
                case WHEELORDER.THIRD:
                    text += dayStr;
                    break;
            }
        }
        textView.setText(text);
    }

    public final void updateChild(int offset) {
        if (mViewGroup == null || mViewGroup.getChildCount() <= 0) {
            return;
        }
        // Rounds the scroll offset to the nearest row. Example with row height 50 and mHalfOffset
        // 1: offset 130 gives div 2 and remainder 30 > 25, so the index is 4. An offset of 125 has
        // remainder 25, which is not greater than 25, so it rounds down to 3.
        int newSelectedIndex = mHalfOffset + offset / mItemWheelH;
        int remainder = offset % mItemWheelH;
        int div = offset / mItemWheelH;
        if (remainder == 0) {
            newSelectedIndex = div + mHalfOffset;

        } else {
            // 超过半个条目高度时选中下一项
            if (remainder > mItemWheelH / 2) {
                newSelectedIndex = div + mHalfOffset + 1;
            }
        }

        // Only colors change here; mSelectedIndex is untouched, so the highlight follows the
        // finger before the selection is committed.
        int len = mViewGroup.getChildCount();
        for (int i = 0; i < len; i++) {
            TextView itemView = (TextView) mViewGroup.getChildAt(i);
            if (itemView == null)
                return;
            if (newSelectedIndex == i) {
                itemView.setTextColor(mWheelTextColorSel);
            } else {
                itemView.setTextColor(mWheelTextColorNor);
            }
        }
    }

    /**
     * Recolors from the committed mSelectedIndex instead of a scroll offset. It is used after
     * programmatic scrolls that should not notify the listener.
     */
    public final void updateChild() {
        if (mViewGroup == null || mViewGroup.getChildCount() <= 0) {
            return;
        }
        int len = mViewGroup.getChildCount();
        for (int i = 0; i < len; i++) {
            TextView itemView = (TextView) mViewGroup.getChildAt(i);
            if (itemView == null)
                return;
            if (mSelectedIndex == i) {
                itemView.setTextColor(mWheelTextColorSel);
            } else {
                itemView.setTextColor(mWheelTextColorNor);
            }
        }
    }

    public OnBTWheelViewSelectedListener mOnBTWheelViewSelectedListener;

    public final void onItemSelected() {
        if (mOnBTWheelViewSelectedListener != null) {
            // Reports the position in the caller's original data list together with this wheel's
            // order value.
            mOnBTWheelViewSelectedListener.onSelected(mSelectedIndex - mHalfOffset, mOrder);
        }
    }

    public void setSelection(final int position, final boolean initial, final boolean smooth) {
        // Scrolling by position * mItemWheelH places padded row mHalfOffset + position in the
        // middle. Example with mHalfOffset 1, position 2 and row height 50: scrollY is 100, and
        // row 3, whose top is at 150, appears at 50, which is the middle row.
        mSelectedIndex = mHalfOffset + position;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (smooth) {
                    smoothScrollTo(0, position * mItemWheelH);
                } else {
                    scrollTo(0, position * mItemWheelH);
                }
                // With initial true, the rows are only recolored and the listener is not called;
                // otherwise the listener is notified, which happens right after the scroll starts,
                // not when a smooth scroll ends.
                if (initial) {
                    updateChild();
                } else {
                    onItemSelected();
                }
            }
        }, 20);
    }

    /**
     * An instant jump with recoloring only; the listener is never called.
     */
    public void setSelection(final int position) {
        mSelectedIndex = mHalfOffset + position;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * mItemWheelH);
                updateChild();
            }
        }, 20);
    }

    private class ItemWheelClickListener implements OnClickListener {

        /**
         * Row index in the padded list; onClick subtracts mHalfOffset to get the data position.
         */
        public int index;

        public ItemWheelClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            AopLog.autoLog(view);
            setSelection(index - mHalfOffset, false, true);
        }
    }

    public interface OnBTWheelViewSelectedListener {
        void onSelected(int index, int orderIndex);
    }

    public static class WheelItem {
        public String title;
        public int id;
        public int superId;
        public int level;

        public WheelItem(String title) {
            this.title = title;
        }

        public WheelItem(String title, int id) {
            this.title = title;
            this.id = id;
        }

        /**
         * A null areaItem leaves title null and the numbers at 0. Boxed values that are null also
         * leave their field at 0 instead of unboxing.
         */
        public WheelItem(AreaItem areaItem) {
            if (areaItem == null) {
                return;
            }
            this.title = areaItem.getTitle();
            if (areaItem.getId() != null) {
                this.id = areaItem.getId();
            }
            if (areaItem.getSupperId() != null) {
                this.superId = areaItem.getSupperId();
            }
            if (areaItem.getLevel() != null) {
                this.level = areaItem.getLevel();
            }
        }
    }

    /**
     * The scroll to the top is posted to run later, while pending snap polling and any running
     * fling are cancelled now; mSelectedIndex is not reset here.
     */
    public void resetWheel() {
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, 0);
            }
        });
        removeCallbacks(mScrollTask);
        abortScroll();
    }

    public int mScrollY;
    /**
     * Polls until two checks 50 ms apart see the same scrollY, then snaps. On an exact row
     * boundary it notifies only if the index changed. Otherwise it smooth-scrolls to the nearer
     * boundary. Example with row height 50 and scrollY 130: the remainder is 30 > 25, so it
     * scrolls to 150 and selects itemcount 2 + mHalfOffset + 1.
     */
    public Runnable mScrollTask = new Runnable() {
        public void run() {
            if (getScrollY() == mScrollY) {
                final int remaindY = mScrollY % mItemWheelH;
                final int itemcount = mScrollY / mItemWheelH;
                if (remaindY == 0) {
                    //避免多次计算
                    if (itemcount + mHalfOffset == mSelectedIndex) {
                        return;
                    }
                    mSelectedIndex = itemcount + mHalfOffset;
                    onItemSelected();
                } else {
                    if (remaindY > mItemWheelH / 2) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                smoothScrollTo(0, mScrollY - remaindY + mItemWheelH);
                                mSelectedIndex = itemcount + mHalfOffset + 1;
                                onItemSelected();
                            }
                        });
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                smoothScrollTo(0, mScrollY - remaindY);
                                mSelectedIndex = itemcount + mHalfOffset;
                                onItemSelected();
                            }
                        });
                    }
                }
            } else {
                // Still moving, so the current position becomes the new baseline and the task
                // checks again later.
                mScrollY = getScrollY();
                postDelayed(mScrollTask, 50);
            }
        }
    };

    /**
     * 定义滚轮顺序：年、月、日
     */
    public static class WHEELORDER {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        public static final int FORTH = 4;
    }

    @Override
    public void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Ignores changes that are horizontal only; the wheel moves only vertically.
        if (oldt == t) {
            return;
        }
        updateChild(t);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Lifting the finger starts snap polling; the check runs after the fling has had a chance
        // to move the view.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            startScrollerTask();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        // Halving the velocity shortens flings, so fewer rows pass per swipe.
        super.fling(velocityY / 2);
    }

    public void startScrollerTask() {
        // Records the baseline that the first mScrollTask check compares against 50 ms later.
        mScrollY = getScrollY();
        postDelayed(mScrollTask, 50);
    }

    /**
     * After this, buildWheelItems and both updateChild methods return early because mViewGroup is
     * null.
     */
    public void destory() {
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        if (mViewGroup != null) {
            mViewGroup.removeAllViews();
            mViewGroup = null;
        }
        removeCallbacks(mScrollTask);
    }

    @SuppressLint("NewApi")
    public final void abortScroll() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            OverScroller overScroller = reflectScroller();
            if (overScroller != null) {
                overScroller.forceFinished(true);
                overScroller.abortAnimation();
            }
        }
    }

    /**
     * Reports true when the scroller cannot be read, so callers treat the wheel as idle.
     */
    public boolean isFinished() {
        OverScroller overScroller = reflectScroller();
        if (overScroller != null) {
            return overScroller.isFinished();
        }
        return true;
    }

    public final OverScroller reflectScroller() {
        Class<?> superclass;
        Field scrollerField;
        OverScroller overScroller = null;
        try {
            superclass = ScrollView.class;
            // Looks up the field on ScrollView itself, because getDeclaredField does not search
            // superclasses. Any exception is printed and null is returned.
            scrollerField = superclass.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            overScroller = (OverScroller) scrollerField.get(BTWheelView.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return overScroller;
    }
}
