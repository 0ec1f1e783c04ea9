/*
 * A ViewPager whose swiping can be turned off. It lets zoomable image children take horizontal
 * drags before paging, and returns false instead of failing when the base touch handling throws.
 * It can also set its height from its first child, and optionally double that height and add
 * template spacing and padding.
 */
package com.dw.edu.maths.baselibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dw.edu.maths.baselibrary.R;

public class ExtendedViewPager extends ViewPager {

    private static final String TAG = "ExtendedViewPager";
    // 默认可以滚动
    private boolean mScrollable = true;
    private boolean mNeedDouble = false;
    private boolean mNeedWrapContent = false;

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean mScrollable) {
        this.mScrollable = mScrollable;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // For these image types, the child's own answer for the negated dx decides, and the base
        // check is skipped, whatever checkV is.
        if (v instanceof TouchImageView) {
            return ((TouchImageView) v).canScrollHorizontallyFroyo(-dx);
        } else if (v instanceof ZoomImageView) {
            return ((ZoomImageView) v).canScrollHorizontallyFroyo(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off, both intercept and touch return false, so the pager neither turns
        // pages nor consumes touches.
        if (mScrollable) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mScrollable) {
            // Any exception from the base handler is printed and the touch is reported as not
            // handled.
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mNeedWrapContent) {
            // Index 0 is the first child added, which is not always the page on screen.
            View firstChild = getChildAt(0);
            if (null != firstChild) {
                //计算第一个子view的size
                firstChild.measure(widthMeasureSpec, heightMeasureSpec);
            }
            //使用已知的宽度，并重新计算高度
            setMeasuredDimension(getMeasuredWidth(), measureHeight(heightMeasureSpec, firstChild));
        }
    }

    private int measureHeight(int measureSpec, View firstView) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = 0;
            if (null != firstView) {
                result = firstView.getMeasuredHeight();
            }
            // AT_MOST caps the child's height at the spec size; UNSPECIFIED takes it as is.
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        // Applied even in EXACTLY mode. For example, height 200, spacing 10 and padding 16 give
        // 200 * 2 + 10 + 16 * 2 = 442.
        if (mNeedDouble) {
            result = result * 2 + getResources().getDimensionPixelSize(R.dimen.mall_item_detail_template_verticalSpacing) + getResources().getDimensionPixelSize(R.dimen.mall_item_detail_template_padding) * 2;
        }
        return result;
    }

    public void setNeedDoubleHeight(boolean mNeedDouble) {
        this.mNeedDouble = mNeedDouble;
    }

    public void setNeedWrapContent(boolean mNeedWrapContent) {
        this.mNeedWrapContent = mNeedWrapContent;
    }
}
