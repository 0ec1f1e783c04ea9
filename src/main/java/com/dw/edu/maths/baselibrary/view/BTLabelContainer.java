/*
 * A ViewGroup that places labels left to right and starts a new row when the next label would pass
 * the width inside the padding. onMeasure works out each visible child's rectangle and stores it
 * as a Location in the child's tag, replacing any tag already there. onLayout only reads those
 * tags, so a measure pass must run after children change. setLabels builds styled TextViews from
 * the values of the setters, so the setters must be called before it.
 */
package com.dw.edu.maths.baselibrary.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;

import com.dw.core.utils.ScreenUtils;

import java.util.List;

public class BTLabelContainer extends ViewGroup {

    private Context mContext;
    private int mBackgroundResId;
    private int mTextSize;
    private int mTextColor;
    private int mLabelHorizontalSpace;
    private int mLabelVerticalSpace;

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

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BTLabelContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int childCount = getChildCount();

        //叠加的宽度
        int addWidth = 0;
        //每行累加的高度
        int rowHeight = 0;
        //MeasuredWidth
        int measureWidth = 0;
        //MeasuredHeight
        int measureHeight = 0;
        //面包屑容器的左、上内嵌补丁
        int pl = getPaddingLeft();
        int pt = getPaddingTop();

        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            //测量child的宽高
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            //得到child的lp
            LayoutParams cParams = child.getLayoutParams();

            //当前child的实际宽和高
            int cWidth = child.getMeasuredWidth() + mLabelHorizontalSpace;
            int cHeight = child.getMeasuredHeight() + mLabelVerticalSpace;

            //考虑子元素margin的情况
            if (cParams != null && cParams instanceof MarginLayoutParams) {
                MarginLayoutParams marginParams = (MarginLayoutParams) cParams;
                cWidth += marginParams.leftMargin + marginParams.rightMargin;
                cHeight += marginParams.topMargin + marginParams.bottomMargin;
            }

            // Starts a new row when this child would pass the inner width. For example, with an
            // inner width of 300 and footprints of 120, the third child (240 + 120 > 300) moves to
            // a row whose top is the first row's height. A too-wide first child also enters here
            // with addWidth 0, and so stays on the first row.
            if ((addWidth + cWidth) > desiredWidth - getPaddingLeft() - getPaddingRight()) {
                // Tracks the widest row so far; a lone oversized child counts with its own width.
                measureWidth = Math.max(measureWidth, Math.max(addWidth, cWidth));
                addWidth = cWidth;

                measureHeight += rowHeight;
                rowHeight = cHeight;

                // The stored bottom uses only the measured height, without vertical space or
                // margins. These go only into rowHeight and so into the next row's offset.
                child.setTag(new Location(pl, pt + measureHeight, pl + cWidth - mLabelHorizontalSpace, pt + measureHeight + child.getMeasuredHeight()));
            } else {
                child.setTag(new Location(pl + addWidth, pt + measureHeight, pl + addWidth + cWidth - mLabelHorizontalSpace, pt + measureHeight + child.getMeasuredHeight()));

                addWidth += cWidth;
                rowHeight = Math.max(rowHeight, cHeight);
            }
        }

        // The last row is never closed inside the loop, so its width and height are added here,
        // along with the padding.
        measureWidth = Math.max(measureWidth, addWidth) + getPaddingLeft() + getPaddingRight();
        measureHeight += rowHeight + getPaddingTop() + getPaddingBottom();

        // Any mode other than EXACTLY uses the content size, so AT_MOST is not clamped to the spec
        // size.
        desiredWidth = (widthSpecMode == MeasureSpec.EXACTLY) ? desiredWidth
                : measureWidth;
        desiredHeight = (heightSpecMode == MeasureSpec.EXACTLY) ? desiredHeight
                : measureHeight;
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            Location location = (Location) child.getTag();
            child.layout(location.left, location.top, location.right, location.bottom);
        }
    }

    public class Location {
        public int left, top, right, bottom;

        public Location(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    public BTLabelContainer setLabelBackground(@DrawableRes int resId) {
        mBackgroundResId = resId;
        return this;
    }

    public BTLabelContainer setTextSize(int textSize) {
        mTextSize = textSize;
        return this;
    }

    public BTLabelContainer setTextColor(int textColor) {
        mTextColor = textColor;
        return this;
    }

    public BTLabelContainer setLabelHorizontalSpace(int space) {
        // The value is in dp and is converted to pixels when set. It takes effect on the next
        // measure.
        mLabelHorizontalSpace = ScreenUtils.dp2px(mContext, space);
        return this;
    }

    public BTLabelContainer setLabelVerticalSpace(int space) {
        mLabelVerticalSpace = ScreenUtils.dp2px(mContext, space);
        return this;
    }

    public void setLabels(List<String> labels) {
        // Adds to the existing children and does not remove labels from an earlier call. Text size
        // is taken in sp.
        for (int index = 0; labels != null && index < labels.size(); index++) {
            TextView label = new TextView(mContext);
            label.setText(labels.get(index));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            label.setBackgroundResource(mBackgroundResId);
            label.setTextColor(mTextColor);
            label.setPadding(ScreenUtils.dp2px(mContext, 12.0F),
                    ScreenUtils.dp2px(mContext, 7.0F),
                    ScreenUtils.dp2px(mContext, 12.0F),
                    ScreenUtils.dp2px(mContext, 7.0F));
            addView(label);
        }
        requestLayout();
    }
}
