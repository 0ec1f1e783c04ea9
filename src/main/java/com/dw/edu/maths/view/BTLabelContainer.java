/*
 * Lays out labels in wrapping rows. onMeasure places each visible child from left to right and
 * starts a new row when the next child would pass the width minus padding. It stores each child's
 * rectangle as a Location in that child's tag, and onLayout only reads those tags back, so it
 * depends on a measure pass having run and on nothing else using the child tags. setLabels builds
 * TextViews from the style fields set by the chained setters, so those setters must be called
 * first; later changes do not restyle labels already added.
 */
package com.dw.edu.maths.view;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.core.utils.ScreenUtils;

import java.util.List;

/**
 * 标签容器控件，按行排列标签，超出宽度时自动换行
 */
public class BTLabelContainer extends ViewGroup {

    /**
     * 标签背景
     */
    @DrawableRes
    public int mBackgroundResId;
    /**
     * 标签文字颜色
     */
    @ColorInt
    public int mTextColor;
    /**
     * 标签文字大小
     */
    public int mTextSize;
    /**
     * 标签水平之间的间距
     */
    public int mLabelHorizontalSpace;
    /**
     * 标签垂直之间的间距
     */
    public int mLabelVerticalSpace;

    /**
     * Context对象
     */
    public Context mContext;

    public BTLabelContainer(Context context) {
        super(context);

        mContext = context;
    }

    public BTLabelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }

    public BTLabelContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
    }

    public BTLabelContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mContext = context;
    }

    /**
     * Each child takes a slot of its measured size plus spacing plus margins, and the spacing is
     * counted after every child, including the last in a row. Example: available width 300,
     * children 100 wide, horizontal space 10 and no padding give children at 0..100 and 110..210;
     * the third would reach 330, so it starts a new row at 0..100.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int childCount = this.getChildCount();
        int totalWidth = 0;
        int totalHeight = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int paddingLeft = this.getPaddingLeft();
        int paddingTop = this.getPaddingTop();
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
            LayoutParams lp = child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + mLabelHorizontalSpace;
            int childHeight = child.getMeasuredHeight() + mLabelVerticalSpace;
            // Margins count only when a child carries MarginLayoutParams; other params add just
            // the spacing.
            if (lp != null && (lp instanceof MarginLayoutParams)) {
                MarginLayoutParams mp = (MarginLayoutParams) lp;
                childWidth = childWidth + mp.leftMargin + mp.rightMargin;
                childHeight = childHeight + mp.topMargin + mp.bottomMargin;
            }

            int tempWidth = lineWidth + childWidth;
            // A child wider than a whole row still gets its own row. When it is the first child,
            // lineHeight is 0, so it stays at the top.
            if (tempWidth > widthSize - this.getPaddingLeft() - this.getPaddingRight()) {
                // 换行：当前标签放到新一行的开头
                totalWidth = Math.max(totalWidth, lineWidth);
                totalHeight = totalHeight + lineHeight;

                // The right edge drops the trailing horizontal space, so the stored rectangle
                // covers only the child's measured width plus its margins.
                Location location = new Location(paddingLeft, paddingTop + totalHeight, paddingLeft + childWidth - mLabelHorizontalSpace, paddingTop + totalHeight + child.getMeasuredHeight());
                child.setTag(location);

                lineHeight = childHeight;
                lineWidth = childWidth;
            } else {
                Location location = new Location(paddingLeft + lineWidth, paddingTop + totalHeight, paddingLeft + tempWidth - mLabelHorizontalSpace, paddingTop + totalHeight + child.getMeasuredHeight());
                child.setTag(location);

                lineHeight = Math.max(lineHeight, childHeight);
                lineWidth = tempWidth;
            }
        }

        // The content width still includes the trailing horizontal space of its widest row, plus
        // padding on both sides.
        totalWidth = Math.max(totalWidth, lineWidth) + this.getPaddingLeft() + this.getPaddingRight();
        totalHeight = totalHeight + lineHeight + this.getPaddingTop() + this.getPaddingBottom();

        // Only an EXACTLY spec uses the given size; any other mode uses the content size computed
        // above.
        int componentWidth = widthMode == View.MeasureSpec.EXACTLY ? widthSize : totalWidth;
        int componentHeight = heightMode == View.MeasureSpec.EXACTLY ? heightSize : totalHeight;
        this.setMeasuredDimension(componentWidth, componentHeight);
    }

    /**
     * The l, t, r and b bounds are not used; each child goes to the Location rectangle stored in
     * its tag, in this container's own coordinates.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            Location location = (Location) child.getTag();
            child.layout(location.left, location.top, location.right, location.bottom);
        }

    }

    /**
     * 设置标签背景
     */
    public BTLabelContainer setLabelBackground(int resId) {
        mBackgroundResId = resId;

        return this;
    }

    /**
     * 设置标签文字大小
     */
    public BTLabelContainer setTextSize(int textSize) {
        mTextSize = textSize;

        return this;
    }

    /**
     * 设置标签颜色
     */
    public BTLabelContainer setTextColor(int textColor) {
        mTextColor = textColor;

        return this;
    }

    /**
     * 设置标签间水平方向间距
     */
    public BTLabelContainer setLabelHorizontalSpace(int labelHorizontalSpace) {
        // The argument is in dp and is stored in px, using mContext, which every constructor sets.
        mLabelHorizontalSpace = ScreenUtils.dp2px(mContext, labelHorizontalSpace);

        return this;
    }

    /**
     * 设置标签间垂直方向间距
     */
    public BTLabelContainer setLabelVerticalSpace(int labelVerticalSpace) {
        mLabelVerticalSpace = ScreenUtils.dp2px(mContext, labelVerticalSpace);

        return this;
    }

    /**
     * 设置标签列表
     */
    public void setLabels(List<String> labelList) {
        // Appends to any existing children without removing them, so calling it twice shows both
        // sets. Text size is taken in sp, and each label gets 8 dp horizontal and 4 dp vertical
        // padding.
        String label;
        for (int i = 0; labelList != null && i < labelList.size(); i++) {
            label = labelList.get(i);

            TextView labelTextView = new TextView(mContext);
            labelTextView.setText(label);
            labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            labelTextView.setBackgroundResource(mBackgroundResId);
            labelTextView.setTextColor(mTextColor);
            labelTextView.setPadding(ScreenUtils.dp2px(mContext, 8.0f), ScreenUtils.dp2px(mContext, 4.0f), ScreenUtils.dp2px(mContext, 8.0f), ScreenUtils.dp2px(mContext, 4.0f));
            addView(labelTextView);
        }

        // Starts a new measure pass, which assigns the Location tags that onLayout needs for the
        // new labels.
        requestLayout();
    }

    /**
     * 标签布局参数
     */
    public class Location {

        /**
         * 左上角x坐标
         */
        public int left;
        /**
         * 左上角y坐标
         */
        public int top;
        /**
         * 右下角x坐标
         */
        public int right;
        /**
         * 右下角y坐标
         */
        public int bottom;

        /**
         * The coordinates already include this container's padding.
         */
        public Location(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

    }
}
