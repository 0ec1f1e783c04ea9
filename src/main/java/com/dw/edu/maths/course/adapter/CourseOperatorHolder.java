/*
 * Holder for the operator row; it keeps only the view handed to BaseRecyclerHolder and binds no
 * data.
 */
package com.dw.edu.maths.course.adapter;

import android.view.View;

import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class CourseOperatorHolder extends BaseRecyclerHolder {

    public CourseOperatorHolder(View itemView) {
        super(itemView);
    }

}
