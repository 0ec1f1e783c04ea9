/*
 * Binds a CourseTitleItem's title into one text view, and clears the text when the title is empty.
 */
package com.dw.edu.maths.edustudy.tabcourse.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class CourseTitleHolder extends BaseRecyclerHolder {
    public TextView mTvTitle;

    public CourseTitleHolder(View itemView) {
        super(itemView);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
    }

    /**
     * A null item leaves the text unchanged.
     */
    public void setInfo(CourseTitleItem item) {
        if (item != null) {
            if (TextUtils.isEmpty(item.getTitle())) {
                mTvTitle.setText("");
            } else {
                mTvTitle.setText(item.getTitle());
            }
        }
    }


}
