/*
 * Holder for the knowledge path title row in the course list; it binds nothing, so the row shows
 * its layout unchanged.
 */
package com.dw.edu.maths.course.adapter;

import android.view.View;

import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class CourseKnowledgePathTitleHolder extends BaseRecyclerHolder {

    public CourseKnowledgePathTitleHolder(View itemView) {
        super(itemView);
    }

}
