/*
 * A recycler view holder that looks up its title and description text views once, in the
 * constructor, and fills them from a TodayBeginHeaderItem each time setInfo is called.
 */
package com.dw.edu.maths.edustudy.today;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class TodayBeginHeaderHolder extends BaseRecyclerHolder {

    public TextView mTvTitle;
    public TextView mTvDesc;

    public TodayBeginHeaderHolder(View itemView) {
        super(itemView);

        // The lookups run once per holder, so binding a recycled holder later only sets text and
        // does no view search.
        mTvTitle = itemView.findViewById(R.id.tv_title);
        mTvDesc = itemView.findViewById(R.id.tv_desc);
    }

    /**
     * An empty title or description clears the text, so a recycled holder never keeps the previous
     * item's text.
     */
    public void setInfo(TodayBeginHeaderItem headerItem) {
        if (!TextUtils.isEmpty(headerItem.getTitle())) {
            mTvTitle.setText(headerItem.getTitle());
        } else {
            mTvTitle.setText("");
        }
        if (!TextUtils.isEmpty(headerItem.getDesc())) {
            mTvDesc.setText(headerItem.getDesc());
        } else {
            mTvDesc.setText("");
        }
    }
}
