/*
 * A LinearLayout that fills its measured width with small fixed-size child views whose backgrounds
 * alternate between two drawables. It adds these children while it measures, and onLayout only
 * delegates to the parent.
 */
package com.dw.edu.maths.order.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.edu.maths.R;

public class MultiColorDivider extends LinearLayout {

    public MultiColorDivider(Context context) {
        super(context);
    }

    public MultiColorDivider(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiColorDivider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * The children added here stay in the layout. A later pass at the same width adds nothing, a
     * wider width adds more, and a narrower width never removes any.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int existing = getChildCount();
        // Assumes that every existing child takes one segment width plus one right margin. For
        // example, 3 children with width 8 and margin 2 count as 30 pixels already used.
        int drawWidth = existing * (getContext().getResources().getDimensionPixelOffset(R.dimen.order_confirm_divider_width)
                + getContext().getResources().getDimensionPixelOffset(R.dimen.order_confirm_divider_right_margin));
        // Starting the counter at the child count keeps the colors alternating across passes, so
        // an even index gets divider2 and an odd index gets divider.
        int i = existing;
        // Fill the width with segments of alternating colors
        while (drawWidth < measuredWidth) {
            View view = new View(getContext());
            if (i % 2 == 0) {
                view.setBackgroundResource(R.drawable.bg_order_confirm_divider2);
            } else {
                view.setBackgroundResource(R.drawable.bg_order_confirm_divider);
            }
            addView(view);
            LinearLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            layoutParams.width = getContext().getResources().getDimensionPixelOffset(R.dimen.order_confirm_divider_width);
            layoutParams.height = getContext().getResources().getDimensionPixelOffset(R.dimen.order_confirm_divider_height);
            layoutParams.rightMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.order_confirm_divider_right_margin);
            view.setLayoutParams(layoutParams);
            drawWidth += layoutParams.width + layoutParams.rightMargin;
            i++;
        }
        // Measuring again only when views were added lets the new children count in the measured
        // size.
        if (i > existing) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
