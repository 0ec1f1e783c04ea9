/*
 * Sizes the head row's empty spacer view once, when the holder is built, so that it fills the
 * screen width and part of the screen height. Nothing is bound later, so the size stays fixed for
 * the life of the holder.
 */
package com.dw.edu.maths.course.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class CourseDetailHeadHolder extends BaseRecyclerHolder {

    public CourseDetailHeadHolder(View itemView) {
        super(itemView);
        // The cast below needs this spacer's parent in the layout to be a LinearLayout.
        View empty = itemView.findViewById(R.id.empty_view);
        Context context = itemView.getContext();
        if (context != null) {
            int width = ScreenUtils.getScreenWidth(context);
            int imgHeight = ScreenUtils.getScreenHeight(context);
            // The multiply runs before the integer divide, so precision is not lost early; a 1334
            // px screen gives 1334 * 396 / 667 = 792 px.
            imgHeight = imgHeight * 396 / 667;
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) empty.getLayoutParams();
            param.width = width;
            param.height = imgHeight;
        }

    }

}
