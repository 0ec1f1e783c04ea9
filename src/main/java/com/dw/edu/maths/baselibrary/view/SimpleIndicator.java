/*
 * setTabItemTitles adds one centred TextView per title, each getTabWidth wide. setViewPager hooks
 * the pager: page scrolling moves the bar and the row through scroll, and page selection recolours
 * titles through highlight. Titles must be set before setViewPager, since its first highlight only
 * colours titles that already exist. dispatchDraw paints the bar over the titles, a third of a tab
 * wide and centred in the slot at mBarLeft.
 */
package com.dw.edu.maths.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dw.edu.maths.R;

import java.util.List;

/**
 * A row of tab titles for a ViewPager with a bar under the current one. visibleTabCount tabs share
 * the width (default 4); with more tabs the row scrolls along with the pager. Tapping a title opens
 * its page.
 */
public class SimpleIndicator extends LinearLayout {
    /**
     * setVisibleTabCount ignores values below 1, so getTabWidth never divides by zero. A new count
     * reaches existing tabs only at the next setTabItemTitles or size change.
     */
    private int mVisibleTabCount = 4;
    private ViewPager mViewPager;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mBarHeight;
    private final int mColorNormal;
    private final int mColorSelected;
    /**
     * Left edge of the current tab's slot in content coordinates, so the bar scrolls together with
     * the titles.
     */
    private float mBarLeft;

    public SimpleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mColorNormal = getResources().getColor(R.color.simple_indicator_text_normal);
        mColorSelected = getResources().getColor(R.color.simple_indicator_text_selected);
        mPaint.setColor(mColorSelected);
        mBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    public void setVisibleTabCount(int count) {
        if (count > 0) {
            mVisibleTabCount = count;
        }
    }

    public void setTabItemTitles(List<String> titles) {
        removeAllViews();
        if (titles == null) {
            return;
        }
        for (int i = 0; i < titles.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(mColorNormal);
            tv.setText(titles.get(i));
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            // The width is fixed at creation; onSizeChanged resets it once the row's real width is
            // known.
            addView(tv, new LayoutParams(getTabWidth(), LayoutParams.MATCH_PARENT));
        }
    }

    public void setViewPager(ViewPager viewPager, int pos) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                highlight(position);
            }
        });
        // The pager may not report a page it already shows, so the colour, bar and scroll are set
        // here directly.
        viewPager.setCurrentItem(pos);
        highlight(pos);
        scroll(pos, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int tabWidth = getTabWidth();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getLayoutParams().width = tabWidth;
        }
        if (mViewPager != null) {
            scroll(mViewPager.getCurrentItem(), 0);
        }
        // Writing LayoutParams.width directly does not re-measure the children; this request does.
        requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int tabWidth = getTabWidth();
        // E.g. a 1080 px row with 4 tabs gives 270 px tabs, a 90 px bar and left = mBarLeft + 90.
        float barWidth = tabWidth / 3f;
        float left = mBarLeft + (tabWidth - barWidth) / 2;
        canvas.drawRect(left, getHeight() - mBarHeight, left + barWidth, getHeight(), mPaint);
    }

    private int getTabWidth() {
        // Before layout getWidth is 0, so the screen width stands in.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return width / mVisibleTabCount;
    }

    private void scroll(int position, float offset) {
        int tabWidth = getTabWidth();
        // With 270 px tabs, position 1 and offset 0.5 put the slot at 405 px, midway between tabs
        // 1 and 2.
        mBarLeft = tabWidth * (position + offset);
        // Keeps the bar on screen when there are more tabs than fit: the row moves with the pager.
        if (getChildCount() > mVisibleTabCount) {
            // Keeps the current tab in the second-to-last visible slot, clamped to 0..maxScroll.
            // With 4 visible 270 px tabs out of 6, position 3 gives 270, and position 5 gives 810,
            // which is cut to 540.
            float target = tabWidth * (position - (mVisibleTabCount - 2) + offset);
            float maxScroll = tabWidth * (getChildCount() - mVisibleTabCount);
            scrollTo((int) Math.max(0, Math.min(target, maxScroll)), 0);
        }
        invalidate();
    }

    private void highlight(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? mColorSelected : mColorNormal);
            }
        }
    }
}
