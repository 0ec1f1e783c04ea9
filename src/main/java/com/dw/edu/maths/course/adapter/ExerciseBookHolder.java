/*
 * Binds an ExerciseBookItem's description into a single text view.
 */
package com.dw.edu.maths.course.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class ExerciseBookHolder extends BaseRecyclerHolder {
    public TextView mTvText;

    public ExerciseBookHolder(View itemView) {
        super(itemView);
        mTvText = (TextView) itemView.findViewById(R.id.tv_exercise_desc);

    }

    /**
     * An empty description clears the text; a null item leaves the row unchanged.
     */
    public void setInfo(ExerciseBookItem item) {
        if (item != null) {
            if (TextUtils.isEmpty(item.getDesc())) {
                mTvText.setText("");
            } else {
                mTvText.setText(item.getDesc());
            }
        }
    }
}
