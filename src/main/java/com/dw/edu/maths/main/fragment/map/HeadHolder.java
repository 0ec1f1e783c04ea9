/*
 * Fills the lesson header row from a HeadItem: the title, the description, and a status line that
 * shows either the waiting text or a learned/total progress string.
 */
package com.dw.edu.maths.main.fragment.map;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;

import java.util.Date;

public class HeadHolder extends BaseRecyclerHolder {
    public TextView mTvTitle;
    public TextView mTvStatus;
    public TextView mTvDesc;
    public Context mContext;

    public HeadHolder(View itemView) {
        super(itemView);
        mTvTitle = itemView.findViewById(R.id.tv_lesson_title);
        mTvStatus = itemView.findViewById(R.id.tv_lesson_status);
        mTvDesc = itemView.findViewById(R.id.tv_lesson_desc);
        mContext = itemView.getContext();
    }

    public void setInfo(HeadItem item) {
        if (item != null) {
            mTvTitle.setText(item.getTitle());
            mTvDesc.setText(item.getDesc());
            Date now = new Date();
           // If startTime is later than the device clock, the lesson counts as not started.
           // Otherwise the progress format receives the learned count and then the total, for
           // example 2 and 5.
           if (item.getStartTime().after(now)) {
                mTvStatus.setText(mContext.getString(R.string.wait_for_study));
            }else {
               String text = mContext.getString(R.string.study_progress, item.getLessonLearnedCount(),item.getLessonCount());
               mTvStatus.setText(text);
           }
        }
    }
}
