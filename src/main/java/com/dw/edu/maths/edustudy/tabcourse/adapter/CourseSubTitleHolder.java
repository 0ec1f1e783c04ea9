/*
 * Shows the course list's sub title in its row. setInfo writes the item's title, and a null item
 * leaves the row unchanged.
 */
package com.dw.edu.maths.edustudy.tabcourse.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edustudy.R;

/**
 * Sub title row above the course list.
 */
public class CourseSubTitleHolder extends BaseRecyclerHolder {
    private TextView mTvSubTitle;

    public CourseSubTitleHolder(View itemView) {
        super(itemView);
        mTvSubTitle = itemView.findViewById(R.id.tv_sub_title);
    }

    public void setInfo(CourseTitleItem item) {
        if (item != null) {
            // A null or empty title sets an empty string, clearing text left from a recycled row.
            mTvSubTitle.setText(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
        }
    }
}
